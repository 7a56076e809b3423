package com.seltalia.hplanet.login.view

import com.seltalia.hplanet.mvp.model.HotMsgBean
import com.seltalia.hplanet.mvp.model.MyInfo
import com.seltalia.hplanet.mvp.model.StationDrainageBean

/**
 * The tasks tab as MyInfoPresenter drives it: the user's coins and task rows, the hot task, the
 * hot task's claim, and a download task the server accepted (its app is then downloaded).
 */
interface MyInfoView {
    fun hideLoading()
    fun showToast(message: String?)
    fun showMyInfo(myInfo: MyInfo?)
    /**
     * Its body is empty by default, so a view that shows nothing on a failed load need not
     * override it.
     */
    fun onLoadError() {}
    fun showHotMsg(hotMsgBean: HotMsgBean?)
    fun onSubmitted()
    fun onDrainageReported(bean: StationDrainageBean?)
}
