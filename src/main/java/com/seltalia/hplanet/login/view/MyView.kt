/*
 * Results the "my" tab receives: account info, banners, user task settings, CPD data and a guest
 * login each report success, and only account info and CPD data report failure.
 */
package com.seltalia.hplanet.login.view

import com.seltalia.hplanet.mvp.model.BannerBean
import com.seltalia.hplanet.mvp.model.MyCpdBean
import com.seltalia.hplanet.mvp.model.MyInfo
import com.seltalia.hplanet.mvp.model.UserTaskMsgBean

/**
 * The "my" tab as MyPresenter drives it.
 */
interface MyView {
    fun onMyInfoSuccess(info: MyInfo?)
    fun onMyInfoFail()
    fun onBannerSuccess(bean: BannerBean?)
    fun onUserTaskMsgSuccess(data: UserTaskMsgBean)
    fun onCpdDataSuccess(data: MyCpdBean)
    fun onCpdDataFail()
    fun onGuestLoginSuccess()
}
