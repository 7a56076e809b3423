package com.seltalia.hplanet.manager

import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.device.DeviceInfo

/**
 * The parameters of the SYD try-play feed request: the device's common ones, and the network's
 * outside IP the feed chooses its apps by.
 */
object RequestParams {

    @JvmStatic
    fun getBaseParams(): Map<String, Any> {
        val deviceInfo = DeviceInfo.getInstance()
        val params = HashMap<String, Any>()
        params["os"] = "android"
        params["osVersion"] = deviceInfo.getOsVersion()
        params["brand"] = deviceInfo.getBrand()
        params["model"] = deviceInfo.getModel()
        params["androidId"] = deviceInfo.getAndroidId()
        params["oaid"] = WenshuApplication.oaid
        params["appVersion"] = deviceInfo.getVersionName()
        return params
    }

    @JvmStatic
    fun getSydParams(ip: String): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["ip"] = ip
        return params
    }
}
