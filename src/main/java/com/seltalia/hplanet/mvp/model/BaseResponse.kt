package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The server's reply envelope: status 200 is success; otherwise message says why.
 */
class BaseResponse<T> : Serializable {
    /**
     * data stays null when the reply carries no payload, so callers must check it before reading,
     * even when status is 200.
     */
    var status = 0
    var message: String = ""
    var data: T? = null
}
