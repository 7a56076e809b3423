package com.seltalia.hplanet.utils

import com.seltalia.hplanet.WenshuApplication
import java.util.UUID

/**
 * The install's device UUID: made once, then kept in shared preferences.
 */
class DeviceIdHelper {
    fun getDeviceUuid(): UUID {
        val prefs = WenshuApplication.getContext().getSharedPreferences("device_id", 0)
        // Once saved, the same UUID comes back on every call until the app's data is cleared.
        val saved = prefs.getString("uuid", null)
        if (saved != null) {
            return UUID.fromString(saved)
        }
        val uuid = UUID.randomUUID()
        // apply() writes in the background; the UUID is returned without waiting for the write.
        prefs.edit().putString("uuid", uuid.toString()).apply()
        return uuid
    }
}
