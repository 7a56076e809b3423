/*
 * Picks between a rewarded video ad and a full-screen video ad and routes preload and show calls
 * to the matching manager. The kind chosen is kept in the companion's adType, which each loader
 * sets just before it preloads, so showAd shows whatever kind was preloaded last. Preload must
 * therefore run before showAd for the two to agree. The public flags wallVideo and wallFull steer
 * preload away from the kind whose flag is true. When both are true, NoPreAdManager refuses to
 * show anything.
 */
package com.seltalia.hplanet.ad

import android.app.Activity
import com.seltalia.hplanet.ad.fullvideo.GromoreFullVideoManager
import com.seltalia.hplanet.ad.reward.GromoreRewardVideo
import com.seltalia.hplanet.manager.AdSlotConfig
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.common.utils.ProbabilityUtils

class AdManager {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdManager() }

        // 0:激励视频  1：全屏
        private var adType = 0
        /**
         * Within this class only loadVideo (0) and loadFullScreen (1) call this, so adType records
         * the kind last preloaded.
         */
        fun setAdType(type: Int) {
            adType = type
        }

        var wallVideo = false
        var wallFull = false

    }

    private val TAG = AdManager::class.java.simpleName

    fun getAdType(): Int {
        return adType
    }

    /**
     * True only when both flags are true; a single flag never blocks.
     */
    fun getShowAdWallStatus(): Boolean {
        LogUtils.d(TAG, "getShowAdWallStatus  wallFull=${wallFull}   wallVideo=${wallVideo}")
        return wallFull && wallVideo
    }


    /**
     * adType is set before the preload starts, so a showAd issued at any point afterwards picks
     * the rewarded video manager.
     */
    private fun loadVideo(act: Activity) {
        setAdType(0)
        GromoreRewardVideo.getInstance().preload(act)
    }

    private fun loadFullScreen(act: Activity) {
        setAdType(1)
        GromoreFullVideoManager.getInstance().preload(act)
    }

    private fun showVideo(
        act: Activity, callback: AdCallback?, carrierType: String,
        coinAmount: Int,
        extraId: String?,
        alertMessage: String?
    ) {
        GromoreRewardVideo.getInstance().showRewardAd(
            act,
            callback,
            carrierType,
            coinAmount,
            extraId,
            alertMessage
        )
    }


    private fun showFullScreen(
        act: Activity, callback: AdCallback?, carrierType: String,
        coinAmount: Int,
        extraId: String?,
        alertMessage: String?
    ) {
        GromoreFullVideoManager.getInstance().show(
            act,
            callback,
            carrierType,
            coinAmount,
            extraId,
            alertMessage
        )
    }

    fun preload(activity: Activity) {
        // Passing the rate check favours the rewarded video unless wallVideo is true. For example,
        // a pass with wallVideo=true calls loadFullScreen and leaves adType at 1.
        if (ProbabilityUtils.checkProbability(AdSlotConfig.videoRateInVideoAndFull)) {
            if (wallVideo) {
                loadFullScreen(activity)
            } else {
                loadVideo(activity)
            }

            LogUtils.d(
                TAG,
                "预加载激励视频的概率为：${AdSlotConfig.videoRateInVideoAndFull}  当前为：激励视频  wallVideo=${wallVideo}"
            )

        } else {
            // On a failed check full screen is the default, but wallFull=true switches to the
            // rewarded video and sets adType to 0.
            if (wallFull) {
                loadVideo(activity)
            } else {
                loadFullScreen(activity)
            }

            LogUtils.d(
                TAG,
                "预加载激励视频的概率为：${AdSlotConfig.videoRateInVideoAndFull}  当前为：全屏 wallFull=${wallFull}"
            )

        }
    }

    /**
     * Only type 0 loads the rewarded video; any other value, such as 2 or -1, loads full screen.
     */
    fun preloadByType(activity: Activity, type: Int) {
        if (type == 0) {
            loadVideo(activity)
            LogUtils.d(
                TAG,
                "预加载激励视频的概率为：${AdSlotConfig.videoRateInVideoAndFull}  当前为：激励视频"
            )
        } else {
            //全屏
            loadFullScreen(activity)
            LogUtils.d(
                TAG,
                "预加载激励视频的概率为：${AdSlotConfig.videoRateInVideoAndFull}  当前为：全屏"
            )
        }
    }

    fun showAd(
        activity: Activity, carrierType: String, callback: AdCallback?,
        coinAmount: Int,
        extraId: String
    ) {
        // Dispatches on the adType left by the last preload. With no preload yet, the default 0
        // selects the rewarded video. alertMessage is always passed as null here.
        if (getAdType() == 0) {
            showVideo(activity, callback, carrierType, coinAmount, extraId, null)
            LogUtils.d(
                TAG,
                "展示广告类型：${getAdType()}  当前为：激励视频"
            )

        } else {
            showFullScreen(activity, callback, carrierType, coinAmount, extraId, null)
            LogUtils.d(
                TAG,
                "展示广告类型：${getAdType()}  当前为：全屏"
            )
        }
    }

    /**
     * The adType parameter shadows the companion field. The choice comes from the caller, not from
     * what was preloaded, and the stored adType is left unchanged. extraId is always passed empty.
     */
    fun showAdByType(
        activity: Activity, carrierType: String, callback: AdCallback?,
        coinAmount: Int, alertMessage: String?, adType: Int
    ) {
        if (adType == 0) {
            showVideo(activity, callback, carrierType, coinAmount, "", alertMessage)
            LogUtils.d(
                TAG,
                "展示广告类型：${adType}  当前为：激励视频"
            )
        } else {
            //全屏
            showFullScreen(activity, callback, carrierType, coinAmount, "", alertMessage)
            LogUtils.d(
                TAG,
                "展示广告类型：${adType}  当前为：全屏"
            )
        }
    }


    /**
     * Full screen is loaded second, so adType ends at 1 and a later showAd shows the full-screen
     * ad.
     */
    fun preloadBoth(activity: Activity) {
        loadVideo(activity)
        loadFullScreen(activity)
    }


}
