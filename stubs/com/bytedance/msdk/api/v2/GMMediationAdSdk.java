/*
 * Stand-in for the GroMore mediation ad SDK (an ad service that cannot be had here): no network;
 * its config is ready as soon as initialize runs, and every registered config callback then fires.
 * Ad loads succeed unless a test sets failLoadsWithCode.
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GMMediationAdSdk {
    private static final List<GMSettingConfigCallback> CALLBACKS = new CopyOnWriteArrayList<>();
    private static volatile boolean configLoaded;
    private static volatile String appId;

    /** The stand-in's one test switch (no app code sets it): when not 0, ad loads fail with it. */
    public static volatile int failLoadsWithCode;

    private GMMediationAdSdk() {
    }

    public static void initialize(Context context, String id) {
        appId = id;
        configLoaded = true;
        for (GMSettingConfigCallback callback : CALLBACKS) {
            callback.configLoad();
        }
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
