package com.seltalia.hplanet.login.view

import com.seltalia.hplanet.mvp.model.CpdBean
import com.seltalia.hplanet.mvp.model.CpdModelBean

/**
 * The try-play task screen as TaskPresenter drives it: the settings, each SYD batch, and a batch
 * that failed.
 */
interface CpdView {
    fun showLoading(message: String)
    fun hideLoading()
    fun showCpdInfo(data: CpdBean)
    fun showCpd(data: CpdModelBean.DataBean)
    /**
     * Called for a batch that could not be loaded, in place of showCpd.
     */
    fun onLoadFailed()
}
