/*
 * Stand-in for the Moku task-wall SDK's download provider (a vendor service that cannot be had here):
 * only its application context, taken from the running process when the class is first used.
 */
package com.fendasz.moku.liulishuo.okdownload;

import android.app.ActivityThread;
import android.content.Context;

public class OkDownloadProvider {
    public static Context context = ActivityThread.currentApplication();
}
