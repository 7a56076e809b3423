package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * A logged-in account as the server returns it. toKeepAnAccount comes with status 612: the
 * account the mobile is bound to, offered for binding.
 */
class UserBean : Serializable {
    var token: String? = null
    /**
     * Starts as an empty Consumer, so consumer is not null even when the reply lacks it.
     */
    var consumer = Consumer()
    /**
     * Null unless the reply has status 612, when it names the account the mobile is bound to.
     */
    var toKeepAnAccount: String? = null

    class Consumer : Serializable {
        var pk_id = 0L
        var mobile: String? = null
        var nickName: String? = null
        var headImgUrl: String? = null
        var wxOpenid: String? = null
        var isTemp = false
    }
}
