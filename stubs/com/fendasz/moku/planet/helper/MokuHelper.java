/*
 * Stand-in for the Moku task-wall SDK (a vendor service that cannot be had here): startSdk needs the
 * user, app id and app secret options, else it throws MokuException; it records the user the wall was
 * opened for and shows no wall.
 */
package com.fendasz.moku.planet.helper;

import android.content.Context;
import android.text.TextUtils;

import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.exception.MokuException;

public final class MokuHelper {
    private static String startedUser;

    private MokuHelper() {
    }

    public static void startSdk(Context context, MokuOptions options) throws MokuException {
        for (String key : new String[]{"userId", "appId", "appSecret"}) {
            if (TextUtils.isEmpty(options.getString(key))) {
                throw new MokuException("missing option " + key);
            }
        }
        startedUser = options.getString("userId");
    }
}
