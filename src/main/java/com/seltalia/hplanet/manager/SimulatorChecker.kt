/*
 * Reports whether the device looks like an emulator by matching its build fingerprint, model,
 * hardware, product and manufacturer against known emulator values; any single match counts.
 */
package com.seltalia.hplanet.manager

import android.os.Build

object SimulatorChecker {

    /**
     * Whether the build properties are those of an emulator image.
     */
    fun isSimulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("vbox") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            Build.PRODUCT.startsWith("sdk") || Build.MANUFACTURER.contains("Genymotion")
    }
}
