/*
 * Wires the login form to LoginPresenter, which answers through onLoginSuccess and
 * showBindAccount. Both login buttons run only while the agreement box is checked. Checking it
 * calls giveConsent, which records consent and clears loan_permission_flag (true means not yet
 * agreed), starting third-party setup the first time. SensorSampler runs while the screen lives,
 * and its latest two samples go with the WeChat login and the mobile bind.
 */
package com.seltalia.hplanet.ui.activitys

import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.seltalia.hplanet.R
import com.seltalia.hplanet.device.AppConfig
import com.seltalia.hplanet.login.presenter.LoginPresenter
import com.seltalia.hplanet.login.view.LoginView
import com.seltalia.hplanet.manager.ConfigHolder
import com.seltalia.hplanet.manager.SensorSampler
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.wechat.WechatSignIn

/**
 * The login screen: mobile + SMS code, or WeChat. It carries the user agreement: agreeing gives the
 * consent that starts the third-party SDKs, and no login runs without it.
 */
class WxLoginActivity : BaseActivity(), LoginView {
    private val presenter = LoginPresenter()
    /**
     * These stay empty until the sampler's first callback, so a login before then sends empty
     * strings.
     */
    private var firstValue = ""
    private var randomValue = ""

    override fun getLayoutId(): Int = R.layout.activity_wx_login

    override fun initViews() {
        setTitle(R.string.login_title)
        presenter.attachView(this)
        val mobile = findViewById<EditText>(R.id.et_mobile)
        val code = findViewById<EditText>(R.id.et_code)
        val agree = findViewById<CheckBox>(R.id.cb_agree)
        // The flag defaults to true, so the box starts unchecked until consent has been stored. It
        // is set before the listener is attached, so this does not call giveConsent.
        agree.isChecked = !ConfigHolder.getInstance().getBoolean("loan_permission_flag", true)
        // Unchecking does nothing, and consent already recorded stays recorded.
        agree.setOnCheckedChangeListener { _, checked -> if (checked) giveConsent() }
        findViewById<android.view.View>(R.id.tv_user_agreement).setOnClickListener {
            openWeb(getString(R.string.user_agreement), AppConfig.getRegisterUrl())
        }
        findViewById<android.view.View>(R.id.tv_privacy).setOnClickListener {
            openWeb(getString(R.string.privacy_policy), AppConfig.getPrivacyUrl())
        }
        findViewById<android.view.View>(R.id.btn_get_code).setOnClickListener {
            // Requesting the SMS code does not depend on the agreement box.
            presenter.sendLoginSmsCode(mobile.text.toString().trim())
        }
        findViewById<android.view.View>(R.id.btn_login).setOnClickListener {
            if (agree.isChecked) {
                presenter.loginByMobile(mobile.text.toString().trim(), code.text.toString().trim())
            } else {
                showToast(getString(R.string.agree_first))
            }
        }
        findViewById<android.view.View>(R.id.btn_wx_login).setOnClickListener {
            if (agree.isChecked) {
                // The presenter receives the sample values held at the moment WechatSignIn calls
                // back.
                WechatSignIn.authorize(this) { wxInfo -> presenter.loginByWechat(wxInfo, firstValue, randomValue) }
            } else {
                showToast(getString(R.string.agree_first))
            }
        }
        SensorSampler.setCallback(object : SensorSampler.SensorCallback {
            override fun onSensorResult(firstSample: String, randomSample: String) {
                firstValue = firstSample
                randomValue = randomSample
            }
        })
        SensorSampler.start()
    }

    /** The user agreed: recorded, and the third-party SDKs start. */
    private fun giveConsent() {
        // privacyAgreed is set on every check. initThirdParty runs only while the flag is still
        // true, and the flag is cleared before the call, so a later check does not repeat the
        // setup.
        AppConfig.privacyAgreed = true
        if (ConfigHolder.getInstance().getBoolean("loan_permission_flag", true)) {
            ConfigHolder.getInstance().putBoolean("loan_permission_flag", false)
            baseApplication.initThirdParty()
        }
    }

    private fun openWeb(title: String, url: String) {
        val bundle = Bundle()
        bundle.putString("web_title", title)
        bundle.putString("web_url", url)
        openActivity(WebActivity::class.java, bundle)
    }

    override fun onLoginSuccess() {
        finish()
    }

    /**
     * The code is read when the dialog is built, so editing the field while the dialog is open
     * does not change what the bind sends.
     */
    override fun showBindAccount(mobile: String, openId: String?, toKeepAnAccount: String) {
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        AlertDialog.Builder(this)
            .setTitle(R.string.bind_title)
            .setMessage(getString(R.string.bind_message, toKeepAnAccount))
            .setPositiveButton(R.string.bind_confirm) { _, _ ->
                presenter.loginByMobileAndBind(mobile, code, firstValue, randomValue)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onDestroy() {
        // Sampling stops and the presenter is detached before the base class tears the screen
        // down.
        SensorSampler.stop()
        presenter.detachView()
        super.onDestroy()
    }
}
