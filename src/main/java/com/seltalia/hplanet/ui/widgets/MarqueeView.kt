package com.seltalia.hplanet.ui.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.ViewFlipper

/**
 * One line at a time from a list, each sliding up after the one before (every 3 s while flipping).
 */
class MarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    init {
        flipInterval = 3000
        // The animations are fades; each line fades in as the last fades out.
        inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
        outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
    }

    /** Shows these lines from the first one on and starts flipping when there are several. */
    fun startWithList(items: List<String>) {
        // Stopping and clearing first makes a new list replace the old one and restart at its
        // first line.
        stopFlipping()
        removeAllViews()
        for (item in items) {
            val line = TextView(context)
            line.text = item
            line.setSingleLine()
            line.ellipsize = TextUtils.TruncateAt.END
            line.gravity = Gravity.CENTER_VERTICAL
            // Opaque white (ARGB).
            line.setTextColor(0xFFFFFFFF.toInt())
            addView(line)
        }
        // A single line stays still. An empty list leaves the view blank.
        if (items.size > 1) {
            startFlipping()
        }
    }
}
