package com.seltalia.tanzhi.callback

import android.view.View

/**
 * Guide-mask requests from the tabs to the main screen: type 1 shows the mask around the view
 * (size is the highlight's extent), any other type hides it; a chain moves on to nextView at the
 * next touch.
 */
interface ActionCallback {
    /**
     * View may be null here, as may both views of a chain, so implementations must handle null.
     */
    fun showMask(view: View?, type: Int)

    fun showMaskChain(view: View?, nextView: View?, type: Int, size: Int)

    fun showMaskWithSize(view: View?, type: Int, size: Int)
}
