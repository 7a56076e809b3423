package com.seltalia.tanzhi.callback

import android.view.View

/**
 * The guide mask of the main screen: the tabs ask it to highlight a view (type 1 shows the mask,
 * any other type hides it), with a given size, or one view and then the next on the next touch.
 */
interface ActionCallback {
    fun showMask(view: View?, type: Int)

    fun showMaskChain(view: View?, nextView: View?, type: Int, size: Int)

    fun showMaskWithSize(view: View?, type: Int, size: Int)
}
