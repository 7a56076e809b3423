/*
 * Mutable serializable balances, rule text and nullable item list; numbers default to zero.
 */
package com.seltalia.hplanet.mvp.model

import java.io.Serializable

class WithdrawBean : Serializable {
    var cash = 0.0
    var coin = 0
    var coinRate = 0
    var list: List<WithdrawItemBean>? = null
    var ruleText: String? = null
    var surplus = 0
}
