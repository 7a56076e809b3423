package com.seltalia.hplanet.utils

/**
 * Checks of how long ago a time stamp (milliseconds, as System.currentTimeMillis gives) was; a
 * stamp of 0 is always long ago. Also a countdown's milliseconds as clock text.
 */
object TimeUtils {
    /**
     * Strict comparison: exactly the limit ago is not yet over. The Long multiplication keeps
     * large minute counts from overflowing Int.
     */
    @JvmStatic
    fun isOverMinutes(time: Long, minutes: Int): Boolean =
        System.currentTimeMillis() - time > minutes * 60_000L

    @JvmStatic
    fun isOverSeconds(time: Long, seconds: Int): Boolean =
        System.currentTimeMillis() - time > seconds * 1000L

    /** Milliseconds as "mm:ss", or "HH:mm:ss" from an hour on. */
    @JvmStatic
    fun formatTime(millis: Int): String {
        // Negative input shows as 00:00. For example, 3,725,000 ms is 3725 s, which is 1 h, 2 min,
        // 5 s, so "01:02:05".
        val seconds = maxOf(millis, 0) / 1000
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return if (hours > 0) String.format("%02d:%02d:%02d", hours, minutes, seconds % 60)
        else String.format("%02d:%02d", minutes, seconds % 60)
    }
}
