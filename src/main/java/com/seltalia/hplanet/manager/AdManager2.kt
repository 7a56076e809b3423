package com.seltalia.hplanet.manager

import android.app.Application
import com.bytedance.msdk.api.v2.GMMediationAdSdk

/**
 * Starts the GroMore ad SDK with the app id AdSlotConfig holds; appId is the id it was started with.
 */
object AdManager2 {
    /**
     * Empty until init has run.
     */
    var appId: String = ""
        private set

    fun init(application: Application) {
        appId = AdSlotConfig.getTtAdAppId()
        GMMediationAdSdk.initialize(application, appId)
    }
}
