package com.seltalia.tanzhi

/**
 * What an ad tells the screen that asked for it: loaded, shown, clicked, failed, closed, and the
 * reward result when it closes. Every event does nothing unless overridden; a reward result of
 * true also reaches onAdReward.
 */
open class AdCallback {
    open fun onAdLoaded() {}

    open fun onAdShow() {}

    open fun onAdClick() {}

    open fun onAdFailed() {}

    open fun onAdClosed() {}

    /**
     * An override that skips super stops onAdReward from being called.
     */
    open fun onRewardResult(result: Boolean) {
        if (result) {
            onAdReward()
        }
    }

    open fun onAdReward() {}
}
