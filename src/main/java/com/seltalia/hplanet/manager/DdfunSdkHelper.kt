/*
 * Wraps the Ddfun SDK: init passes a fixed string argument and disables section 0, and launch
 * forwards the user id and OAID unchanged.
 */
package com.seltalia.hplanet.manager

import android.app.Activity
import android.app.Application
import com.ddfun.sdk.DdfunSdkManager

object DdfunSdkHelper {
    fun init(application: Application) {
        DdfunSdkManager.init(application, "178")
        DdfunSdkManager.disableSection(0)
    }

    fun launch(activity: Activity, userId: String, oaid: String) {
        DdfunSdkManager.launch(activity, userId, oaid)
    }
}
