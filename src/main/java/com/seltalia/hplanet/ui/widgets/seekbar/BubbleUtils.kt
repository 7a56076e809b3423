package com.seltalia.hplanet.ui.widgets.seekbar

import android.content.res.Resources
import android.util.TypedValue

/**
 * This uses the system display metrics and drops the fraction, e.g. 10 dp at density 2.75 is 27
 * px.
 */
object BubbleUtils {
    /** Density-independent pixels to pixels on this device's screen. */
    @JvmStatic
    fun dp2px(dp: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics
    ).toInt()
}
