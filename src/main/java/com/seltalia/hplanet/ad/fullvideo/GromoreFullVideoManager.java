/*
 * Loads and shows one full-screen video ad at a time through a mediation SDK, holding the loaded
 * ad, the per-show context and all status flags in a single shared instance. preload starts a
 * request, and loadFullVideo's load callback moves loadState from 1 to 2 on success or back to 0
 * on failure. show must follow a successful load: it stores the caller's AdCallback, carrier type,
 * coin amount and keys, then hands playback to adListener. That listener sends events to
 * AdReportManager and AppReporter and finally calls the AdCallback, using the skip and completion
 * flags gathered during playback to choose between a coin request with a reward result and only a
 * toast.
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
import com.hjq.toast.ToastUtils;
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
import com.seltalia.hplanet.utils.TimeUtils;
import com.seltalia.hplanet.utils.ToastUtils2;
import com.seltalia.tanzhi.AdReportManager;
import com.seltalia.tanzhi.AdCallback;

import com.seltalia.hplanet.utils.ActivityHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * All state lives in the one instance returned by getInstance, so each show call replaces the
 * callback, carrier type, coin amount and keys left by any earlier show.
 */
public class GromoreFullVideoManager {
    private static GromoreFullVideoManager instance;

    public static GromoreFullVideoManager getInstance() {
        if (instance == null) {
            instance = new GromoreFullVideoManager();
        }
        return instance;
    }

    /**
     * Replaced on every loadFullVideo; show and every listener event read whichever ad object was
     * created most recently.
     */
    private GMFullVideoAd fullVideoAd;
    /**
     * Weak, so the Activity can be collected; get() may return null, which preload and show check
     * before using it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set by show and cleared after a close or on the ad-wall toast path, so later events do not
     * reach an earlier caller.
     */
    private AdCallback callback;

    private String adSlotId;
    /**
     * True means the next click is the first one for the current load or show; it is cleared after
     * that click, so later clicks send only the "2" event.
     */
    private boolean clickReported = true;
    /**
     * Reset to false on each load and each show and set to true on the first click; it is the
     * value passed to onRewardResult when the ad closes.
     */
    private boolean canReward = true;
    //carriertype为本次广告传进来的载体，不传的地方用这个变量，用来区分广告的载体
    private String carrierType = "";
    //当前广告、上一个广告的adcode和adsource，用于上报
    private String adCodeNow = "";
    private String ecpmNow = "";
    private int adSourceNow = 0;

    /**
     * Copied from the current values in onFullVideoAdShow, but only while the activity is still
     * alive; click, close, video-error and show-failure reports send these copies.
     */
    private String preAdCode = "";
    private String preEcpm = "";
    private int preAdSource = 0;

    private String getAdTypeCode() {
        return "1";
    }

    //转盘广告埋点用的转盘key
    private String turntableKey = null;
    //1-正在加载 2加载成功 0没加载或者加载失败
    private int loadState = 0;
    //加载成功的时间、开始预加载的时间
    private long loadTime = 0;
    /**
     * Set when a request starts; preload and show use it to tell a load that is still running from
     * one that has been pending longer than 1 unit.
     */
    private long preloadTime = 0;

    /**
     * The defaults (not skipped, completed) mean "no penalty"; only onFullVideoAdShow and the skip
     * and complete events change them, and only when the toast flag is on and the carrier is not a
     * high task.
     */
    private boolean videoSkipped = false;
    private boolean videoCompleted = true;
    private String extraKey;
    /**
     * The coin amount from show, reported as "coin" or "waterCoin" by buildReportMap depending on
     * the carrier type.
     */
    private int rewardAmount;

    /**
     * Read again on each load, so a changed slot id from AdSlotConfig takes effect at the next
     * request.
     */
    private String getAdSlotId() {
        return AdSlotConfig.INSTANCE.getFullId();
    }

    //组装关闭时上报的参数
    private HashMap<String, Object> buildReportMap(String carriertype, String adSource, String key, int coin) {
        // carriertype must be non-null, because switching on a null String throws. Example:
        // "HOMEWATER" with coin 20 gives carrierType, adtype "VEDIO", adsource and waterCoin=20. A
        // null key becomes "" before the turntable cases store it.
        HashMap<String, Object> map = new HashMap<>();
        map.put("carrierType", carriertype);
        map.put("adtype", "VEDIO");
        map.put("adsource", adSource);
        if (key == null) {
            key = "";
        }
        switch (carriertype) {
            case "CHALLENGE_VEDIO":
                map.put("coin", coin);
                break;
            case "HOMEWATER":
                map.put("waterCoin", coin);
                break;
            case "CHALLENGE_TURN":
            case "CHALLENGE_CARD":
                map.put("turntableKey", key);
                break;
            default:
                break;
        }
        return map;
    }

    public GromoreFullVideoManager() {
    }

    public void preload(Activity activity) {
        // With the config switch off, loadState is forced to 0 and no request is made; an ad
        // object that was already loaded is kept but will not be shown, because show needs
        // loadState 2.
        if (!ConfigHolder.getInstance().getBoolean("GROMORE_LOAD_FULL", true)) {
            loadState = 0;
            LogUtils.debug(TAG, "全屏视频  不加载广告 load");
            return;
        }
        // Stored before the request decision, so the newest activity is used by later callbacks
        // even when no new request starts.
        activityRef = new WeakReference<>(activity);
        boolean isLoadOverTime = TimeUtils.isOverMinutes(loadTime, 50);
        boolean isPreingOversped = TimeUtils.isOverMinutes(preloadTime, 1);
        //当前广告未超时加载不走新广告请求
        LogUtils.debug(TAG, "gromore应用内网赚全屏广告-> 1、进入预加载  isLoadSuccess=" + loadState + " isOversped=" + isLoadOverTime + " activity=" + activityRef.get() + " isPreingOversped=" + isPreingOversped);
        // A request starts when nothing is loaded, when a loaded ad has passed the age limit of
        // 50, or when a load (state 1) has been pending past the limit of 1. Example: state 2
        // loaded moments ago starts nothing; state 1 whose start passed the limit of 1 starts a
        // new request that replaces the pending ad.
        if (loadState == 0 || (loadTime > 0 && isLoadOverTime) || (preloadTime > 0 && isPreingOversped && loadState == 1)) {
            if (activityRef.get() == null) {
                return;
            }
            // Marking state 1 before loading makes repeated preload calls within the limit skip a
            // second request.
            preloadTime = System.currentTimeMillis();
            loadState = 1;
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告-> 2、执行预加载去了=" + loadState);
            // If the SDK config is not ready, configCallback runs loadFullVideo later; loadState
            // stays 1 until then, so the stalled-load rule in preload and show still applies.
            if (GMMediationAdSdk.configLoadSuccess()) {
                loadFullVideo();
            } else {
                GMMediationAdSdk.registerConfigCallback(configCallback);
            }
        }
    }

    public boolean isSkipOrIncomplete() {
        return videoSkipped || !videoCompleted;
    }

    public void resetSkipState() {
        videoSkipped = false;
        videoCompleted = true;
    }

    //以下方法都是gromore的广告代码
    private final GMSettingConfigCallback configCallback = () -> {
        loadFullVideo();
    };

    private void loadFullVideo() {
        adSlotId = getAdSlotId();
        // Both flags are reset for the ad about to load, so a click or reward from the previous ad
        // does not carry over.
        clickReported = true;
        canReward = false;
        AdReportManager.Companion.reportAdEvent(getAdTypeCode(), "6", "",
                adSlotId, "", "",
                System.currentTimeMillis(), carrierType,
                "", "",
                "");

        //declare the ad object
        fullVideoAd = new GMFullVideoAd(activityRef.get(), adSlotId);
        GMAdSlotFullVideo fullVideoSlot = new GMAdSlotFullVideo.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setUserID(UserManager.getInstance().getUserId())
                .setOrientation(1)       //广告方向
                .build();
        // On failure the state returns to 0 and onAdFailed is sent; on success it becomes 2 and
        // onAdLoaded is sent. In both cases the callback may be null or may belong to an earlier
        // show.
        fullVideoAd.loadAd(fullVideoSlot, new GMFullVideoAdLoadCallback() {

            @Override
            public void onFullVideoLoadFail(AdError adError) {
                AdReportManager.Companion.reportLoadResult("4", 0, String.valueOf(adError.code), adError.message);
                // Runs before loadState is reset, so the fallback preload of the reward video
                // starts while this request still counts as loading.
                switchAdOnError(adError);
                LogUtils.debug(TAG, "gromore应用内网赚全屏广告--> 3、onFullVideoLoadFail  onError  " + adError.code + adError.message);

                AdReportManager.Companion.reportAdEvent(getAdTypeCode(), "1", "",
                        adSlotId, "", "",
                        System.currentTimeMillis(), carrierType,
                        "onFullVideoLoadFail", String.valueOf(adError.code),
                        adError.message);
                loadState = 0;
                if (callback != null) {
                    callback.onAdFailed();
                }
            }

            @Override
            public void onFullVideoAdLoad() {
                AdReportManager.Companion.reportLoadResult("4", 1, "", "");
                loadState = 2;
                LogUtils.debug(TAG, "gromore应用内网赚全屏广告--> 3、Gromore  新插屏onFullVideoAdLoad  ");

                AdReportManager.Companion.reportAdEvent(getAdTypeCode(), "0", "",
                        adSlotId, "", "",
                        System.currentTimeMillis(), carrierType,
                        "", "",
                        "");
                loadTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onFullVideoCached() {
                // Caching also counts as loaded and refreshes loadTime, so the ad's age is
                // measured from the later of the load and cache events.
                loadState = 2;
                loadTime = System.currentTimeMillis();
                LogUtils.debug(TAG, "gromore应用内网赚全屏广告--> 3、Gromore  新插屏onFullVideoCached  ");
            }

        });
    }

    private void switchAdOnError(AdError adError) {
        // Only the waterfall error code from GromoreCode causes a switch: AdManager's ad type
        // becomes 0 and its wall-full flag is set, and the reward video is preloaded unless
        // getWallVideo is already true.
        if (adError.code == GromoreCode.WATERFALL_40041.getValue()) {
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告->11111111111111111switchAdForErrorcode");
            AdManager.Companion.setAdType(0);
            AdManager.Companion.setWallFull(true);
            if (!AdManager.Companion.getWallVideo()) {
                GromoreRewardVideo.getInstance().preload(activityRef.get());
            }

        }
    }

    /**
     * Snapshot of AppSettings.fullToastFlag taken when the ad shows, so a change to the setting
     * during playback does not alter how the close is handled.
     */
    private boolean tempAdShowToast = false;

    //展示全屏广告
    public void show(Activity activity, AdCallback callback, String carrierType, int coin, String extraKey, String turntableKey) {
        // These fields are overwritten before any check, so even a show that fails changes the
        // carrier type and keys used by later reports and events.
        this.carrierType = carrierType;
        this.rewardAmount = coin;
        this.extraKey = extraKey;
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
        this.turntableKey = turntableKey;
        // With nothing loaded, a preload is started; if the ad wall can be shown, the caller only
        // gets a toast and its callback is dropped, so onAdFailed is not called on that path.
        if (loadState == 0) {
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告-> showFullAd  isLoadSuccess=" + loadState);
            AdManager.Companion.getInstance().preload(activityRef.get());
            if (AdManager.Companion.getInstance().getShowAdWallStatus()) {
                ToastUtils.show("活动太火爆了，请稍候再试~~");
                this.callback = null;
            } else {
                if (this.callback != null) {
                    this.callback.onAdFailed();
                }
            }
            return;
        }
        boolean isPreingOversped = TimeUtils.isOverMinutes(preloadTime, 1);
        // A load still in progress that started less than 1 unit ago fails this show without
        // waiting, and keeps running; one that started longer ago is treated as stalled below.
        if (loadState == 1 && !isPreingOversped) {
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告-> 请求未超过1分钟且上一个广告还在异步加载中" + " " + " isLoadSuccess=" + loadState + "   isPreingOversped=" + isPreingOversped);
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }
        boolean isOversped = TimeUtils.isOverMinutes(loadTime, 50);
        // Every condition must hold; for example state 2 with a fresh loadTime but isReady() false
        // still goes to the failure branch.
        if (loadState == 2 && !isOversped && fullVideoAd != null && fullVideoAd.isReady() && activityRef.get() != null) {
            canReward = false;
            clickReported = true;
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告--> 4、展示广告" + "LoadSuccess=" + loadState + " isReady=" + fullVideoAd.isReady() + " activity=" + activityRef.get());
            // The listener is attached before showing, so the show event is not missed.
            fullVideoAd.setFullVideoAdListener(adListener);
            fullVideoAd.showFullAd(activityRef.get());
        } else {
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告--> 5、展示广告时失败了，广告可能超时45分钟 onError ");
            // The failure report sends the pre* values, meaning the previously shown ad, along
            // with the current slot id.
            AdReportManager.Companion.reportAdEvent(getAdTypeCode(), "7", preAdCode, adSlotId, preEcpm, String.valueOf(preAdSource),
                    System.currentTimeMillis(), carrierType, "LoadSuccess=" + loadState + " isOversped=" + isOversped, "999995", "showFail");
            AdManager.Companion.getInstance().preload(activityRef.get());
            if (callback != null) {
                callback.onAdFailed();
            }
        }
        // Reached after both showing and failing, so one loaded ad is never shown twice and the
        // next show needs a fresh load; a stalled request that finishes later still sets the state
        // back to 2.
        loadState = 0;
    }

    private final GMFullVideoAdListener adListener = new GMFullVideoAdListener() {
        @Override
        public void onFullVideoAdShow() {
            tempAdShowToast = AppSettings.fullToastFlag;
            videoSkipped = false;
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告->onFullVideoAdShow" + "  预加载 显示toast" + "   tempAdShowtoast=" + tempAdShowToast + "    !isHighTaskType()=" + !isHighTaskType());
            // For these cases a close before onVideoComplete counts as incomplete, because
            // videoCompleted stays false until that event.
            if (tempAdShowToast && !isHighTaskType()) {
                videoCompleted = false;
                if (AppSettings.fullToastFlagCity) {
                    // Posted to the main looper 500 ms later, so this callback can run on any
                    // thread.
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            ToastUtils2.INSTANCE.showCenterToast(WenshuApplication.getContext()), 500);
                }
            }


            if (callback != null) {
                callback.onAdShow();
            }
            if (fullVideoAd != null) {
                // These network values can only be read after the ad has shown; they feed the ecpm
                // request and the show report.
                adCodeNow = fullVideoAd.getAdNetworkRitId();
                ecpmNow = fullVideoAd.getPreEcpm();
                adSourceNow = fullVideoAd.getAdNetworkPlatformId();
                HashMap<String, Object> map = new HashMap<>();
                map.put("adcode", adCodeNow);
                map.put("ecpm", ecpmNow);
                map.put("adSource", adSourceNow);
                map.put("adType", "4");
                map.put("adid", adSlotId);
                map.put("isAddCoin", true);
                map.put("carrierType", carrierType);
                AppReporter.getInstance().fetchEcpmId(map);
                AppReporter.getInstance().fetchEcpmId(map);

                AdReportManager.Companion.reportAdEvent(getAdTypeCode(), "3", adCodeNow,
                        adSlotId, ecpmNow, String.valueOf(adSourceNow),
                        System.currentTimeMillis(), carrierType,
                        "", "",
                        "");
            }

            LogUtils.debug(TAG, "gromore应用内网赚全屏广告->onFullVideoAdShow");

            // Without a live activity the pre* values are not updated, so later click and close
            // reports carry the earlier ad's values.
            if (activityRef.get() != null) {
                preAdCode = adCodeNow;
                preAdSource = adSourceNow;
                preEcpm = ecpmNow;
                LogUtils.debug(TAG, "gromore应用内网赚全屏广告->onFullVideoAdShow" + "  触发预加载下次广告");
                LogUtils.debug(TAG, "gromore应用内网赚全屏广告-> onFullVideoAdShow " + "  nowAdcode=" + adCodeNow + "   preAdcode=" + preAdCode);
                AdManager.Companion.getInstance().preload(activityRef.get());
            }

        }

        @Override
        public void onFullVideoAdClick() {
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告->onFullVideoAdClick");

            //点击率统计
            AdReportManager.Companion.reportAdEvent(getAdTypeCode(), "2", preAdCode,
                    adSlotId, preEcpm, String.valueOf(preAdSource),
                    System.currentTimeMillis(), carrierType,
                    "","","");
            if (clickReported) {
                AdReportManager.Companion.reportAdEvent(getAdTypeCode(), "4", preAdCode,
                        adSlotId, preEcpm, String.valueOf(preAdSource),
                        System.currentTimeMillis(), carrierType,
                        "", "",
                        "");
                // Only the first click for PIGGY_VEDIO sends an activity log, under the carrier
                // type PIGGY_DOWNLOAD, using the current foreground activity rather than
                // activityRef.
                if (carrierType.equals("PIGGY_VEDIO")) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("carrierType", "PIGGY_DOWNLOAD");
                    map.put("turntableKey", turntableKey);
                    AppReporter.getInstance().sendActivityLog(ActivityHolder.getCurrentActivity(), map);
                }
                if (carrierType.equals("NEWCASH_CLICK") || carrierType.equals("MEND_CLICK")) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("carrierType", carrierType);
                    map.put("adSource", "GROMORE");
                    AppReporter.getInstance().sendBehaviorLog(map);
                }
                clickReported = false;
                // canReward is reset to false on each load and show, so onRewardResult(true) is
                // delivered only when the ad was clicked at least once before closing.
                canReward = true;
            }
        }

        @Override
        public void onFullVideoAdClosed() {
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告->onFullVideoAdClosed" + " preAdcode=" + preAdCode);
            AdReportManager.Companion.reportAdEvent(getAdTypeCode(), "5", preAdCode,
                    adSlotId, preEcpm, String.valueOf(preAdSource),
                    System.currentTimeMillis(), carrierType,
                    "", "",
                    "");
            // Reward reporting and callbacks run only when the skip toast case does not apply; a
            // skipped or unfinished video under tempAdShowToast gets a toast instead, and the
            // callback never sees onAdClosed or onRewardResult.
            if (tempAdShowToast && (videoSkipped || !videoCompleted)) {
                if (!isHighTaskType()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            ToastUtils2.INSTANCE.showSkipVideoToast(WenshuApplication.getContext()), 500);
                }
            } else {
                // The coin request map also carries the network label, the ecpm id from
                // AppSettings and, when present, the turntable key.
                HashMap<String, Object> map = buildReportMap(carrierType, "GROMORE", extraKey, rewardAmount);
                if (fullVideoAd != null) {
                    String gromoreSource = String.valueOf(fullVideoAd.getAdNetworkPlatformId());
                    // Known platform ids are turned into labels: 1 gives "CSJ", 3 gives "YLH", 7
                    // gives "KS"; any other id, such as 5, is sent as its number, "5".
                    switch (fullVideoAd.getAdNetworkPlatformId()) {
                        case 1:
                            gromoreSource = "CSJ";
                            break;
                        case 3:
                            gromoreSource = "YLH";
                            break;
                        case 7:
                            gromoreSource = "KS";
                            break;
                        default:
                            break;
                    }
                    map.put("gromoreAdsource", gromoreSource);
                    map.put("ecpmId", AppSettings.ecpmId);
                }

                // A non-empty turntableKey is added for every carrier type, replacing the key that
                // buildReportMap already stored for turntable carriers.
                if (turntableKey != null && !"".equals(turntableKey)) {
                    map.put("turntableKey", turntableKey);
                }
                // activityRef.get() may be null here if the activity has been collected during
                // playback.
                AppReporter.getInstance().fetchCoin(activityRef.get(), map);

                if (callback != null) {
                    callback.onAdClosed();
                    // onAdClosed always comes before onRewardResult, and the reward result is true
                    // only if a click happened during this show.
                    callback.onRewardResult(canReward);
                }
            }

            // Cleared on both branches, so events after the close do not reach this caller.
            callback = null;
        }

        @Override
        public void onFullVideoAdShowFail(AdError adError) {
            // A show failure resets the state and reports the current ad's values; the callback is
            // kept, so a later close could still reach it.
            loadState = 0;
            AdReportManager.Companion.reportAdEvent(getAdTypeCode(), "7", adCodeNow,
                    adSlotId, ecpmNow, String.valueOf(adSourceNow),
                    System.currentTimeMillis(), carrierType,
                    "onFullVideoAdShowFail", String.valueOf(adError.code),
                    adError.message);
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告->onFullVideoAdShowFail");
            if (callback != null) {
                callback.onAdFailed();
            }
        }

        @Override
        public void onSkippedVideo() {
            // Skips are recorded only where the close handler would use them: toast flag on and a
            // carrier that is not a high task.
            if (tempAdShowToast && !isHighTaskType()) {
                videoSkipped = true;
            }
            LogUtils.debug(TAG, "onSkippedVideo");
        }

        @Override
        public void onVideoComplete() {
            if (tempAdShowToast && !isHighTaskType()) {
                videoCompleted = true;
            }
            LogUtils.debug(TAG, "onVideoComplete");
        }

        @Override
        public void onVideoError() {
            // A playback error only resets the state and reports; the caller's callback is not
            // notified here.
            loadState = 0;
            //广告视频播放失败的回调
            AdReportManager.Companion.reportAdEvent(getAdTypeCode(), "7", preAdCode,
                    adSlotId, preEcpm, String.valueOf(preAdSource),
                    System.currentTimeMillis(), carrierType,
                    "onVideoError", "999999", "onVideoError");
            LogUtils.debug(TAG, "gromore应用内网赚全屏广告->onVideoError");
        }

    };


    /**
     * High-task carriers never get the center or skip toasts, and their skip and completion flags
     * stay at their defaults.
     */
    private boolean isHighTaskType() {
        String carrierType = this.carrierType;
        boolean isHighTask = (TextUtils.equals(carrierType, "TEMP_HIGH_ACTIVITY") ||
                TextUtils.equals(carrierType, "TURN_DRAW_HIGH") ||
                TextUtils.equals(carrierType, "VEDIO_DRAW_HIGH") ||
                TextUtils.equals(carrierType, "HOMEVEDIO_DOUBLE_HIGH") ||
                TextUtils.equals(carrierType, "BLESSINGBAG_DOUBLE_HIGH") ||
                TextUtils.equals(carrierType, "HIGH_ACTIVITY"));
        LogUtils.debug(TAG, "预加载  载体=" + this.carrierType + "  结果=" + isHighTask);
        return isHighTask;
    }

    private static final String TAG = "g";
}
