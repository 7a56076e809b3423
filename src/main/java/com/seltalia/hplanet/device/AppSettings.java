/*
 * Holds process-wide UI and ad flags as public static fields that any code can read or change;
 * each starts from the value shown here whenever the process starts.
 */
package com.seltalia.hplanet.device;

public class AppSettings {

    public static int videoSurplus = 5;

    public static boolean updateDialogShown = false;

    public static int logLevel = 2;

    public static int currentTab = 0;

    public static boolean showHalfScreenAdOnResume = false;

    public static boolean showGuideMaskOnResume = false;

    public static String ecpmId = "";

    public static boolean enabled = true;

    public static int coin = 0;

    public static boolean splashShown = false;

    public static boolean fullToastFlag = false;

    public static boolean fullToastFlagCity = false;
}
