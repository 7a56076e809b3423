package com.seltalia.hplanet.ui.activitys

import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.activitys.base.BaseActivity

/**
 * The new-user card the turntable leads to once the days in a row are done: the red box to erase.
 */
class RedboxEraseActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_redbox_erase

    override fun initViews() {
        title = "新人奖券"
    }
}
