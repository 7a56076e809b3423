package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The try-play (CPD) tasks a screen may offer: whether to show them, how many at most, how many
 * SH and SYD tries are left today, and the seconds and coins of each kind.
 */
class MyCpdBean : Serializable {
    var show = false
    var showMax = 0
    var sur_sh = 0
    var sur_syd = 0
    /**
     * Null when the server leaves out that kind's settings, so check it before reading seconds or
     * coins.
     */
    var params_sh: Params? = null
    var params_syd: Params? = null

    class Params : Serializable {
        var needSeconds = 0
        var coin = 0
    }
}
