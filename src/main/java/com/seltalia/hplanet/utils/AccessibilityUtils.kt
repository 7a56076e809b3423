package com.seltalia.hplanet.utils

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.seltalia.hplanet.WenshuApplication

object AccessibilityUtils {

    /**
     * Whether any accessibility service is on, as an auto-clicker needs one.
     */
    @JvmStatic
    fun isAccessibilityEnabled(): Boolean {
        val manager = WenshuApplication.getContext()
            .getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // True when any accessibility service is on, whichever it is.
        return manager.isEnabled
    }
}
