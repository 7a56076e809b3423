package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The cash-out challenge: complete is the number of valid friends the user has invited.
 */
data class CashoutChallengeBean(val complete: Int = 0) : Serializable
