/*
 * Results the withdraw screen receives: loading state, withdraw and activity info, CPD data, an
 * empty task list, a withdrawal's outcome with its message, and a request to bind a mobile.
 */
package com.seltalia.hplanet.login.view

import com.seltalia.hplanet.mvp.model.MyCpdBean
import com.seltalia.hplanet.mvp.model.WithdrawActiveBean
import com.seltalia.hplanet.mvp.model.WithdrawBean

/**
 * The withdraw screen as WithdrawPresenter drives it.
 */
interface WithdrawView {
    fun showLoading(message: String)
    fun hideLoading()
    fun onWithdrawInfo(bean: WithdrawBean)
    fun onActiveInfo(bean: WithdrawActiveBean)
    fun onCpdInfo(data: MyCpdBean)
    fun onTaskEmpty()
    fun onWithdrawResult(success: Boolean, msg: String?)
    fun onBindMobile()
}
