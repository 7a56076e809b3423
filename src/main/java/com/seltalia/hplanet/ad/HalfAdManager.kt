/*
 * Decides by a probability check whether a half-screen ad should be prepared for the withdraw
 * page, and shows it later only if it was prepared. showHalfScreen sets the companion adType to 1
 * and preloads with carrier "CARRIER_WITH_CASH" when the check passes. showHalfScreenForWithdraw
 * acts only while adType is 1. reset puts it back to 0. This adType is separate from AdManager's.
 */
package com.seltalia.hplanet.ad

import android.app.Activity
import com.seltalia.hplanet.ad.fullvideo2.HalfScreenAdManager
import com.seltalia.hplanet.manager.AdSlotConfig
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.common.utils.ProbabilityUtils

class HalfAdManager {
    private val TAG = HalfAdManager::class.java.simpleName
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HalfAdManager() }

        // 0:默认  1：半屏
        private var adType = 0

    }

    /**按插屏概率决定是否预加载新插屏半屏 */
    fun showHalfScreen(activity: Activity): Boolean {
        // A failed check returns false but does not reset adType, so an earlier pass still counts.
        if (ProbabilityUtils.checkProbability(AdSlotConfig.cashOutInsertRate)) {
            adType = 1
            HalfScreenAdManager.getInstance().preload(activity, "CARRIER_WITH_CASH")
            LogUtils.d(
                TAG,
                "展示插屏的概率为：${AdSlotConfig.cashOutInsertRate}"
            )
            return true
        } else {
            return false
        }
    }

    /**恢复成默认状态：默认插屏 */
    fun reset(){
        // Nothing else here clears adType. Until this runs, each showHalfScreenForWithdraw call
        // shows again.
        adType = 0
    }

    /**提现页面业务逻辑下，展示新插屏半屏 */
    fun showHalfScreenForWithdraw(activity: Activity, carrierType: String, callback: AdCallback?){
        // With adType 0 the call does nothing, and the callback is never invoked.
        if (adType == 1) {
            //半屏
            HalfScreenAdManager.getInstance().show(activity, callback, carrierType)
            LogUtils.d(TAG,"提现页展示新插屏半屏")
        }
    }


}
