/*
 * Stand-in for the GroMore mediation ad SDK: a reward video ad with no network. A load reports
 * loaded then cached (or fails with GMMediationAdSdk.failLoadsWithCode when a test set it); a shown
 * ad plays as one watched to its end by a viewer who clicks it: show, click, reward verified, then
 * after it has played (GMMediationAdSdk.afterPlaying) video complete, closed. Every callback is
 * posted on the main thread, as the real SDK calls back asynchronously.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.HashMap;
import java.util.Map;

public class GMRewardAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private GMAdSlotRewardVideo slot;
    private GMRewardedAdListener listener;
    private boolean ready;

    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        this.slot = slot;
        ready = false;
        int failCode = GMMediationAdSdk.failLoadsWithCode;
        mainHandler.post(() -> {
            if (failCode != 0) {
                callback.onRewardVideoLoadFail(new AdError(failCode, "load failed"));
                return;
            }
            ready = true;
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        GMRewardedAdListener shown = listener;
        if (shown == null) {
            return;
        }
        if (!ready || activity == null) {
            AdError error = new AdError(-1, "no ad ready to show");
            mainHandler.post(() -> shown.onRewardedAdShowFail(error));
            return;
        }
        ready = false;
        Map<String, Object> customData = new HashMap<>();
        customData.put("rewardName", slot.getRewardName());
        customData.put("rewardAmount", slot.getRewardAmount());
        RewardItem reward = new RewardItem(customData);
        mainHandler.post(shown::onRewardedAdShow);
        mainHandler.post(shown::onRewardClick);
        mainHandler.post(() -> shown.onRewardVerify(reward));
        GMMediationAdSdk.afterPlaying(() -> {
            shown.onVideoComplete();
            shown.onRewardedAdClosed();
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
