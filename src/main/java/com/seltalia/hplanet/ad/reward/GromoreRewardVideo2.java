/*
 * Loads and immediately shows a GroMore-mediated rewarded video through a single shared instance.
 * load saves the caller's activity, callback and reward context in fields. It then starts loading
 * at once, or waits for the mediation config callback. When the ad is cached it is shown with one
 * shared listener, which reports show, click, error and close events to AdReportManager and
 * AppReporter. On close it requests coins built from the saved fields, then gives the callback
 * onAdClosed and the reward result. Because all state sits in one object, a new load overwrites
 * the fields of any ad still in progress.
 */
package com.seltalia.hplanet.ad.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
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
import com.seltalia.tanzhi.AdReportManager;
import com.seltalia.tanzhi.AdCallback;

import com.seltalia.hplanet.utils.ActivityHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用内激励视频广告（Gromore）
 */
public class GromoreRewardVideo2 {

    private static final String TAG = "d";
    /**
     * Lazily created by getInstance and never replaced afterwards.
     */
    private static GromoreRewardVideo2 instance;
    private GMRewardAd gmRewardAd;
    // 广告载体类型
    private String carrierType = "";
    /**
     * Null-checked at every use and cleared after close, so late events for a finished ad no
     * longer reach its caller.
     */
    private AdCallback rewardCallback;
    /**
     * Held weakly so this singleton does not keep the activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    // 应用内激励奖励金额
    private int rewardAmount;
    //后端大转盘活动id
    private String turntableId;
    /**
     * adCode, ecpm and adSourceId are filled in onRewardedAdShow and reused by later click, error
     * and close reports. They keep the previous ad's values until the next show.
     */
    private String adCode = "";
    private String ecpm = "";
    // gromore 渠道类型
    private int adSourceId = 0;
    //后端大转盘活动id
    private String turntableKey = "";
    //是否尚未处理过奖励点击
    private boolean rewardPending = true;
    //是否领取过奖励
    private boolean rewardEarned = false;

    private GromoreRewardVideo2() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GromoreRewardVideo2 getInstance() {
        if (instance == null) {
            instance = new GromoreRewardVideo2();
        }
        return instance;
    }

    /**
     * Registered only when the mediation config was not ready at load time; it then loads with the
     * same slot id and orientation 1 as the direct path.
     */
    private final GMSettingConfigCallback configCallback = () -> loadRewardAd(AdSlotConfig.INSTANCE.getVideoId(), 1);


    /**
     * Checks the remote switch GROMORE_LOAD_VEDIO, which defaults to true. When it is false, the
     * caller fails at once and no stored state changes. Otherwise the reward context is saved for
     * the close handler.
     */
    public void load(Activity activity, AdCallback callback, String carrierType, int rewardAmount, String turntableId, String turntableKey) {
        if (!ConfigHolder.getInstance().getBoolean("GROMORE_LOAD_VEDIO", true)) {
            LogUtils.log(TAG, "激励视频  不加载广告 load");
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }
        this.carrierType = carrierType;
        this.rewardCallback = callback;
        activityRef = new WeakReference<>(activity);
        this.rewardAmount = rewardAmount;
        this.turntableId = turntableId;
        this.turntableKey = turntableKey;
        // Reset on each load. rewardPending lets onRewardClick act only once, and rewardEarned is
        // what onRewardResult reports on close.
        rewardPending = true;
        rewardEarned = false;
        // Ads can be requested only after the mediation config has loaded; until then the request
        // is deferred to configCallback.
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadRewardAd(AdSlotConfig.INSTANCE.getVideoId(), 1);
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Creates a new GMRewardAd on each call, replacing the previous one, and reports the request.
     * It then loads a muted slot with reward amount 0 and the current user's id.
     */
    private void loadRewardAd(String rewardSlotId, int orientation) {
        gmRewardAd = new GMRewardAd(activityRef.get(), rewardSlotId);
        AdReportManager.Companion.reportAdEvent("2", "6", "", rewardSlotId, "", "", System.currentTimeMillis(), carrierType, "", "", "");
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setRewardName("金币")
                .setRewardAmount(0)
                .setUserID(UserManager.getInstance().getUserId())
                .setUseSurfaceView(true)
                .setOrientation(orientation)
                .build();

        // Showing happens in onRewardVideoCached, not onRewardVideoAdLoad, so playback starts only
        // after the video is cached.
        gmRewardAd.loadAd(adSlot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                // Runs before the failure is reported and passed to the caller, so a waterfall
                // error can switch the app to full-screen video first.
                switchAdOnError(adError);
                if (null != gmRewardAd) {
                    AdReportManager.Companion.reportAdEvent("2", "1", "", rewardSlotId, "", "", System.currentTimeMillis(), carrierType, "", String.valueOf(adError.code), adError.message);
                }
                LogUtils.log(TAG, "onError  " + adError.code + adError.message);
                if (null != rewardCallback) {
                    rewardCallback.onAdFailed();
                }
            }

            @Override
            public void onRewardVideoAdLoad() {
                //视频广告加载成功回调
            }

            @Override
            public void onRewardVideoCached() {
                LogUtils.log(TAG, "InMoneyVideoNoPre应用内激励视频广告--> 4、onRewardVideoCached");
                if (gmRewardAd != null && activityRef != null) {
                    AdReportManager.Companion.reportAdEvent("2", "0", "", rewardSlotId, "", "", System.currentTimeMillis(), carrierType, "", "", "");
                    // The listener is attached just before showing, so every show-time event goes
                    // to the shared rewardListener.
                    gmRewardAd.setRewardAdListener(rewardListener);
                    gmRewardAd.showRewardAd(activityRef.get());
                } else {
                    LogUtils.log(TAG, " onRewardVideoCached  onError  ");
                    if (null != rewardCallback) {
                        rewardCallback.onAdFailed();
                    }
                }
            }
        });
    }

    /**
     * Only the WATERFALL_40041 code from GromoreCode changes anything. AdManager is set to ad type
     * 1 with the wall-video flag, and a full-screen video is preloaded unless getWallFull is
     * already true. Any other error code leaves the ad settings unchanged.
     */
    private void switchAdOnError(AdError adError) {
        if (adError.code == GromoreCode.WATERFALL_40041.getValue()) {
            LogUtils.log(TAG, "InMoneyVideoNoPre应用内激励视频广告--> 2222222222222222switchAdForErrorcode");
            AdManager.Companion.setAdType(1);
            AdManager.Companion.setWallVideo(true);
            if (!AdManager.Companion.getWallFull()) {
                GromoreFullVideoManager.getInstance().preload(activityRef.get());
            }
        }
    }

    /**
     * One listener object serves every show and reads the singleton's current fields, so its
     * reports always reflect the most recent load.
     */
    private final GMRewardedAdListener rewardListener = new GMRewardedAdListener() {
        @Override
        public void onRewardedAdShow() {
            //重置全屏视频广告状态
            GromoreFullVideoManager.getInstance().resetSkipState();
            // Full-screen video skip and controller state are reset when a rewarded ad starts
            // showing.
            FullVideoAdController.getInstance().reset();
            if (null != rewardCallback) {
                rewardCallback.onAdShow();
            }
            if (gmRewardAd != null) {
                // Network rit id, pre-ecpm and platform id become known only once an ad has been
                // chosen, so they are captured here for later reports.
                adCode = gmRewardAd.getAdNetworkRitId();
                ecpm = gmRewardAd.getPreEcpm();
                adSourceId = gmRewardAd.getAdNetworkPlatformId();
                HashMap<String, Object> map = new HashMap<>();
                map.put("adcode", adCode);
                map.put("ecpm", ecpm);
                map.put("adSource", adSourceId);
                map.put("carrierType", carrierType);
                map.put("adType", "2");
                map.put("adid", AdSlotConfig.INSTANCE.getVideoId());
                map.put("isAddCoin", true);
                AppReporter.getInstance().fetchEcpmId(map);
                AppReporter.getInstance().fetchEcpmId(map);
                AdReportManager.Companion.reportAdEvent("2", "3", adCode, AdSlotConfig.INSTANCE.getVideoId(), ecpm, "" + adSourceId, System.currentTimeMillis(), carrierType, "", "", "");
            }
            LogUtils.log(TAG, "InMoneyVideoNoPre应用内激励视频广告-->onRewardedAdShow");
            // While the activity is still alive, AdManager preloads the next ad as this one plays.
            if (activityRef.get() != null) {
                LogUtils.log(TAG, "InMoneyVideoNoPre应用内激励视频广告->onFullVideoAdShow  触发预加载下次广告");
                LogUtils.log(TAG, "InMoneyVideoNoPre应用内激励视频广告-->onRewardedAdShow   nowAdcode=" + adCode + "   nowAdcode=" + adCode);
                AdManager.Companion.getInstance().preload(activityRef.get());
            }
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            LogUtils.log(TAG, "InMoneyVideoNoPre应用内激励视频广告-->onRewardedAdShowFail");
            //广告展示失败回调
            if (null != gmRewardAd) {
                AdReportManager.Companion.reportAdEvent("2", "7", adCode, AdSlotConfig.INSTANCE.getVideoId(), ecpm, String.valueOf(adSourceId), System.currentTimeMillis(), carrierType, "onRewardedAdShowFail", String.valueOf(adError.code), adError.message);
            }
            if (null != rewardCallback) {
                rewardCallback.onAdFailed();
            }
        }

        @Override
        public void onRewardClick() {
            LogUtils.log(TAG, "InMoneyVideoNoPre应用内激励视频广告-->onRewardClick");
            // Every click is reported, including repeated ones; only the block below is limited to
            // the first click.
            if (gmRewardAd != null) {
                AdReportManager.Companion.reportAdEvent("2", "2", adCode, AdSlotConfig.INSTANCE.getVideoId(), ecpm, String.valueOf(adSourceId), System.currentTimeMillis(), carrierType, "", "", "");
            }
            //防止多次调用
            if (rewardPending) {
                if (null != gmRewardAd) {
                    AdReportManager.Companion.reportAdEvent("2", "4", adCode, AdSlotConfig.INSTANCE.getVideoId(), ecpm, String.valueOf(adSourceId), System.currentTimeMillis(), carrierType, "", "", "");
                }
                // A PIGGY_VEDIO click sends an activity log tagged PIGGY_DOWNLOAD with the
                // turntable key. It uses the activity currently in front, not the stored one.
                if (carrierType.equals("PIGGY_VEDIO")) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("carrierType", "PIGGY_DOWNLOAD");
                    map.put("turntableKey", turntableKey);
                    AppReporter.getInstance().sendActivityLog(ActivityHolder.getCurrentActivity(), map);
                }
                // NEWCASH_CLICK and MEND_CLICK clicks also send a behaviour log, with the ad
                // source fixed to GROMORE.
                if (carrierType.equals("NEWCASH_CLICK") || carrierType.equals("MEND_CLICK")) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("carrierType", carrierType);
                    map.put("adSource", "GROMORE");
                    AppReporter.getInstance().sendBehaviorLog(map);
                }
                // The first click therefore marks the reward as earned; onRewardVerify never
                // changes rewardEarned.
                rewardPending = false;
                rewardEarned = true;
            }
        }

        @Override
        public void onVideoComplete() {
            LogUtils.log(TAG, "onVideoComplete");
        }

        @Override
        public void onVideoError() {
            LogUtils.log(TAG, "InMoneyVideoNoPre应用内激励视频广告-->onVideoError");
            if (gmRewardAd != null) {
                // Playback errors are reported with a fixed code string and message, then the
                // caller fails; the callback is not cleared here.
                AdReportManager.Companion.reportAdEvent("2", "7", adCode, AdSlotConfig.INSTANCE.getVideoId(), ecpm, "" + adSourceId, System.currentTimeMillis(), carrierType, "", "999998", "onVideoError");
            }
            if (null != rewardCallback) {
                rewardCallback.onAdFailed();
            }
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            // Only logs the transaction id when the network name is gdt, and returns early when
            // there is no custom data. Nothing is granted here.
            Map customData = rewardItem.getCustomData();
            if (customData == null) {
                return;
            }
            String adnName = (String) customData.get("adnName");
            if ("gdt".equals(adnName)) {
                LogUtils.log(TAG, "rewardItem gdt: " + customData.get("transId"));
            }
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void onRewardedAdClosed() {
            //广告关闭回调
            LogUtils.log(TAG, "InMoneyVideoNoPre应用内激励视频广告-->onRewardedAdClosed   nowAdcode=" + adCode);
            if (null != gmRewardAd) {
                AdReportManager.Companion.reportAdEvent("2", "5", adCode, AdSlotConfig.INSTANCE.getVideoId(), ecpm, String.valueOf(adSourceId), System.currentTimeMillis(), carrierType, "", "", "");
            }
            // Example: carrierType HOMEWATER with rewardAmount 50 gives carrierType, adtype VEDIO,
            // adsource GROMORE and waterCoin 50.
            HashMap<String, Object> reportParam = buildReportParams(carrierType, "GROMORE", turntableId, rewardAmount);
            if (null != gmRewardAd) {
                // Platform ids not listed fall through the switch and keep their numeric text; for
                // example, id 5 is sent as "5".
                String adSource = String.valueOf(gmRewardAd.getAdNetworkPlatformId());
                // 广告源平台ID：1=CSJ 3=YLH 7=KS
                switch (gmRewardAd.getAdNetworkPlatformId()) {
                    case 1:
                        adSource = "CSJ";
                        break;
                    case 3:
                        adSource = "YLH";
                        break;
                    case 7:
                        adSource = "KS";
                        break;
                }
                reportParam.put("gromoreAdsource", adSource);
                reportParam.put("ecpmId", AppSettings.ecpmId);
                // turntableKey is added only when non-empty. For CHALLENGE_TURN and CHALLENGE_CARD
                // it then overwrites the value set by buildReportParams.
                if (!TextUtils.isEmpty(turntableKey)) {
                    reportParam.put("turntableKey", turntableKey);
                }
            }
            // The coin request is sent on every close, whether or not rewardEarned is set; the
            // reward outcome reaches the caller separately through onRewardResult.
            AppReporter.getInstance().fetchCoin(activityRef.get(), reportParam);
            if (rewardCallback != null) {
                rewardCallback.onAdClosed();
                rewardCallback.onRewardResult(rewardEarned);
            }
            // Cleared so later events for this ad cannot call back into the old caller.
            rewardCallback = null;
        }
    };

    /**
     * The third argument is named turntableKey, but the close handler passes turntableId in it.
     */
    private HashMap<String, Object> buildReportParams(String carrierType, String adSource, String turntableKey, int rewardAmount) {
        // The three base keys are always set. The switch adds one amount or key field only for the
        // four listed carrier types, and every other type gets just the base keys.
        HashMap<String, Object> reportParams = new HashMap();
        reportParams.put("carrierType", carrierType);
        reportParams.put("adtype", "VEDIO");
        reportParams.put("adsource", adSource);
        // A null value becomes an empty string, so the map never stores null under turntableKey.
        turntableKey = turntableKey == null ? "" : turntableKey;
        switch (carrierType) {
            case "CHALLENGE_VEDIO":
                reportParams.put("coin", rewardAmount);
                break;
            case "HOMEWATER":
                reportParams.put("waterCoin", rewardAmount);
                break;
            case "CHALLENGE_TURN":
            case "CHALLENGE_CARD":
                reportParams.put("turntableKey", turntableKey);
                break;
            default:
                break;
        }
        return reportParams;
    }
}
