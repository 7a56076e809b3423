package com.seltalia.hplanet.ui.activitys

import android.view.View
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.tanzhi.AdCallback

/**
 * Watering: a rewarded video under the HOMEWATER carrier; its reward request carries the water
 * coins (0 leaves the amount to the server), and the screen says when they have arrived.
 */
class WaterActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_water

    override fun initViews() {
        // Preloading when the screen opens lets the first tap play a ready video. If that play
        // fails, showRewardedAd falls back to playing one with a loading dialog.
        AdManager.instance.preload(this)
        findViewById<View>(R.id.btn_water).setOnClickListener { water() }
    }

    private fun water() {
        showRewardedAd(CARRIER_TYPE, object : AdCallback() {
            override fun onAdReward() {
                // The toast comes only with the reward, so a video closed early shows nothing.
                showToast(getString(R.string.water_done))
            }
        })
    }

    companion object {
        private const val CARRIER_TYPE = "HOMEWATER"
    }
}
