package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The risk check's answer: msg is the hint to show a risk user, jump the main-screen tab tag it
 * leads to, isRiskUserCrash that the app may not go on.
 */
class RiskBean : Serializable {
    var isRiskUser = false
    var msg: String? = null
    var jump: String? = null
    /**
     * Kept apart from isRiskUser; nothing here ties the two flags together.
     */
    var isRiskUserCrash = false
}
