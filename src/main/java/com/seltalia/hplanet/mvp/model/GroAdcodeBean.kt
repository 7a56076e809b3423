package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The GroMore slot ids the server hands out; AdSlotConfig.saveAdConfig stores the non-empty ones.
 */
class GroAdcodeBean : Serializable {
    var gromoreAdcodes_main: MainCodes? = null
    var gromoreAdcodes_ordinary: OrdinaryCodes? = null
    var newnIterstitialHalfRate: HalfRate? = null

    class MainCodes : Serializable {
        /**
         * Codes default to empty strings, and saveAdConfig stores only non-empty codes, so a code
         * the server leaves out is not stored.
         */
        var groSplash = ""
        var groVideo = ""
        var groExpress = ""
    }

    class OrdinaryCodes : Serializable {
        var groNewInterstitial = ""
        var interstitial_new_key_halfhalf = ""
    }

    class HalfRate : Serializable {
        var half = 0
        var full = 0
    }
}
