package com.seltalia.hplanet.device;

public class AppSettings {

    /**
     * Process-wide mutable defaults shared through static fields; nothing here persists or
     * synchronises them.
     */
    public static int timeoutSeconds = 5;

    public static boolean debugEnabled = false;

    public static int logLevel = 2;

    public static int retryCount = 0;

    public static boolean updating = false;

    public static boolean hasPermission = false;

    public static String userToken = "";

    public static boolean enabled = true;

    public static int versionCode = 0;

    public static boolean splashShown = false;

    public static boolean installed = false;

    public static boolean initialized = false;
}
