package lib.base.common.utils.click

/**
 * Drops repeated taps: a tap on the same id within a second of the last one counts as too fast.
 */
object ClickUtils {
    private const val MIN_DELAY_MILLIS = 1000L
    private var lastId: Int? = null
    private var lastTime = 0L

    @JvmStatic
    fun isFastClick(id: Int?): Boolean {
        val now = System.currentTimeMillis()
        // A different id is never fast and restarts the window. A null id matches only a previous
        // null.
        val fast = id == lastId && now - lastTime < MIN_DELAY_MILLIS
        lastId = id
        // Updated even for a dropped tap, so tapping faster than once a second keeps being
        // dropped.
        lastTime = now
        return fast
    }
}
