package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * One withdrawal of the user: the amount, when it was asked for, and where it stands.
 */
class WithdrawRecordBean : Serializable {
    var cash = 0.0
    var time: String? = null
    /**
     * status is a string from the server, not a numeric code.
     */
    var status: String? = null
}
