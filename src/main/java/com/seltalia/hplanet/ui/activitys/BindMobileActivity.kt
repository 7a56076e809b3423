package com.seltalia.hplanet.ui.activitys

import android.view.View
import android.widget.EditText
import com.seltalia.hplanet.R
import com.seltalia.hplanet.login.presenter.LoginPresenter
import com.seltalia.hplanet.login.view.LoginView
import com.seltalia.hplanet.ui.activitys.base.BaseActivity

/**
 * Binds a mobile to the logged-in account (the withdraw screen sends users without one here): an
 * SMS code to the mobile, then the bind with that code.
 */
class BindMobileActivity : BaseActivity(), LoginView {
    private val presenter = LoginPresenter()

    override fun getLayoutId(): Int = R.layout.activity_bind_mobile

    override fun initViews() {
        setTitle(R.string.bind_mobile_title)
        presenter.attachView(this)
        val mobile = findViewById<EditText>(R.id.et_mobile)
        val code = findViewById<EditText>(R.id.et_code)
        findViewById<View>(R.id.btn_get_code).setOnClickListener {
            presenter.sendVerifyCode(mobile.text.toString().trim())
        }
        findViewById<View>(R.id.btn_bind).setOnClickListener {
            presenter.bindMobile(mobile.text.toString().trim(), code.text.toString().trim())
        }
    }

    override fun onLoginSuccess() {
        showToast(getString(R.string.bind_mobile_done))
        finish()
    }

    /** The bind answers a mobile of another account with a refusal, never with this offer. */
    override fun showBindAccount(mobile: String, openId: String?, toKeepAnAccount: String) {
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
