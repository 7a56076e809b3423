package com.seltalia.hplanet.manager

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.FrameLayout
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.ad.express.ExpressAdCallback
import com.seltalia.hplanet.ad.express.InPiggyExpress
import com.seltalia.hplanet.ad.fullvideo2.HalfScreenAdManager
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.utils.ActivityHolder
import com.seltalia.tanzhi.AdCallback

/**
 * The piggy bank's ad, on the current screen, by the bank's type: "vedio" a reward video, "full" a
 * full-screen video (their managers ask for the reward when the ad closes), "screen" a half-screen
 * ad, "flow" the express ad in a dialog; for these two the reward is asked for when the ad closes.
 * The server decides the bank's coins.
 */
object PiggyBankTracker {

    fun showPiggyAd(carrierType: String, type: String, coin: Int) {
        // Does nothing when no screen is current.
        val activity = ActivityHolder.getCurrentActivity() ?: return
        // Types must match exactly, spelling included. Any other type shows nothing and claims
        // nothing.
        when (type) {
            "vedio" -> AdManager.instance.showAdByType(activity, carrierType, null, coin, null, 0)
            "full" -> AdManager.instance.showAdByType(activity, carrierType, null, coin, null, 1)
            "screen" -> {
                val halfScreen = HalfScreenAdManager.getInstance()
                // Preloaded first, so that the show below, or the retry once the ad loads, has an
                // ad to show.
                halfScreen.preload(activity, carrierType)
                halfScreen.show(activity, object : AdCallback() {
                    // A show made while the ad was still loading fails; it is shown once loaded.
                    override fun onAdLoaded() {
                        // This same callback is passed again, so closing the ad still claims the
                        // reward.
                        halfScreen.show(activity, this, carrierType)
                    }

                    override fun onAdClosed() {
                        claim(activity, carrierType)
                    }
                }, carrierType)
            }
            "flow" -> InPiggyExpress.instance.showAd(object : ExpressAdCallback {
                // A null layout shows nothing and claims nothing.
                override fun loadSuccess(layout: FrameLayout?) {
                    if (layout != null) {
                        showExpress(activity, layout, carrierType)
                    }
                }

                // A load that fails gives no reward.
                override fun loadFail() {}

                override fun renderSuccess(layout: FrameLayout?): Boolean = false
            }, carrierType, "")
        }
    }

    /**
     * Shows the express ad in a dialog and claims the reward however the dialog is dismissed.
     */
    private fun showExpress(activity: Activity, layout: FrameLayout, carrierType: String) {
        (layout.parent as? ViewGroup)?.removeView(layout)
        // The layout was removed from any earlier parent just above this line. A view that still
        // has a parent cannot be added again, so setContentView would throw.
        val dialog = Dialog(activity)
        dialog.setContentView(layout)
        dialog.setCanceledOnTouchOutside(true)
        // Every way of dismissing the dialog ends here, so the reward is claimed once per dialog.
        dialog.setOnDismissListener {
            InPiggyExpress.instance.onAdClosed()
            claim(activity, carrierType)
        }
        dialog.show()
    }

    private fun claim(activity: Activity, carrierType: String) {
        val map = HashMap<String, Any>()
        // Only the carrier type is sent. The coin given to showPiggyAd is not part of the claim.
        map["carrierType"] = carrierType
        AppReporter.getInstance().fetchCoin(activity, map)
    }
}
