/*
 * Loads and shows one full-screen video ad through the GroMore mediation SDK, and reports each
 * step of its life to AdReportManager. preload stores the activity and scene. It then either loads
 * at once or waits for the SDK config through configCallback, and the load callback moves
 * loadState from 1 to 2. show checks that state, the ad's age and its readiness, attaches
 * adListener and displays the ad, and any show call that does not return early resets loadState to
 * 0. When the ad appears, adListener calls preload again so the next ad starts loading.
 */
package com.seltalia.hplanet.ad.fullvideo2;

import android.app.Activity;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.seltalia.hplanet.manager.ConfigHolder;
import com.seltalia.hplanet.manager.AdSlotConfig;
import com.seltalia.hplanet.login.presenter.AppReporter;
import com.seltalia.hplanet.manager.UserManager;
import com.seltalia.hplanet.utils.LogUtils;
import com.seltalia.hplanet.utils.TimeUtils;
import com.seltalia.tanzhi.AdReportManager;
import com.seltalia.tanzhi.AdCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A single process-wide instance from getInstance, so every field is state shared by preload, show
 * and the SDK callbacks.
 */
public class HalfScreenAdManager {
    private static final String TAG = "b";
     /**
      * Read again from AdSlotConfig at each load and sent with every later report.
      */
     private String adId;
     /**
      * Set to true at each load and each successful show, and cleared after the first click, so
      * code "4" is reported once per shown ad.
      */
     private boolean clickReportPending = true;
    /**
     * 全屏视频Ad
     */
    private GMFullVideoAd fullVideoAd;
    private static HalfScreenAdManager instance;

     private WeakReference<Activity> activityRef;  //当前的上下文
     private int loadState = 0;  //加载状态：0未加载，1加载中，2已加载
     /**
      * Timestamps in milliseconds, where zero means "never"; preload checks for a value above zero
      * before it applies either timeout.
      */
     private long loadSuccessTime = 0;  //记录成功加载的时间戳
    private long preloadTime= 0;  //记录预加载的时间戳
    /**
     * These three come from the loaded or shown ad and go into every report; until the first load
     * succeeds they keep their empty or zero defaults.
     */
    private String adNetworkRitId= "";
    private String preEcpm= "";
    private int adNetworkPlatformId= 0;
    private String scene = "";  //当前的广告标签
    private boolean showWaiting = false;  //加载中调用了show，加载成功后通知
    /**
     * 广告回调
     */
    private AdCallback listener;
    /**
     * 配置加载完成后加载广告的回调对象
     */
    private final GMSettingConfigCallback configCallback = () -> {
        /**
         * SDK配置已加载成功；预加载的页面已不在时不加载，下次预加载再试
         */
        if (activityRef.get() != null) loadFullVideoAd(); else loadState = 0;
    };

    private HalfScreenAdManager() {}

    /**
     * Creates the instance on the first call and returns that same object from then on.
     */
    public static HalfScreenAdManager getInstance() {
        if (instance == null) {
            instance = new HalfScreenAdManager();
        }
        return instance;
    }

    /**
     * Read at every load, so a changed slot id takes effect on the next load.
     */
    private String getAdSlotId(){
        return AdSlotConfig.INSTANCE.getInterstitialId();
    }

    // --------------------------------------- 广告位 --------------------------------

    /**
     * 加载全屏视频Ad
     */
    private void loadFullVideoAd() {
        /**
         * 开始创建广告
         */
        adId=getAdSlotId();
        // Reset here so the first click on the ad about to load gets the extra report.
        clickReportPending = true;
        // Reported before the ad object exists, so the network fields are passed as empty strings.
        AdReportManager.Companion.reportAdEvent(getReportType(),"6","",adId,"","",System.currentTimeMillis(),scene,"","","");
        // Both callers make sure the activity is still alive before calling, so this reference is
        // not null here.
        fullVideoAd = new GMFullVideoAd(activityRef.get(), adId);
        /**
         * 构建GMFullVideoAd加载参数
         */
        GMAdSlotFullVideo adSlotFullVideo = new GMAdSlotFullVideo.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setUserID(UserManager.getInstance().getUserId())
                .setOrientation(1)
                .build();

        /**
         * 加载全屏视频广告
         */
        fullVideoAd.loadAd(adSlotFullVideo, new GMFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoLoadFail(AdError adError) {
                LogUtils.debug(TAG,"gromore\u5e94\u7528\u5185\u65b0\u63d2\u5c4f\u534a\u5c4f\u5e7f\u544a--> 3\u3001onFullVideoLoadFail  onError  "+adError.code+adError.message);
                // The network fields still hold the values from the last successful load or show,
                // since only success refreshes them.
                AdReportManager.Companion.reportAdEvent(getReportType(),"1",adNetworkRitId,adId,preEcpm,String.valueOf(adNetworkPlatformId),System.currentTimeMillis(),scene,"onFullVideoLoadFail",String.valueOf(adError.code),adError.message);
                // State 0 lets the next preload start over, and clearing showWaiting means no
                // onAdLoaded arrives for this attempt.
                loadState = 0;
                showWaiting = false;
            }

            @Override
            public void onFullVideoAdLoad() {
                LogUtils.debug(TAG,"gromore\u5e94\u7528\u5185\u65b0\u63d2\u5c4f\u534a\u5c4f\u5e7f\u544a--> 3\u3001Gromore  \u65b0\u63d2\u5c4fonFullVideoAdLoad  ");
                // Saves the network id, price and platform here so that load and show reports
                // carry them.
                if (fullVideoAd != null) {
                    adNetworkRitId = fullVideoAd.getAdNetworkRitId();
                    preEcpm = fullVideoAd.getPreEcpm();
                    adNetworkPlatformId = fullVideoAd.getAdNetworkPlatformId();
                }
                AdReportManager.Companion.reportAdEvent(getReportType(),"0",adNetworkRitId,adId,preEcpm, String.valueOf(adNetworkPlatformId),System.currentTimeMillis(),scene,"","","");
                // State 2 and a new timestamp start the 50-minute cache window that preload and
                // show check.
                loadState = 2;
                loadSuccessTime = System.currentTimeMillis();
                // Only a show made while this load ran hears of it; the listener of an ad already
                // shown does not.
                if(listener != null && showWaiting) {
                    showWaiting = false;
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onFullVideoCached() {
                // Also marks the ad as loaded, so its age is counted from whichever of the two
                // callbacks comes last.
                loadState = 2;
                loadSuccessTime = System.currentTimeMillis();
                LogUtils.debug(TAG,"gromore\u5e94\u7528\u5185\u65b0\u63d2\u5c4f\u534a\u5c4f\u5e7f\u544a--> 3\u3001Gromore  \u65b0\u63d2\u5c4fonFullVideoCached  ");
            }
        });
    }

    /**
     * 加载广告资源
     * scene 广告标签
     */
    public void preload(Activity activity,String scene) {
        // When the GROMORE_LOAD_HALF flag is false, the state is set to 0 and nothing loads; the
        // stored scene and activity stay as they were.
        if(!ConfigHolder.getInstance().getBoolean("GROMORE_LOAD_HALF", true)){
            loadState = 0;
            LogUtils.debug(TAG,"\u534a\u5c4f  \u4e0d\u52a0\u8f7d\u5e7f\u544a load");
            return;
        }
        // Stored before the checks because configCallback, show and adListener all read these
        // later.
        this.scene = scene;
        activityRef = new WeakReference<>(activity);
        // These two timeouts use different limits, 50 and 1, in minutes (TimeUtils.isOverMinutes).
        // The larger one bounds how long a loaded ad stays usable. The smaller one lets a load
        // that seems stuck be restarted.
        boolean isOversped=TimeUtils.isOverMinutes(loadSuccessTime,50);  //是否超过最大缓存时长
        boolean isPreingOversped=TimeUtils.isOverMinutes(preloadTime,1);  //是否超过加载时长
        LogUtils.debug(TAG,"gromore\u5e94\u7528\u5185\u65b0\u63d2\u5c4f\u534a\u5c4f\u5e7f\u544a-> 1\u3001\u8fdb\u5165\u9884\u52a0\u8f7d  isLoadSuccess="+loadState+" isOversped="+isOversped+" activity="+activityRef.get()+" isPreingOversped="+isPreingOversped);
        // Example: state 2 loaded 30 minutes ago means no reload, but 55 minutes ago means a
        // reload. State 1 started 2 minutes ago restarts the load, while state 1 started 30
        // seconds ago does nothing.
        if (loadState == 0 || (loadSuccessTime>0&&isOversped) ||  (preloadTime>0&&isPreingOversped&&loadState==1)){
            // If the activity is already gone, nothing changes and loadState keeps its old value.
            if (activityRef.get()!=null) {
                // Set before loading so the one-minute stuck-load timeout counts from now.
                preloadTime = System.currentTimeMillis();
                loadState = 1;
                LogUtils.debug(TAG,"gromore\u5e94\u7528\u5185\u65b0\u63d2\u5c4f\u534a\u5c4f\u5e7f\u544a-> 2\u3001\u6267\u884c\u9884\u52a0\u8f7d\u53bb\u4e86="+loadState);
                // On the callback path, loadState stays at 1 until the SDK config arrives and
                // configCallback runs.
                if (GMMediationAdSdk.configLoadSuccess()) {
                    //配置已加载，可以直接加载广告
                    loadFullVideoAd();
                } else {
                    //配置未加载，注册回调等待加载完成
                    GMMediationAdSdk.registerConfigCallback(configCallback);
                }
            }
        }
    }

    /**
     * 展示广告
     */
    public void show(Activity activity, AdCallback callback,String scene) {
        // These overwrite the scene and activity that later reports and adListener's preload use.
        this.scene = scene;
        activityRef = new WeakReference<>(activity);
        boolean isOversped=TimeUtils.isOverMinutes(loadSuccessTime,50);  //是否超过最大缓存时长
        // The listener is replaced even when the show fails, so later load and close callbacks
        // reach this caller.
        listener = callback;
        // While a load is running, the caller gets onAdFailed at once instead of waiting. The load
        // keeps going, and onAdLoaded from the load callback goes to this new listener once the ad
        // arrives.
        showWaiting = loadState == 1;
        // Returning early leaves loadState at 1, so the running load is not disturbed.
        if (loadState == 1){ //加载中
            if(callback != null){
                callback.onAdFailed();
            }
            return;
        }
        // Needs all of these together: a loaded state, an age inside the cache limit, an ad object
        // that reports ready, and a live activity. If any one fails, the branch below reports code
        // "7" and calls onAdFailed.
        if (loadState == 2 && !isOversped && fullVideoAd!=null&&fullVideoAd.isReady()&&activityRef.get()!=null) {//加载成功了
            // Reset so that the first click on this shown ad reports code "4" again.
            clickReportPending = true;
            if(listener != null) {
                listener.onAdShow();
            }
            LogUtils.debug(TAG,"gromore\u5e94\u7528\u5185\u65b0\u63d2\u5c4f\u534a\u5c4f\u5e7f\u544a--> 4\u3001\u5c55\u793a\u5e7f\u544aLoadSuccess="+loadState+" isReady="+fullVideoAd.isReady()+" activity="+activityRef.get());
            // The listener is attached just before display, so every show event reaches
            // adListener.
            fullVideoAd.setFullVideoAdListener(adListener);
            fullVideoAd.showFullAd(activityRef.get());
        }else{
            LogUtils.debug(TAG,"gromore\u5e94\u7528\u5185\u65b0\u63d2\u5c4f\u534a\u5c4f\u5e7f\u544a--> 5\u3001\u5c55\u793a\u5e7f\u544a\u65f6\u5931\u8d25\u4e86\uff0c\u5e7f\u544a\u53ef\u80fd\u8d85\u65f645\u5206\u949f onError ");
            // Sends the state and age as the detail of the code "7" report.
            AdReportManager.Companion.reportAdEvent(getReportType(),"7",adNetworkRitId,adId,preEcpm,String.valueOf(adNetworkPlatformId),System.currentTimeMillis(),scene,"LoadSuccess="+loadState+" isOversped="+isOversped,"999995","showFail");
            if(listener != null) {
                listener.onAdFailed();
            }
        }
        // After any show call that gets past the loading check, the next preload always reloads,
        // including the one started from onFullVideoAdShow.
        loadState = 0;
    }

     /**
      * This constant is passed as the first argument of every report in this class.
      */
     private String getReportType() {
        return "1";
     }

    /**
     * One listener object is attached in show to each ad shown.
     */
    private final GMFullVideoAdListener adListener = new GMFullVideoAdListener() {

        @Override
        public void onFullVideoAdShow() {
            // Refreshes the network fields from the ad now being shown before reporting code "3".
            if (fullVideoAd != null) {
                adNetworkRitId = fullVideoAd.getAdNetworkRitId();
                preEcpm = fullVideoAd.getPreEcpm();
                adNetworkPlatformId = fullVideoAd.getAdNetworkPlatformId();
                HashMap<String,Object> logEvents =new HashMap<>();
                logEvents.put("adcode",adNetworkRitId);
                logEvents.put("ecpm",preEcpm);
                logEvents.put("adSource",adNetworkPlatformId);
                logEvents.put("adType","3");
                logEvents.put("adid",adId);
                logEvents.put("isAddCoin",false);
                AppReporter.getInstance().fetchEcpmId(logEvents);
                AdReportManager.Companion.reportAdEvent(getReportType(),"3",adNetworkRitId,adId,preEcpm, String.valueOf(adNetworkPlatformId),System.currentTimeMillis(),scene,"","","");
            }
            Log.d(TAG, "onFullVideoAdShow");
            // Starts the next load while this ad is on screen, which replaces fullVideoAd with a
            // new object.
            if (activityRef.get()!=null&&!activityRef.get().isFinishing()) {
                preload(activityRef.get(),scene);
            }
        }

        @Override
        public void onFullVideoAdClick() {
            Log.d(TAG, "onFullVideoAdClick");
            // Every click reports code "2".
            AdReportManager.Companion.reportAdEvent(getReportType(),"2",adNetworkRitId,adId,preEcpm, String.valueOf(adNetworkPlatformId),System.currentTimeMillis(),scene,"","","");
            // 首次点击额外上报一次
            if (clickReportPending) {
                AdReportManager.Companion.reportAdEvent(getReportType(),"4",adNetworkRitId,adId,preEcpm, String.valueOf(adNetworkPlatformId),System.currentTimeMillis(),scene,"","","");
                // Only a new load or a new show sets the flag back to true.
                clickReportPending = false;
            }
        }

        @Override
        public void onFullVideoAdClosed() {
            // Goes to the callback from the most recent show call.
            if(listener != null) {
                listener.onAdClosed();
            }
            Log.d(TAG, "onFullVideoAdClosed");
            AdReportManager.Companion.reportAdEvent(getReportType(),"5",adNetworkRitId,adId,preEcpm, String.valueOf(adNetworkPlatformId),System.currentTimeMillis(),scene,"","","");

        }

        @Override
        public void onFullVideoAdShowFail(AdError adError) {
            // The failure is reported and passed on; loadState is already 0 from show.
            AdReportManager.Companion.reportAdEvent(getReportType(),"7",adNetworkRitId,adId,preEcpm, String.valueOf(adNetworkPlatformId),System.currentTimeMillis(),scene,"onFullVideoAdShowFail",String.valueOf(adError.code),adError.message);
            if(listener != null) {
                listener.onAdFailed();
            }
        }

        @Override
        public void onVideoError() {
            // Resets the state so a later preload loads a new ad.
            loadState = 0;
            AdReportManager.Companion.reportAdEvent(getReportType(),"7",adNetworkRitId,adId,preEcpm, String.valueOf(adNetworkPlatformId),System.currentTimeMillis(),scene,"onVideoError","999999","onVideoError");
            Log.d(TAG, "onVideoError");
        }

        @Override
        public void onVideoComplete() {
            // Only logged; no report or listener call is made.
            Log.d(TAG, "onVideoComplete");
        }

        @Override
        public void onSkippedVideo() {
            // Skipping is only logged; it does not change state.
            Log.d(TAG, "onSkippedVideo");
        }


    };
}
