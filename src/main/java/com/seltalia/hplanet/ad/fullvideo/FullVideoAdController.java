/*
 * Loads and shows one GroMore full-screen video ad per request and reports its lifecycle to the
 * app's servers. A caller invokes load with an activity, a callback and reward data; these are
 * stored in the shared instance, and loadAd then runs at once if the mediation config is ready, or
 * later through configCallback. Once the ad is cached, fullVideoListener is attached and the ad is
 * shown. Its show, skip, complete and click events set the skipped, videoCompleted and clicked
 * flags, which onFullVideoAdClosed reads to choose between a skip toast and a coin request plus
 * callback. Load, cache, failure, show, click, close and error events are also sent to
 * AdReportManager, each with its own fixed event code.
 */
package com.seltalia.hplanet.ad.fullvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.seltalia.hplanet.WenshuApplication;
import com.seltalia.hplanet.ad.AdManager;
import com.seltalia.hplanet.ad.code.GromoreCode;
import com.seltalia.hplanet.ad.reward.GromoreRewardVideo;
import com.seltalia.hplanet.device.AppSettings;
import com.seltalia.hplanet.manager.ConfigHolder;
import com.seltalia.hplanet.manager.AdSlotConfig;
import com.seltalia.hplanet.login.presenter.AppReporter;
import com.seltalia.hplanet.manager.UserManager;
import com.seltalia.hplanet.utils.LogUtils;
import com.seltalia.hplanet.utils.ToastUtils2;
import com.seltalia.tanzhi.AdReportManager;
import com.seltalia.tanzhi.AdCallback;

import com.seltalia.hplanet.utils.ActivityHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Holds the state of one request at a time: each load overwrites the fields of the previous one,
 * so a second load before the first ad closes replaces its callback and reward data.
 */
public class FullVideoAdController {

    private static final String logTag = "h";

    /**
     * Created lazily by getInstance; the public constructor still allows separate instances.
     */
    private static FullVideoAdController instance;

    private GMFullVideoAd fullVideoAd;
    private WeakReference<Activity> activityRef;
    private AdCallback callback;
    private String turntableKey = "";
    /**
     * Guards the one-time click reports and logs; load and loadAd set it to true, and the first
     * click clears it.
     */
    private boolean pendingClickReport = true;
    /**
     * Set by the first click after load and passed to onRewardResult when the ad closes.
     */
    private boolean clicked = false;
    /**
     * Task type that selects the reward entries, the click logs and the result of isHighTaskType.
     */
    private String carrierType = "";
    private int coinNum;
    /**
     * Goes into buildRewardParams as its turntableKey argument on close, separately from the
     * turntableKey field.
     */
    private String extraKey;


    public FullVideoAdController() {

    }

    public static FullVideoAdController getInstance() {
        if (instance == null) {
            instance = new FullVideoAdController();
        }
        return instance;
    }

    // True when the last video was skipped or not watched to the end
    public boolean isRewardPending() {
        return skipped || !videoCompleted;
    }

    /**
     * When the GROMORE_LOAD_FULL switch is off (it defaults to on), this fails at once through the
     * callback and leaves the stored state of the previous request untouched. Otherwise it stores
     * the request data and resets click tracking before loading; the activity is held weakly so a
     * finished screen can be collected.
     */
    public void load(Activity activity, AdCallback callback, String carrierType, int coinNum, String extraKey
            , String turntableKey) {

        if (!ConfigHolder.getInstance().getBoolean("GROMORE_LOAD_FULL", true)) {
            LogUtils.d(logTag, "全屏视频  不加载广告 load");
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        this.carrierType = carrierType;
        this.coinNum = coinNum;
        this.extraKey = extraKey;
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
        this.turntableKey = turntableKey;
        pendingClickReport = true;
        clicked = false;

        // If the mediation config is not loaded yet, loadAd runs later through configCallback once
        // the SDK reports its config.
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Builds the coin-request map from carrierType, a fixed adtype and the given source, plus one
     * task-specific entry. For example, HOMEWATER with coinNum 20 adds waterCoin=20,
     * CHALLENGE_CARD or CHALLENGE_TURN add turntableKey, and CHALLENGE_VEDIO adds coin; any other
     * type gets only the three base entries.
     */
    private HashMap<String, Object> buildRewardParams(String carrierType, String adSourceTag, String turntableKey, int coinNum) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("carrierType", carrierType);
        params.put("adtype", "VEDIO");
        params.put("adsource", adSourceTag);
        // A null key is sent as an empty string, so the map never holds null under turntableKey.
        if (turntableKey == null) {
            turntableKey = "";
        }
        // carrierType must not be null here, because a switch on a null String throws
        // NullPointerException.
        switch (carrierType) {
            case "HOMEWATER":
                params.put("waterCoin", coinNum);
                break;
            case "CHALLENGE_CARD":
            case "CHALLENGE_TURN":
                params.put("turntableKey", turntableKey);
                break;
            case "CHALLENGE_VEDIO":
                params.put("coin", coinNum);
                break;
        }
        return params;
    }

    /**
     * Reads the current slot id, reports the load request, then creates a new GMFullVideoAd bound
     * to the stored activity and requests it with orientation 1 for the current user.
     */
    private void loadAd() {
        adId = getAdSlotId();
        pendingClickReport = true;
        AdReportManager.Companion.reportAdEvent(getReportChannel(), "6", "", adId, "", "", System.currentTimeMillis(), carrierType, "", "", "");
        fullVideoAd = new GMFullVideoAd(activityRef.get(), adId);
        GMAdSlotFullVideo adSlot = new GMAdSlotFullVideo.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setUserID(UserManager.getInstance().getUserId())
                .setOrientation(1)
                .build();
        fullVideoAd.loadAd(adSlot, new GMFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoAdLoad() {
                LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告--> 3、Gromore  新插屏onFullVideoAdLoad  ");
            }

            @Override
            public void onFullVideoCached() {
                LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告--> 3、Gromore  新插屏onFullVideoCached  ");
                AdReportManager.Companion.reportAdEvent(getReportChannel(), "0", "", adId, "", "", System.currentTimeMillis(), carrierType, "", "", "");
                // The ad is shown as soon as it is cached. The listener is attached just before
                // the show so that show, click and close events reach fullVideoListener.
                fullVideoAd.setFullVideoAdListener(fullVideoListener);
                fullVideoAd.showFullAd(activityRef.get());
            }

            @Override
            public void onFullVideoLoadFail(final AdError error) {

                // switchAdOnError runs before the failure report and the callback, so the ad-type
                // switch is already in place when the caller reacts to onAdFailed.
                switchAdOnError(error);
                LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告--> 3、onFullVideoLoadFail  onError  " + error.code + error.message);
                AdReportManager.Companion.reportAdEvent(getReportChannel(), "1", "", adId, "", "", System.currentTimeMillis(), carrierType, "onFullVideoLoadFail", String.valueOf(error.code), error.message);
                if (callback != null) {
                    callback.onAdFailed();
                }
            }
        });
    }

    private String getAdSlotId() {
        return AdSlotConfig.INSTANCE.getFullId();
    }

    /**
     * Only the WATERFALL_40041 code changes anything: it sets ad type 0, sets the wall-full flag,
     * and preloads a reward video unless the wall-video flag is already set. Any other error code
     * passes through unchanged.
     */
    private void switchAdOnError(AdError error) {
        if (error.code == GromoreCode.WATERFALL_40041.getValue()) {
            LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告--> 11111111111111111switchAdForErrorcode ");
            AdManager.Companion.setAdType(0);
            AdManager.Companion.setWallFull(true);
            if (!AdManager.Companion.getWallVideo()) {
                GromoreRewardVideo.getInstance().preload(activityRef.get());
            }
        }
    }

    /**
     * Every report from this class uses channel "1".
     */
    private String getReportChannel() {
        return "1";
    }

    /**
     * adCode, ecpm and adSource are filled on show from the loaded ad and reused by later click,
     * close and failure reports; before the first show they keep these defaults.
     */
    private String adCode = "";
    private String ecpm = "";
    private int adSource = 0;
    private String adId;
    /**
     * These defaults mean not skipped and completed, so isRewardPending returns false until a show
     * in toast mode changes them.
     */
    private boolean skipped = false;
    private boolean videoCompleted = true;
    /**
     * Snapshot of AppSettings.fullToastFlag, taken in onFullVideoAdShow.
     */
    private boolean tempAdShowToast = false;

    /**
     * One listener serves every ad this instance loads, and it reads the instance fields, so it
     * reports with whatever request data is current.
     */
    private final GMFullVideoAdListener fullVideoListener = new GMFullVideoAdListener() {
        @Override
        public void onFullVideoAdClick() {
            LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告->onFullVideoAdClick");
            // This report is sent on every click; the block below runs only on the first click
            // after a load.
            AdReportManager.Companion.reportAdEvent(getReportChannel(), "2", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "", "", "");
            if (pendingClickReport) {
                AdReportManager.Companion.reportAdEvent(getReportChannel(), "4", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "", "", "");
                if (carrierType.equals("PIGGY_VEDIO")) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("carrierType", "PIGGY_DOWNLOAD");
                    params.put("turntableKey", turntableKey);
                    AppReporter.getInstance().sendActivityLog(ActivityHolder.getCurrentActivity(), params);
                }
                if (carrierType.equals("NEWCASH_CLICK") || carrierType.equals("MEND_CLICK")) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("carrierType", carrierType);
                    params.put("adSource", "GROMORE");
                    AppReporter.getInstance().sendBehaviorLog(params);
                }
                // clicked is handed to onRewardResult on close, and is reset only by load, not by
                // loadAd.
                clicked = true;
                pendingClickReport = false;
            }
        }

        @Override
        public void onFullVideoAdClosed() {
            LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告->onFullVideoAdClosed nowAdcode=" + adCode);
            AdReportManager.Companion.reportAdEvent(getReportChannel(), "5", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "", "", "");

            // In toast mode, a skipped or unfinished video gets a skip toast after 500 ms instead
            // of a coin request, and the callback gets neither onAdClosed nor onRewardResult. For
            // example, with toast mode on and HOMEWATER skipped, fetchCoin is not called.
            if (tempAdShowToast && (skipped || !videoCompleted)) {
                if (!isHighTaskType()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        ToastUtils2.INSTANCE.showSkipVideoToast(WenshuApplication.getContext());
                    }, 500);
                }
            } else {
                // extraKey, not the turntableKey field, is passed here. The field is added below
                // when it is non-empty and then overwrites any turntableKey entry placed here.
                HashMap<String, Object> params = buildRewardParams(carrierType, "GROMORE", extraKey, coinNum);
                if (fullVideoAd != null) {
                    // Map the GroMore network platform id to its source name
                    String adSourceFromSdk = String.valueOf(fullVideoAd.getAdNetworkPlatformId());
                    // For example, id 7 becomes KS, while an unmapped id such as 5 stays as "5".
                    switch (fullVideoAd.getAdNetworkPlatformId()) {
                        case 1:
                            adSourceFromSdk = "CSJ";
                            break;
                        case 3:
                            adSourceFromSdk = "YLH";
                            break;
                        case 7:
                            adSourceFromSdk = "KS";
                            break;
                    }
                    params.put("gromoreAdsource", adSourceFromSdk);
                    params.put("ecpmId", AppSettings.ecpmId);
                    if (!(turntableKey == null || "".equals(turntableKey))) {
                        params.put("turntableKey", turntableKey);
                    }
                }
                // fetchCoin runs before the callback. onRewardResult receives clicked, which is
                // true only if the ad was clicked since the last load.
                AppReporter.getInstance().fetchCoin(activityRef.get(), params);
                if (callback != null) {
                    callback.onAdClosed();
                    callback.onRewardResult(clicked);
                }
            }

            // Once the callback is cleared, later events of this ad no longer reach the caller.
            callback = null;
        }

        @Override
        public void onFullVideoAdShow() {
            // The toast mode is taken fresh on each show, and skipped and videoCompleted are reset
            // so the previous ad cannot affect this one.
            tempAdShowToast = AppSettings.fullToastFlag;
            skipped = false;
            videoCompleted = true;
            LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告->onFullVideoAdShow  实时加载 显示toast   tempAdShowtoast=" + tempAdShowToast + "    !isHighTaskType()=" + !isHighTaskType());
            if (tempAdShowToast && !isHighTaskType()) {
                // videoCompleted is cleared only here, so outside this branch a close counts as
                // completed even if onVideoComplete never fires.
                videoCompleted = false;
                // The centre toast appears only when the city flag is also set, 500 ms later on
                // the main thread.
                if (AppSettings.fullToastFlagCity) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        ToastUtils2.INSTANCE.showCenterToast(WenshuApplication.getContext());
                    }, 500);
                }
            }

            if (callback != null) {
                callback.onAdShow();
            }
            // Records the network rit id, the pre-ecpm and the platform id so that later reports
            // of this ad carry them, and sends them to fetchEcpmId with adType 4.
            if (fullVideoAd != null) {
                adCode = fullVideoAd.getAdNetworkRitId();
                ecpm = fullVideoAd.getPreEcpm();
                adSource = fullVideoAd.getAdNetworkPlatformId();
                HashMap<String, Object> params = new HashMap<>();
                params.put("adcode", adCode);
                params.put("ecpm", ecpm);
                params.put("adSource", adSource);
                params.put("adType", "4");
                params.put("adid", adId);
                params.put("carrierType", carrierType);
                params.put("isAddCoin", true);
                AppReporter.getInstance().fetchEcpmId(params);
                AppReporter.getInstance().fetchEcpmId(params);
                AdReportManager.Companion.reportAdEvent(getReportChannel(), "3", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "", "", "");
            }
            LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告->onFullVideoAdShow");
            // Without a live activity, the preload of the next ad is skipped.
            if (activityRef.get() == null) {
                return;
            }

            LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告->onFullVideoAdShow  触发预加载下次广告");
            LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告-> onFullVideoAdShow   nowAdcode=" + adCode + "   nowAdcode=" + adCode);
            // Starts AdManager's preload while this ad is on screen.
            AdManager.Companion.getInstance().preload(activityRef.get());
        }

        @Override
        public void onFullVideoAdShowFail(AdError adError) {
            // Reports the show failure with the SDK error and fails the callback; no flags change.
            AdReportManager.Companion.reportAdEvent(getReportChannel(), "7", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "onFullVideoAdShowFail", String.valueOf(adError.code), adError.message);
            LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告->onFullVideoAdShowFail");
            if (callback != null) {
                callback.onAdFailed();
            }
        }

        @Override
        public void onSkippedVideo() {
            // Skips and completions are tracked only in toast mode for non-high tasks, the same
            // case in which onFullVideoAdShow cleared videoCompleted.
            if (tempAdShowToast && !isHighTaskType()) {
                skipped = true;
            }
            LogUtils.d(logTag, "onSkippedVideo");
        }

        @Override
        public void onVideoComplete() {
            if (tempAdShowToast && !isHighTaskType()) {
                videoCompleted = true;
            }
            LogUtils.d(logTag, "onVideoComplete");
        }

        @Override
        public void onVideoError() {
            // Playback errors are reported with the fixed code "999999" and do not call onAdFailed.
            AdReportManager.Companion.reportAdEvent(getReportChannel(), "7", adCode, adId, ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "onVideoError", "999999", "onVideoError");
            LogUtils.d(logTag, "InMoneyFullNoPre应用内网赚全屏广告->onVideoError");
        }
    };

    /**
     * Six carrier types count as high tasks, and a high task never gets the centre or skip toasts.
     * The check is evaluated and logged on each call.
     */
    private boolean isHighTaskType() {
        boolean isHighTask = TextUtils.equals(carrierType, "TEMP_HIGH_ACTIVITY")
                || TextUtils.equals(carrierType, "TURN_DRAW_HIGH")
                || TextUtils.equals(carrierType, "VEDIO_DRAW_HIGH")
                || TextUtils.equals(carrierType, "HOMEVEDIO_DOUBLE_HIGH")
                || TextUtils.equals(carrierType, "BLESSINGBAG_DOUBLE_HIGH")
                || TextUtils.equals(carrierType, "HIGH_ACTIVITY");
        LogUtils.d(logTag, "实时加载  载体=" + carrierType + "  结果=" + isHighTask);
        return isHighTask;
    }

    /**
     * The deferred path in load uses this method reference, so the same loadAd runs once the SDK
     * config arrives.
     */
    private final GMSettingConfigCallback configCallback = this::loadAd;

    /**
     * Restores the default not-skipped, completed state, so isRewardPending returns false; clicked
     * and the toast flag keep their values.
     */
    public void reset() {
        skipped = false;
        videoCompleted = true;
    }
}
