/*
 * Stand-in for the GroMore mediation ad SDK (an ad service that cannot be had here): no network;
 * its config is ready as soon as initialize runs, and every registered config callback then fires.
 * Ad loads succeed unless a test sets failLoadsWithCode. A shown video plays for PLAY_MILLIS of
 * real time before it completes, as a real one plays for its length; initialize ends the plays of
 * the ads shown before it.
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class GMMediationAdSdk {
    private static final List<GMSettingConfigCallback> CALLBACKS = new CopyOnWriteArrayList<>();
    private static volatile boolean configLoaded;
    private static volatile String appId;
    private static final long PLAY_MILLIS = 1000;
    private static final ScheduledExecutorService PLAYER = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "GMMediationAdSdk player");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger GENERATION = new AtomicInteger();

    /** The stand-in's one test switch (no app code sets it): when not 0, ad loads fail with it. */
    public static volatile int failLoadsWithCode;

    private GMMediationAdSdk() {
    }

    public static void initialize(Context context, String id) {
        appId = id;
        configLoaded = true;
        GENERATION.incrementAndGet();
        for (GMSettingConfigCallback callback : CALLBACKS) {
            callback.configLoad();
        }
    }

    /** The stand-in's own: runs the end of a shown video on the main thread once it has played. */
    public static void afterPlaying(Runnable end) {
        int generation = GENERATION.get();
        Handler main = new Handler(Looper.getMainLooper());
        PLAYER.schedule(() -> main.post(() -> {
            if (generation == GENERATION.get()) {
                end.run();
            }
        }), PLAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        CALLBACKS.add(callback);
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        CALLBACKS.remove(callback);
    }
}
