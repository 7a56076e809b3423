/*
 * Mutable serializable item record where cash, coin, frequency and taskRewardCoin default to zero,
 * but max, complete and status are nullable, so a missing value reads as null instead of zero.
 */
package com.seltalia.hplanet.mvp.model

import java.io.Serializable

class WithdrawItemBean : Serializable{
    var type: String? = null
    var cash = 0.0
    var coin = 0
    var frequency = 0
    var max : Int? = null
    var failTips: String? = null
    var bottomText: String? = null
    var taskRewardCoin: Int = 0
    var tipText: String? = null
    var topText: String? = null
    var unitId: String? = null
    var carrierType: String? = null
    var complete: Int? = null
    var status: Boolean? = null
    var needDo: String? = null
    var otherParams: OtherParams? = null
}
