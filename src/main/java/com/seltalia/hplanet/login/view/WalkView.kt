package com.seltalia.hplanet.login.view

import com.seltalia.hplanet.mvp.model.WalkBean

/**
 * The walk screen as WalkPresenter drives it.
 */
interface WalkView {
    fun showLoading(message: String)
    fun hideLoading()
    fun showToast(message: String?)
    fun showCoinBalance(coin: Int)
    /**
     * walkBean may be null. The balance comes separately through showCoinBalance.
     */
    fun showWalkInfo(walkBean: WalkBean?)
}
