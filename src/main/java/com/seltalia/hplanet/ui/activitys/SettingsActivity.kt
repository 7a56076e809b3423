package com.seltalia.hplanet.ui.activitys

import android.view.View
import android.widget.TextView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.login.presenter.UpdateChecker
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import library.base.common.utils.AppUtils

/**
 * Settings: the installed version, and the update check (the server's upgrade is offered in a
 * dialog whose button downloads and installs it).
 */
class SettingsActivity : BaseActivity() {
    private val updateChecker = UpdateChecker()

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun initViews() {
        findViewById<TextView>(R.id.tv_version).text = "v" + AppUtils.getVersionName(this)
        findViewById<View>(R.id.ll_check_update).setOnClickListener {
            updateChecker.checkUpdate(this)
        }
    }

    override fun onDestroy() {
        updateChecker.release()
        super.onDestroy()
    }
}
