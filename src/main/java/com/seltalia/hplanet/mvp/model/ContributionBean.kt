package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * Today's dividend from invited friends: coin to claim, status 0 claimed today / 1 claimable, the
 * two cash-out thresholds (need friends for cash), and the friends it comes from.
 */
data class ContributionBean(
    val coin: Int? = null,
    val status: Int? = null,
    val need1: Int? = null,
    val cash1: String? = null,
    val need2: Int? = null,
    val cash2: String? = null,
    val list: List<Friend>? = null
) : Serializable {

    /** One invited friend and the coins they bring today. */
    data class Friend(val nickName: String? = null, val coin: Int = 0) : Serializable
}
