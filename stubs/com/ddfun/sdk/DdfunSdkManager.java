/*
 * Stand-in for the Ddfun task-wall SDK (a vendor service that cannot be had here): keeps the app id
 * and disabled sections it is given; launch records the user it was opened for and shows no wall.
 */
package com.ddfun.sdk;

import android.app.Activity;
import android.app.Application;

import java.util.HashSet;
import java.util.Set;

public final class DdfunSdkManager {
    private static String appId;
    private static final Set<Integer> DISABLED = new HashSet<>();
    private static String launchedUser;

    private DdfunSdkManager() {
    }

    public static void init(Application application, String id) {
        appId = id;
    }

    public static void disableSection(int section) {
        DISABLED.add(section);
    }

    public static void launch(Activity activity, String userId, String oaid) {
        launchedUser = userId;
    }
}
