/*
 * Serializable item list with a surplus count that defaults to zero.
 */
package com.seltalia.hplanet.mvp.model

import java.io.Serializable

class WelfareBean : Serializable {
    var list: List<WelfareItemBean>? = null
    var surplus = 0
}
