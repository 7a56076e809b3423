/*
 * Stand-in for the GroMore mediation ad SDK: loads native ads with no network. A load reports as
 * many ads as the slot asks for (or fails with GMMediationAdSdk.failLoadsWithCode when a test set
 * it), posted on the main thread; a destroyed loader reports nothing more.
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

public class GMUnifiedNativeAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String adUnitId;
    private boolean destroyed;

    public GMUnifiedNativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        int failCode = GMMediationAdSdk.failLoadsWithCode;
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (failCode != 0) {
                callback.onAdLoadedFail(new AdError(failCode, "load failed"));
                return;
            }
            // Style 1 asks for express (template) ads; any other style for self-rendered ones.
            boolean express = slot.getAdStyleType() == 1;
            List<GMNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) {
                ads.add(new GMNativeAd(context, adUnitId, i + 1, express, slot.getWidth(),
                        slot.getHeight()));
            }
            callback.onAdLoaded(ads);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
