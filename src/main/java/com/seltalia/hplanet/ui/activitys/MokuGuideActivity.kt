package com.seltalia.hplanet.ui.activitys

import android.widget.Button
import com.seltalia.hplanet.R
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.manager.OaidHelper
import com.seltalia.hplanet.ui.activitys.base.BaseActivity

/**
 * The first visit's guide to the Moku task wall: what it is, and a button into it (with the
 * device's OAID) that closes the guide.
 */
class MokuGuideActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_moku_guide

    override fun initViews() {
        setTitle(R.string.moku_guide_title)
        findViewById<Button>(R.id.btn_moku_go).setOnClickListener {
            OaidHelper.startMokuSdk(this, WenshuApplication.oaid ?: "")
            finish()
        }
    }
}
