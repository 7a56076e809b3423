package lib.base.common.utils.click

import android.os.SystemClock
import android.view.View

/**
 * Guards against repeated taps: a key (a view id or any number) is "fast" when it was last let
 * through less than MIN_INTERVAL ms ago.
 */
object ClickUtils {
    private const val MIN_INTERVAL = 500L
    private val lastTimes = HashMap<Int?, Long>()

    @JvmStatic
    fun isFastClick(key: Int?): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastTimes[key]
        if (last != null && now - last < MIN_INTERVAL) {
            return true
        }
        lastTimes[key] = now
        return false
    }

    @JvmStatic
    fun isFastClick(view: View?): Boolean = isFastClick(view?.id)
}
