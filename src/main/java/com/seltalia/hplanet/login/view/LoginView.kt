package com.seltalia.hplanet.login.view

/**
 * The login screen as LoginPresenter drives it.
 */
interface LoginView {
    fun showLoading(message: String)
    fun hideLoading()
    fun showToast(message: String?)
    fun onLoginSuccess()
    /**
     * mobile and toKeepAnAccount are non-null; openId may be null.
     */
    fun showBindAccount(mobile: String, openId: String?, toKeepAnAccount: String)
}
