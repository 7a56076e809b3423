/*
 * Ties a header background's visibility to how far a NestedScrollView has scrolled, showing it
 * with an animation once scrolling passes the header's measured height.
 */
package com.seltalia.hplanet.utils

import android.view.View

import androidx.core.widget.NestedScrollView

class ScrollHeaderUtils {
    companion object {
        // 滚动超过头部高度时显示头部背景，否则隐藏
        fun setupHeaderScroll(view: NestedScrollView?, headBg: View) {
            view?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (scrollY > headBg.measuredHeight) {
                    // The visibility check plays the show animation only when the header goes from
                    // hidden to visible, not on every scroll event; e.g. with a 200 px header,
                    // scrollY 201 shows it and 200 hides it.
                    if (headBg.visibility != View.VISIBLE) {
                        headBg.visibility = View.VISIBLE
                        // 显示动画
                        AnimationUtils.playAnimation(headBg, AnimationUtils.AnimationState.STATE_SHOW, scrollY)
                    }
                } else {
                    // 隐藏头部背景
                    if (headBg.visibility != View.GONE) {
                        headBg.visibility = View.GONE
                    }
                }
            })
        }

    }
}
