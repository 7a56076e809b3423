/*
 * Keeps one shared rewarded-video ad from the mediation SDK and tracks its load state, showing it
 * to callers and reporting each stage of its life. preload starts a load when nothing usable is
 * cached, and showRewardAd only plays an ad that has finished caching. The listener below then
 * reports show, click, close and error events, and turns a click into the reward flag passed back
 * through AdCallback. All of these share the ad, the caller's callback and the state fields, so a
 * show must follow a successful load, and each show uses up the cached ad.
 */
package com.seltalia.hplanet.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.hjq.toast.ToastUtils;
import com.seltalia.hplanet.ad.AdManager;
import com.seltalia.hplanet.ad.code.GromoreCode;
import com.seltalia.hplanet.ad.fullvideo.FullVideoAdController;
import com.seltalia.hplanet.ad.fullvideo.GromoreFullVideoManager;
import com.seltalia.hplanet.device.AppSettings;
import com.seltalia.hplanet.manager.ConfigHolder;
import com.seltalia.hplanet.manager.AdSlotConfig;
import com.seltalia.hplanet.login.presenter.AppReporter;
import com.seltalia.hplanet.manager.UserManager;
import com.seltalia.hplanet.utils.LogUtils;
import com.seltalia.hplanet.utils.TimeUtils;
import com.seltalia.tanzhi.AdReportManager;
import com.seltalia.tanzhi.AdCallback;

import com.seltalia.hplanet.utils.ActivityHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Only getInstance creates the single object, so preload, showRewardAd and the SDK callbacks all
 * read and write the same fields.
 */
public class GromoreRewardVideo {
    private static final String TAG = "c";
    /**
     * Replaced on every load, so the listener attached in showRewardAd always goes to the ad built
     * by the latest load.
     */
    private GMRewardAd rewardAd;
    private String carrierType = "";//为了上报，标识广告类型
    private String turntableKey = null;//宝箱id
    private AdCallback rewardCallback;
    private static GromoreRewardVideo instance = null;
    private int coinAmount;//广告对应的金币数量，为上报
    private String tableKey;//转盘id ，为上报
    /**
     * Weak, so this long-lived singleton does not keep a finished Activity alive; every get() may
     * return null once that Activity has been collected.
     */
    private WeakReference<Activity> activityRef; // 使用弱引用持有Activity
    private String adCode = "";
    private String ecpm = "";
    private int adSource = 0;
    /**
     * Copies of adCode, ecpm and adSource taken when an ad is shown; the click, close and
     * video-error reports use these copies.
     */
    private String preAdCode = "";
    private String preEcpm = "";
    private int preAdSource = 0;
    private int loadState = 0;//0 失败，1 正在加载 2 加载成功
    private long loadTime = 0;//上次加载时间
    private long preloadTime = 0;//上次预加载
    private boolean isRewardTrue = true;//是否可以计数收益
    private boolean isRewardCall = false;//是否达到奖励标准，关闭时回调

    private GromoreRewardVideo() {
    }

    /**
     * Lazily creates the instance on the first call; no lock is taken.
     */
    public static GromoreRewardVideo getInstance() {
        if (instance == null) {
            instance = new GromoreRewardVideo();
        }
        return instance;
    }

    /**
     * Starts a background load if the remote switch allows it; callers learn the result only
     * through the AdCallback set by an earlier showRewardAd.
     */
    public void preload(Activity activity) {
        if (!ConfigHolder.getInstance().getBoolean("GROMORE_LOAD_VEDIO", true)) {
            loadState = 0;
            LogUtils.logDebug(TAG, "激励视频  不加载广告 load");
            return;
        }
        // Both checks go through TimeUtils.isOverMinutes: fifty minutes is the age limit for a
        // cached ad, and one minute is how long a load may stay pending before it is started
        // again.
        boolean isExpired = TimeUtils.isOverMinutes(loadTime, 50);
        boolean isPreingExpired = TimeUtils.isOverMinutes(preloadTime, 1);
        // Clears the reward flags so a click from an earlier ad cannot carry over to the next one.
        isRewardTrue = true;
        isRewardCall = false;
        activityRef = new WeakReference<>(activity);
        LogUtils.logDebug(TAG, "gromore应用内激励视频广告-> 1、进入预加载" + "  isLoadSuccess=" + loadState + " isOversped=" + isExpired + " isPreingOversped=" + isPreingExpired);
        // A new load starts in three cases: the last load failed or was used up, a cached ad has
        // passed fifty minutes, or a load has been pending for over a minute. For example,
        // loadState 1 with preloadTime two minutes ago starts a new load.
        if (loadState == 0 || (loadTime > 0 && isExpired) || (preloadTime > 0 && isPreingExpired && loadState == 1)) {
            if (activityRef.get() != null) {
                preloadTime = System.currentTimeMillis();
                loadState = 1;
                LogUtils.logDebug(TAG, "gromore应用内激励视频广告-> 2、执行预加载去了" + "=" + loadState);
                // If the SDK config has not arrived yet, configCallback runs the load once it
                // does; loadState is already 1, so any preload in the meantime does not start a
                // second load.
                if (GMMediationAdSdk.configLoadSuccess()) {
                    loadRewardAd(AdSlotConfig.INSTANCE.getVideoId(), 1);
                } else {
                    GMMediationAdSdk.registerConfigCallback(configCallback);
                }
            }
        }
    }

    /**
     * Builds a fresh ad object and requests it. The load callback sets loadState to 2 and stamps
     * loadTime when the ad is cached, or sets loadState to 0 when the load fails.
     */
    private void loadRewardAd(final String adId, int orientation) {

        rewardAd = new GMRewardAd(activityRef.get(), adId);
        AdReportManager.Companion.reportAdEvent("2", "6", "", adId, "", "", System.currentTimeMillis(), carrierType, "", "", "");
        // 设置激励视频广告的加载回调
        GMRewardedAdLoadCallback rewardedAdLoadCallback = new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {

            }

            @Override
            public void onRewardVideoCached() {
                AdReportManager.Companion.reportLoadResult("2", 1, "", "");
                LogUtils.logDebug(TAG, "gromore应用内激励视频广告--> 4、onRewardVideoCached");
                loadState = 2;
                loadTime = System.currentTimeMillis();
                AdReportManager.Companion.reportAdEvent("2", "0", "", adId, "", "", System.currentTimeMillis(), carrierType, "", "", "");
                if (rewardCallback != null) {
                    rewardCallback.onAdLoaded();
                }
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                AdReportManager.Companion.reportLoadResult("2", 0, String.valueOf(adError.code), adError.message);
                switchAdForError(adError);
                loadState = 0;
                if (rewardAd != null) {
                    AdReportManager.Companion.reportAdEvent("2", "1", "", adId, "", "", System.currentTimeMillis(), carrierType, "", String.valueOf(adError.code), adError.message);
                }
                LogUtils.logDebug(TAG, "onError  " + adError.code + adError.message);
                if (rewardCallback != null) {
                    rewardCallback.onAdFailed();
                }
            }
        };
        // Builds a muted request with no reward amount, tagged with the current user id and the
        // orientation given by the caller.
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(0)
                .setUserID(UserManager.getInstance().getUserId())//用户id
                .setUseSurfaceView(true) //设置使用SurfaceView来播放视频广告
                .setOrientation(orientation) //期望视频的播放方向
                .build();
        rewardAd.loadAd(adSlot, rewardedAdLoadCallback);

    }

    /**
     * Loads with the same video slot id and orientation as the direct path in preload.
     */
    private final GMSettingConfigCallback configCallback = () -> loadRewardAd(AdSlotConfig.INSTANCE.getVideoId(), 1);

    /**
     * Only the WATERFALL_40041 error code has an effect here: it switches AdManager to ad type 1
     * with wall video on, and preloads a full-screen video unless getWallFull is already true.
     */
    private void switchAdForError(AdError adError) {//瀑布流配置错误时切换到全屏视频广告
        if (adError.code == GromoreCode.WATERFALL_40041.getValue()) {
            LogUtils.logDebug(TAG, "gromore应用内激励视频广告-> 2222222222222222switchAdForErrorcode");
            AdManager.Companion.setAdType(1);
            AdManager.Companion.setWallVideo(true);
            if (!AdManager.Companion.getWallFull()) {
                GromoreFullVideoManager.getInstance().preload(activityRef.get());
            }
        }
    }

    /**
     * Stores the caller's context first, because the listener's later events read these fields
     * rather than the arguments.
     */
    public void showRewardAd(Activity activity, AdCallback rewardCallback, String carrierType, int coinAmount, String tableKey, String turntableKey) {
        this.carrierType = carrierType;//为了区分是哪个部分的广告，回调要用
        this.turntableKey = turntableKey;//为了区分是哪个宝箱的广告，回调要用
        this.rewardCallback = rewardCallback;
        activityRef = new WeakReference<>(activity);
        this.coinAmount = coinAmount;//为了上报处理用
        this.tableKey = tableKey;//为了上报处理用
        // With no ad and no load pending, a reload starts through AdManager. If the ad wall is on,
        // the user sees a toast and the callback is dropped without being called; otherwise the
        // caller gets onAdFailed.
        if (loadState == 0) {
            LogUtils.logDebug(TAG, "gromore应用内激励视频广告--> showRewardAd  isLoadSuccess=" + loadState);
            AdManager.Companion.getInstance().preload(activityRef.get());
            if (AdManager.Companion.getInstance().getShowAdWallStatus()) {
                ToastUtils.show("活动太火爆了，请稍候再试~~");
                this.rewardCallback = null;
            } else {
                if (this.rewardCallback != null) {
                    this.rewardCallback.onAdFailed();
                }
            }
            return;
        }
        boolean isOverPreloTime = TimeUtils.isOverMinutes(preloadTime, 1);
        // This is loadState == 1 && isOverPreloTime. A load pending for over a minute fails and
        // returns at once, so loadState stays 1 and the next preload restarts it.
        if (!(loadState != 1 || !isOverPreloTime)) {
            LogUtils.logDebug(TAG, "gromore应用内激励视频广告-->请求未超过1分钟且上一个广告还在异步加载中" + "  isLoadSuccess=" + loadState + "   isPreingOversped=" + isOverPreloTime);
            if (this.rewardCallback != null) {
                this.rewardCallback.onAdFailed();
            }
            return;
        }
        boolean isOverTime = TimeUtils.isOverMinutes(loadTime, 50);
        // Any other state that is not a cached, fresh and ready ad with a live Activity fails
        // here. This includes a load pending for under a minute, which fails and also asks
        // AdManager to preload.
        if (loadState != 2 || isOverTime || this.rewardAd == null || !this.rewardAd.isReady() || activityRef.get() == null) {
            if (this.rewardCallback != null) {
                this.rewardCallback.onAdFailed();
            }
            if (activityRef.get() != null) {
                AdManager.Companion.getInstance().preload(activityRef.get());
            }
            LogUtils.logDebug(TAG, "gromore应用内激励视频广告--> 5、展示广告时失败了，广告可能超时45分钟 onError ");
        } else {
            // Reward flags are reset right before playback so only clicks during this show count.
            isRewardTrue = true;
            isRewardCall = false;
            this.rewardAd.setRewardAdListener(rewardListener);
            this.rewardAd.showRewardAd(activityRef.get());
        }
        // Reached after a show or a failure, so the next preload always loads a new ad and the
        // same cached ad is never shown twice.
        loadState = 0;
    }

    /**
     * Callbacks for the ad being shown; they read the fields set by the latest showRewardAd.
     */
    private final GMRewardedAdListener rewardListener = new GMRewardedAdListener() {

        @Override
        public void onRewardedAdShow() {

            GromoreFullVideoManager.getInstance().resetSkipState();
            FullVideoAdController.getInstance().reset();
            if (rewardCallback != null) {
                rewardCallback.onAdShow();
            }
            if (rewardAd != null) {
                // The network slot id, price and platform id are known only once the ad is
                // showing, so they are read here for the show reports.
                adCode = rewardAd.getAdNetworkRitId();
                ecpm = rewardAd.getPreEcpm();
                adSource = rewardAd.getAdNetworkPlatformId();
                HashMap<String, Object> adMap = new HashMap<>();
                adMap.put("adcode", adCode);
                adMap.put("ecpm", ecpm);
                adMap.put("adSource", adSource);
                adMap.put("carrierType", carrierType);
                adMap.put("adType", "2");
                adMap.put("adid", AdSlotConfig.INSTANCE.getVideoId());
                adMap.put("isAddCoin", true);
                AppReporter.getInstance().fetchEcpmId(adMap);
                AppReporter.getInstance().fetchEcpmId(adMap);
                AdReportManager.Companion.reportAdEvent("2", "3", adCode, AdSlotConfig.INSTANCE.getVideoId(), ecpm, adSource + "", System.currentTimeMillis(), carrierType, "", "", "");
            }
            LogUtils.logDebug(TAG, "gromore应用内激励视频广告-->onRewardedAdShow");
            // The pre* copies and the preload of the next ad happen only while the Activity is
            // still alive; otherwise later click and close reports use the values from the earlier
            // show.
            if (activityRef.get() != null) {
                preAdCode = adCode;
                preEcpm = ecpm;
                preAdSource = adSource;
                LogUtils.logDebug(TAG, "gromore应用内激励视频广告->onFullVideoAdShow  触发预加载下次广告");
                LogUtils.logDebug(TAG, "gromore应用内激励视频广告-->onRewardedAdShow   nowAdcode=" + adCode + "   preAdcode=" + preAdCode);
                AdManager.Companion.getInstance().preload(activityRef.get());
            }
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            // Marks the ad as unusable so the next request reloads, and tells the caller.
            loadState = 0;
            LogUtils.logDebug(TAG, "gromore应用内激励视频广告-->onRewardedAdShowFail");
            if (rewardAd != null) {
                AdReportManager.Companion.reportAdEvent("2", "7", adCode, AdSlotConfig.INSTANCE.getVideoId(), ecpm, String.valueOf(adSource), System.currentTimeMillis(), carrierType, "onRewardedAdShowFail", String.valueOf(adError.code), adError.message);
            }
            if (rewardCallback != null) {
                rewardCallback.onAdFailed();
            }
        }

        @Override
        public void onRewardClick() {
            LogUtils.logDebug(TAG, "gromore应用内激励视频广告-->onRewardClick");
            if (rewardAd != null) {
                // 点击广告上报
                AdReportManager.Companion.reportAdEvent("2", "2", preAdCode, AdSlotConfig.INSTANCE.getVideoId(), preEcpm, String.valueOf(preAdSource), System.currentTimeMillis(), carrierType, "", "", "");
            }
            // isRewardTrue makes only the first click count. For example, with two clicks the
            // reward report and the extra logs are sent once, and isRewardCall stays true until
            // the close.
            if (isRewardTrue) {
                if (rewardAd != null) {
                    AdReportManager.Companion.reportAdEvent("2", "4", preAdCode, AdSlotConfig.INSTANCE.getVideoId(), preEcpm, String.valueOf(preAdSource), System.currentTimeMillis(), carrierType, "", "", "");
                }
                // carrierType must not be null here, because equals is called on it; its default
                // is an empty string.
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
                isRewardTrue = false;//用于本次广告多次回调去判断是否奖励验证
                isRewardCall = true;//本次广告已达到奖励标准
            }
        }

        @Override
        public void onRewardedAdClosed() {
            LogUtils.logDebug(TAG, "gromore应用内激励视频广告-->onRewardedAdClosed" + "   preAdcode=" + preAdCode);
            if (rewardAd != null) {
                // 客户端广告关闭上报
                AdReportManager.Companion.reportAdEvent("2", "5", preAdCode, AdSlotConfig.INSTANCE.getVideoId(), preEcpm, String.valueOf(preAdSource), System.currentTimeMillis(), carrierType, "", "", "");
            }
            // The close report includes a coin or key entry chosen by carrierType (see
            // buildReportMap), plus ad network details when an ad object exists.
            HashMap<String, Object> map = buildReportMap(carrierType, "GROMORE", tableKey, coinAmount);
            if (rewardAd != null) {
                String gromoreSource = String.valueOf(rewardAd.getAdNetworkPlatformId());
                // Platform ids 1, 3 and 7 become the labels shown; any other id is sent as its
                // number in string form.
                switch (rewardAd.getAdNetworkPlatformId()) {
                    case 1:
                        gromoreSource = "CSJ";
                        break;
                    case 3:
                        gromoreSource = "YLH";
                        break;
                    case 7:
                        gromoreSource = "KS";
                }
                map.put("gromoreAdsource", gromoreSource);
                map.put("ecpmId", AppSettings.ecpmId);
                // The key is added only when it is not empty, so a turntable key from an earlier
                // show does not overwrite the value put in by buildReportMap.
                if (turntableKey != null && !"".equals(turntableKey)) {
                    map.put("turntableKey", turntableKey);
                }
            }
            // activityRef.get() may be null here if the Activity has already been collected.
            AppReporter.getInstance().fetchCoin(activityRef.get(), map);
            // onAdClosed always comes before onRewardResult, and the result is true only if a
            // click was counted during this show.
            if (rewardCallback != null) {
                rewardCallback.onAdClosed();
                rewardCallback.onRewardResult(isRewardCall);
            }
            // Clearing the callback keeps any later SDK event from reaching a caller whose ad has
            // already ended.
            rewardCallback = null;
        }

        @Override
        public void onVideoComplete() {
            LogUtils.logDebug(TAG, "onVideoComplete");
        }

        @Override
        public void onVideoError() {
            // Playback errors mark the ad as used up, so the next preload loads a new one.
            loadState = 0;
            LogUtils.logDebug(TAG, "gromore应用内激励视频广告-->onVideoError");
            if (rewardAd != null) {
                AdReportManager.Companion.reportAdEvent("2", "7", preAdCode, AdSlotConfig.INSTANCE.getVideoId(), preEcpm, preAdSource + "", System.currentTimeMillis(), carrierType, "", "999998", "onVideoError");
            }
            if (rewardCallback != null) {
                rewardCallback.onAdFailed();
            }
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {

            // Only logs the transaction id for the gdt network; the reward result comes from
            // onRewardClick, not from this check.
            Map map = rewardItem.getCustomData();
            if (map != null) {
                String adnName = (String) map.get("adnName");
                if ("gdt".equals(adnName)) {
                    LogUtils.logDebug(TAG, "rewardItem gdt: " + map.get("transId"));
                }
            }
        }

        @Override
        public void onSkippedVideo() {

        }
    };

    /**
     * Builds the base close report. Only a few carrier types add an extra entry: for example,
     * "HOMEWATER" with amount 30 gives waterCoin=30, and the challenge turn or card types add
     * turntableKey.
     */
    private HashMap<String, Object> buildReportMap(String carrierType, String adSource, String key, int amount) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("carrierType", carrierType);
        map.put("adtype", "VEDIO");
        map.put("adsource", adSource);
        // A null key becomes an empty string so the turntableKey entry never holds null.
        if (key == null) {
            key = "";
        }
        // A switch on a null String throws NullPointerException, so carrierType must not be null;
        // any carrier type not listed keeps only the three base entries.
        switch (carrierType) {
            case "CHALLENGE_VEDIO":
                map.put("coin", amount);
                break;
            case "HOMEWATER":
                map.put("waterCoin", amount);
                break;
            case "CHALLENGE_TURN":
            case "CHALLENGE_CARD":
                map.put("turntableKey", key);
                break;
        }
        return map;
    }

}
