package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The try-play (CPD) grid's settings: whether it shows, how many tasks at most, how many of each
 * kind (sh: Coral, syd: the SYD feed) are left today, and each kind's seconds and coins.
 */
class MyCpdBean : Serializable {
    var show = false
    var showMax = 0
    var sur_sh = 0
    var sur_syd = 0
    var params_sh: OtherParams? = null
    var params_syd: OtherParams? = null
}
