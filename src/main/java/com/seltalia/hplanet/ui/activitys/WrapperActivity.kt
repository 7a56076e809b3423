package com.seltalia.hplanet.ui.activitys

import android.os.Bundle
import android.widget.TextView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.activitys.base.BaseActivity

/**
 * A host screen for the content named by wrapper_type: 2 is the news to share, 0 the partner's
 * ("RUISHI") content. Neither content service is part of this app, so the screen shows its title
 * over an empty page.
 */
class WrapperActivity : BaseActivity() {
    private var wrapperType = 0

    override fun getBundleExtras(bundle: Bundle?) {
        // A missing bundle or key gives 0. Every value other than 2 is handled like 0.
        wrapperType = bundle?.getInt("wrapper_type", 0) ?: 0
    }

    override fun getLayoutId(): Int = R.layout.activity_wrapper

    override fun initViews() {
        title = if (wrapperType == 2) getString(R.string.wrapper_share_news) else getString(R.string.wrapper_ruishi)
        // The body is the empty-page text whatever the type.
        findViewById<TextView>(R.id.tv_wrapper_content).setText(R.string.wrapper_empty)
    }
}
