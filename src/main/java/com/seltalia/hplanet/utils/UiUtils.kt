package com.seltalia.hplanet.utils

import android.view.View
import android.view.ViewGroup

/**
 * Adding a view that still has a parent throws, so callers detach it here first.
 */
object UiUtils {
    /** Takes the view out of its parent, if it has one, so it can be added elsewhere. */
    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
