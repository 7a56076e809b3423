package com.seltalia.hplanet.manager

import com.seltalia.hplanet.utils.DeviceIdHelper

/**
 * The device id sent as "shumeiId": the install's id from DeviceIdHelper.
 */
class DeviceIdManager private constructor() {
    val deviceId: String
        get() = DeviceIdHelper().getDeviceUuid()

    companion object {
        private val instance = DeviceIdManager()

        @JvmStatic
        fun getInstance(): DeviceIdManager = instance
    }
}
