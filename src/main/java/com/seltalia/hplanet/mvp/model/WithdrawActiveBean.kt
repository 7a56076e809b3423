/*
 * Immutable serializable value; constructing it with no arguments gives show false, null texts and
 * zero numbers.
 */
package com.seltalia.hplanet.mvp.model

import java.io.Serializable

data class WithdrawActiveBean(val show: Boolean = false, val minTitle: String? = null, val complete: Double = 0.00, val max: Int = 0, val bottonText:String? = null):Serializable{

}
