package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * An app the tasks tab asks the user to download (a TO_DOWNLOADS row): status 0 to download, 1
 * reward to claim, 2 done, 3 installed but not used long enough (seconds); key names the task.
 */
class StationDrainageBean : Serializable {
    var status = 0
    var coin = 0
    /**
     * key and pkg default to empty strings, never null. seconds stays null unless sent, and
     * matters for status 3.
     */
    var key: String = ""
    var pkg: String = ""
    var seconds: Int? = null
    var title: String? = null
    var context: String? = null
    var buttonText: String? = null
    var coinText: String? = null
    var downloadUrl: String? = null
    var carrierType: String? = null
}
