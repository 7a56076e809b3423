package com.seltalia.hplanet.utils

import com.seltalia.hplanet.WenshuApplication
import java.util.UUID

/**
 * This install's device id: a random UUID made on first use and kept in shared preferences.
 */
class DeviceIdHelper {

    fun getDeviceUuid(): String {
        val prefs = WenshuApplication.getContext().getSharedPreferences("device_id", 0)
        var uuid = prefs.getString("uuid", null)
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            prefs.edit().putString("uuid", uuid).apply()
        }
        return uuid
    }
}
