package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * One line of the user's coin record: what the coins were for, how many, and when.
 */
class CoinRecordBean : Serializable {
    var title: String? = null
    var coin = 0
    /**
     * time is kept as the server's string, and nothing here parses it.
     */
    var time: String? = null
}
