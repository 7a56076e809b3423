/*
 * Stand-in for the JPush push SDK (a push service that cannot be had here): init marks the service
 * started and keeps the default notification builder and the device's alias; no message ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private static boolean debugMode;
    private static boolean started;
    private static BasicPushNotificationBuilder defaultBuilder;
    private static String alias;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        started = true;
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    /** Names this device for pushes to one account; the last alias set wins. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        // The sequence is ignored and no result is reported, unlike JPush, which reports each
        // alias change to its receiver under that sequence.
        alias = newAlias;
    }
}
