/*
 * Stand-in for the Coral CPD ad SDK (an ad service that cannot be had here): its ad loader. A load
 * answers as many try-play ads as it asks for, from a small list of apps, on the main thread. As the
 * GroMore stand-in's viewer clicks the ads it shows, this viewer clicks the first ad of a load a
 * moment (VIEW_MILLIS) after it arrived: the SDK then downloads the ad's app, writing a small
 * archive locally, and hands over the finished download (DownloadProcess).
 */
package com.tz.sdk.coral.ad;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tz.sdk.coral.callback.h5.DownloadProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CoralADLoader {

    public interface Listener {
        void onAdLoaded(List<CoralAD> ads);

        void onAdFailed(String message);

        /** The download of an ad's app, finished. */
        void onDownloadProcess(DownloadProcess process);
    }

    /** The apps the ads offer: {package, title, description}. */
    private static final String[][] APPS = {
            {"com.coral.match", "开心消消乐", "轻松三消，越玩越上瘾"},
            {"com.coral.news", "头条快讯", "热点新闻一手掌握"},
            {"com.coral.walk", "走路宝", "每天走一走，健康又有趣"},
    };
    private static final long VIEW_MILLIS = 1000;
    private static int next;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Asks for count ads, self-rendered or express. */
    public void load(int count, boolean express, Listener listener) {
        List<String[]> apps = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            apps.add(APPS[next++ % APPS.length]);
        }
        List<CoralAD> ads = new ArrayList<>();
        for (String[] app : apps) {
            ads.add(new CoralAD("", app[1], app[2]));
        }
        mainHandler.post(() -> listener.onAdLoaded(ads));
        if (apps.isEmpty()) {
            return;
        }
        String pkg = apps.get(0)[0];
        mainHandler.postDelayed(() -> {
            try {
                listener.onDownloadProcess(new DownloadProcess(download(pkg).toURI().toString(), pkg));
            } catch (IOException e) {
                Log.w("CoralADLoader", "no download of " + pkg, e);
            }
        }, VIEW_MILLIS);
    }

    /** The app's archive, written locally: one entry naming its package. */
    private static File download(String pkg) throws IOException {
        File file = File.createTempFile(pkg + "-", ".apk");
        file.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("package.txt"));
            zip.write(pkg.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return file;
    }
}
