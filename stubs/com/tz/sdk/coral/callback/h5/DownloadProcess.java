/*
 * Stand-in for the Coral CPD ad SDK (an ad service that cannot be had here): the download of one
 * ad's app, finished: its URL is the archive the loader wrote locally (a file: URL), with the
 * app's package name. The app reports each stage back to it (download started, downloaded,
 * installed, activated), which it keeps and logs, having no tracker to send them to.
 */
package com.tz.sdk.coral.callback.h5;

import android.util.Log;

public class DownloadProcess {
    private static final String TAG = "DownloadProcess";

    private final String downloadUrl;
    private final String packageName;
    private String stage = "";
    private String apkPath;

    public DownloadProcess(String downloadUrl, String packageName) {
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void reportDownloadStart(boolean flag) {
        report("download start");
    }

    public void reportDownloadSuccess(String path, boolean flag) {
        apkPath = path;
        report("download success");
    }

    public void reportInstallSuccess(boolean flag) {
        report("install success");
    }

    public void reportAppActivated() {
        report("app activated");
    }

    private void report(String next) {
        stage = next;
        Log.d(TAG, packageName + ": " + stage);
    }
}
