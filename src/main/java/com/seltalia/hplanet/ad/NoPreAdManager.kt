/*
 * Loads and shows an ad on demand, with no preloaded ad, while a loading dialog covers the wait.
 * The method first refuses when AdManager reports both flags set. It then shows the dialog and
 * starts a load through the controller chosen by AdManager's adType. The caller's callback is
 * wrapped so that every ad event first hides the dialog and then passes the event on.
 */
package com.seltalia.hplanet.ad

import android.app.Activity
import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.ad.fullvideo.FullVideoAdController
import com.seltalia.hplanet.ad.reward.GromoreRewardVideo2
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.hplanet.utils.ActivityHolder
import com.seltalia.tanzhi.AdCallback

/**
 * <p>
 *     APP无预加载广告逻辑
 * </p>
 */
object NoPreAdManager {
    private val TAG = NoPreAdManager::class.java.simpleName


    /**
     * <p>
     *     显示加载框并展示广告，广告回调时关闭加载框
     * </p>
     * @param callback 结果回调监听
     */
    fun showAdWithLoading(activity: Activity, carrierType:String,coinAmount:Int,extraId:String, callback: AdCallback?){
        // Both flags set means no load starts; the user gets a toast, and the callback receives no
        // event at all.
        if(AdManager.instance.getShowAdWallStatus()){
            ToastUtils.show("活动太火爆了，请稍候再试~~")
            return
        }

        // The dialog goes on whatever Activity is current, which may differ from the activity
        // argument. A non-BaseActivity gets no dialog.
        if (ActivityHolder.getCurrentActivity() is BaseActivity) {
            (ActivityHolder.getCurrentActivity() as BaseActivity).showLoading("")
        }

        var hideCallback = HideLoadingCallback(callback)
        // AdManager only sets adType to 0 or 1. Any other value matches no branch, so no load
        // starts.
        when (AdManager.instance.getAdType()) {
            0 -> {
                GromoreRewardVideo2.getInstance().load(
                        activity,
                        hideCallback,
                        carrierType,
                        coinAmount,
                        extraId,
                        null
                    )

            }
            1 -> {
                FullVideoAdController.getInstance().load(
                    activity,
                    hideCallback,
                    carrierType,
                    coinAmount,
                    extraId,
                    null
                )
            }
        }
    }

    /**
     * This wrapper hides the loading dialog on the current Activity before forwarding each event:
     * shown, clicked, failed, closed and the reward result.
     */
    private class HideLoadingCallback( private val callback: AdCallback? ) : AdCallback() {

        override fun onAdShow() {
            // Hiding targets the Activity current when the event fires, not the one that showed
            // the dialog.
            if (ActivityHolder.getCurrentActivity() is BaseActivity) {
                (ActivityHolder.getCurrentActivity() as BaseActivity).hideLoading()
            }

            // With a null callback, events are consumed after hiding the dialog.
            callback?.onAdShow()
        }

        override fun onAdClick() {
            if (ActivityHolder.getCurrentActivity() is BaseActivity) {
                (ActivityHolder.getCurrentActivity() as BaseActivity).hideLoading()
            }
            callback?.onAdClick()
        }

        override fun onAdClosed() {
            if (ActivityHolder.getCurrentActivity() is BaseActivity) {
                (ActivityHolder.getCurrentActivity() as BaseActivity).hideLoading()
            }
            callback?.onAdClosed()
        }

        override fun onAdFailed() {
            if (ActivityHolder.getCurrentActivity() is BaseActivity) {
                (ActivityHolder.getCurrentActivity() as BaseActivity).hideLoading()
            }
            callback?.onAdFailed()
        }

        /**
         * A reward result also hides the dialog, so whichever event arrives first clears it.
         */
        override fun onRewardResult(result: Boolean) {
            if (ActivityHolder.getCurrentActivity() is BaseActivity) {
                (ActivityHolder.getCurrentActivity() as BaseActivity).hideLoading()
            }
            callback?.onRewardResult(result)
        }

    }


}
