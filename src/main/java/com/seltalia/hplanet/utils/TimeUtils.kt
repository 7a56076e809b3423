package com.seltalia.hplanet.utils

/**
 * Checks of how long ago a time stamp (milliseconds, as System.currentTimeMillis gives) was; a
 * stamp of 0 is always long ago.
 */
object TimeUtils {
    @JvmStatic
    fun isOverMinutes(time: Long, minutes: Int): Boolean =
        System.currentTimeMillis() - time > minutes * 60_000L

    @JvmStatic
    fun isOverSeconds(time: Long, seconds: Int): Boolean =
        System.currentTimeMillis() - time > seconds * 1000L
}
