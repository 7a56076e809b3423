package com.seltalia.hplanet.ui.activitys

import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.activitys.base.BaseActivity

/**
 * The meal subsidy page (EATMEAL): nothing in the app carries its reward, so it shows its title
 * over an empty page.
 */
class FoodSubsidyActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_wrapper

    override fun initViews() {
        findViewById<android.widget.TextView>(R.id.tv_wrapper_content).setText(R.string.wrapper_empty)
    }
}
