package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The piggy bank (lucky bag): shown or not, the seconds until it opens, the ad it plays (screen,
 * vedio, flow, full), the taps it takes and the coins it holds.
 */
class PiggyBankBean : Serializable {
    /**
     * A nullable Boolean, so a reply without it gives null, not false.
     */
    var show: Boolean? = null
    var loadingSeconds = 0L
    var type: String = ""
    var clickCount = 0
    var coin = 0
}
