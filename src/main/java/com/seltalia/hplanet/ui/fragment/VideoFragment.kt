package com.seltalia.hplanet.ui.fragment

import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.fragment.base.BaseFragment
import com.seltalia.tanzhi.callback.ActionCallback

/**
 * The money tab's page. It holds the main screen's guide mask (popupHelper) and whether the
 * guide may show; once it may not, a mask still up is taken down.
 */
class VideoFragment : BaseFragment() {
    private var popupHelper: ActionCallback? = null
    private var shouldShowGuide = false

    override fun getLayoutId(): Int = R.layout.fragment_video

    fun setPopupHelper(popupHelper: ActionCallback?) {
        this.popupHelper = popupHelper
    }

    fun setShouldShowGuide(shouldShowGuide: Boolean) {
        this.shouldShowGuide = shouldShowGuide
        if (!shouldShowGuide) {
            // showMask(null, 0) takes the mask down. With no helper set, nothing happens.
            popupHelper?.showMask(null, 0)
        }
    }
}
