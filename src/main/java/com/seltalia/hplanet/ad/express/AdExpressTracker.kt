package com.seltalia.hplanet.ad.express

/**
 * The express (feed) ad between screens: the carrier type a screen records before it opens the
 * reward screen, whose express ad is shown for it, and the preload of the express ad.
 */
object AdExpressTracker {
    /**
     * Empty until a screen sets it; nothing here clears it afterward.
     */
    var carrierType: String = ""

    fun loadExpress(carrierType: String) {
        InPiggyExpress.instance.preload(carrierType)
    }
}
