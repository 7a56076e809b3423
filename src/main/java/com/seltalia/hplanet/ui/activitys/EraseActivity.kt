package com.seltalia.hplanet.ui.activitys

import android.view.View
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.tanzhi.AdCallback

/**
 * The scratch card: watching a rewarded video under the CHALLENGE_CARD carrier scratches the
 * cover off; the reward request after it credits the card's coins.
 */
class EraseActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_erase

    override fun initViews() {
        AdManager.instance.preload(this)
        findViewById<View>(R.id.v_card_cover).setOnClickListener { erase() }
    }

    private fun erase() {
        showRewardedAd(CARRIER_TYPE, object : AdCallback() {
            override fun onAdReward() {
                findViewById<View>(R.id.v_card_cover).visibility = View.GONE
                showToast(getString(R.string.card_done))
            }
        })
    }

    companion object {
        private const val CARRIER_TYPE = "CHALLENGE_CARD"
    }
}
