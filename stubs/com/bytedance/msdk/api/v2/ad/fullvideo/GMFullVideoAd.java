/*
 * Stand-in for the GroMore mediation ad SDK: a full-screen video ad with no network. A load reports
 * loaded then cached (or fails with GMMediationAdSdk.failLoadsWithCode when a test set it); a shown
 * ad plays as one watched to its end by a viewer who clicks it: show, click, then after it has
 * played (GMMediationAdSdk.afterPlaying) video complete, closed.
 * Every callback is posted on the main thread, as the real SDK calls back asynchronously.
 */
package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

public class GMFullVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private GMFullVideoAdListener listener;
    private boolean ready;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotFullVideo slot, GMFullVideoAdLoadCallback callback) {
        ready = false;
        int failCode = GMMediationAdSdk.failLoadsWithCode;
        mainHandler.post(() -> {
            if (failCode != 0) {
                callback.onFullVideoLoadFail(new AdError(failCode, "load failed"));
                return;
            }
            ready = true;
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        this.listener = listener;
    }

    public void showFullAd(Activity activity) {
        GMFullVideoAdListener shown = listener;
        if (shown == null) {
            return;
        }
        if (!ready || activity == null) {
            AdError error = new AdError(-1, "no ad ready to show");
            mainHandler.post(() -> shown.onFullVideoAdShowFail(error));
            return;
        }
        ready = false;
        mainHandler.post(shown::onFullVideoAdShow);
        mainHandler.post(shown::onFullVideoAdClick);
        GMMediationAdSdk.afterPlaying(() -> {
            shown.onVideoComplete();
            shown.onFullVideoAdClosed();
        });
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }

    public int getAdNetworkPlatformId() {
        return 0;
    }
}
