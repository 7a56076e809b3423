package com.seltalia.hplanet.utils

import android.util.Log

/**
 * The app's log helper; its callers use several names for a debug line, all written the same way.
 */
object LogUtils {
    private const val DEFAULT_TAG = "hplanet"

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        // A null tag falls back to "hplanet", and a null message logs as "null".
        Log.d(tag ?: DEFAULT_TAG, msg ?: "null")
    }

    @JvmStatic
    fun d(msg: String?) = d(DEFAULT_TAG, msg)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun logDebug(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun log(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun log(msg: String?) = d(DEFAULT_TAG, msg)

    @JvmStatic
    fun error(tag: String?, msg: String?) {
        Log.e(tag ?: DEFAULT_TAG, msg ?: "null")
    }

    @JvmStatic
    fun error(msg: Any?) = error(DEFAULT_TAG, msg.toString())

    @JvmStatic
    fun e(msg: Any?) = error(DEFAULT_TAG, msg.toString())
}
