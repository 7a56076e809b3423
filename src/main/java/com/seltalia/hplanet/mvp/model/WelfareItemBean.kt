/*
 * Mutable serializable item; cash is text here, while complete and max default to zero rather than
 * null.
 */
package com.seltalia.hplanet.mvp.model

import java.io.Serializable

class WelfareItemBean : Serializable {
    var buttonText: String? = null
    var cash: String? = null
    var complete = 0
    var failTips: String? = null
    var max = 0
    var title: String? = null
    var titleBottom: String? = null
    var toType: String? = null
}
