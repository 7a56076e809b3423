package com.seltalia.hplanet.utils

import android.content.Context

/**
 * The screen's size, from the display metrics of the context it is made for.
 */
class ScreenUtils private constructor(private val context: Context) {

    /**
     * Width in pixels for the current orientation.
     */
    fun getScreenWidth(): Int = context.resources.displayMetrics.widthPixels

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ScreenUtils = ScreenUtils(context.applicationContext)
    }
}
