package com.seltalia.hplanet.utils

import android.view.View

/**
 * Small view animations. STATE_SHOW slides the view in from above, by at most the given distance
 * (its own height at most), while it fades in.
 */
object AnimationUtils {
    private const val DURATION_MILLIS = 200L

    enum class AnimationState {
        STATE_SHOW
    }

    fun playAnimation(view: View, state: AnimationState, distance: Int) {
        when (state) {
            AnimationState.STATE_SHOW -> {
                // A running animation is cancelled first, so it does not move the view after the
                // reset.
                view.animate().cancel()
                // Before the first measure measuredHeight is 0, so the view starts in place and
                // only fades in.
                view.translationY = -minOf(distance, view.measuredHeight).toFloat()
                view.alpha = 0f
                view.animate().translationY(0f).alpha(1f).setDuration(DURATION_MILLIS).start()
            }
        }
    }
}
