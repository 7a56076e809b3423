package com.seltalia.hplanet.ui.widgets.wheelsruf.listener

import android.animation.ValueAnimator
import android.widget.ImageView

/**
 * What the wheel tells its screen: each frame of a spin, a tap on the go button (the screen decides
 * whether to spin), and the sector (1-based) with its text where a spin stopped.
 */
interface RotateListener {
    /**
     * Called on every animation frame, after the pan has turned to that frame's angle.
     */
    fun rotating(valueAnimator: ValueAnimator)
    fun rotateBefore(goImg: ImageView)
    /**
     * position is the one given to startRotate; des is "" when that sector has no text.
     */
    fun rotateEnd(position: Int, des: String)
}
