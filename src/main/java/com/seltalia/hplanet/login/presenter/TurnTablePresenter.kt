package com.seltalia.hplanet.login.presenter

import android.text.TextUtils
import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.login.view.TurnTableView
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.TurnBean
import com.seltalia.hplanet.mvp.model.UserBean
import com.seltalia.hplanet.utils.DeviceIdHelper
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * The turntable tab's requests. Loading the turntable data also asks the server for the next draw
 * while draws are left, so the draw's key is known before its ad is shown.
 */
class TurnTablePresenter : BasePresenter<TurnTableView>() {

    /** The first load of the tab: the same request as getTurnTableMsg. */
    fun initTurnTable() {
        getTurnTableMsg()
    }

    fun getTurnTableMsg() {
        RequestManager.getInstance(application).call(
            apiService.getTurnTableMsg(),
            object : BaseSubscriber<BaseResponse<TurnBean>>() {
                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    ToastUtils.show(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<TurnBean>) {
                    if (isViewDetached) {
                        return
                    }
                    val data = baseResponse.data
                    if (baseResponse.status != 200 || data == null) {
                        ToastUtils.show(baseResponse.message)
                        return
                    }
                    view.onTurnDataLoaded(data)
                    // The next draw is requested only after the view has the data, and only while
                    // draws remain, so onTurnClicked follows onTurnDataLoaded.
                    if (data.surplus > 0) {
                        clickTurn()
                    }
                }
            })
    }

    /** The next draw: the server decides its sector and answers its key. */
    private fun clickTurn() {
        // A refused, failed or empty reply calls nothing on the view.
        load(apiService.clickTurn(), { view.onTurnClicked(it) }, null)
    }

    fun getUserTaskMsg() {
        load(apiService.getUserTaskMsg(), { view.onUserTaskData(it) }, null)
    }

    fun getMarqueeMsg() {
        load(apiService.getMarqueeMsg(), { view.onMarqueeData(it) }, null)
    }

    /** A tap on a grid item that carries a reward title. */
    fun clickBottom(type: String) {
        val map = HashMap<String, Any>()
        map["type"] = type
        RequestManager.getInstance(application).call(
            apiService.clickBottom(map),
            object : BaseSubscriber<BaseResponse<Any>>() {
                // The reply is ignored; the tap is only reported.
                override fun onNext(baseResponse: BaseResponse<Any>) {
                }
            })
    }

    /** An app of the download list was installed; the data is loaded again to show its reward. */
    fun reportInstall(carrierType: String, value: String, key: String) {
        val map = HashMap<String, Any>()
        map["carrierType"] = carrierType
        map["value"] = value
        // An empty key is left out of the request rather than sent empty.
        if (!TextUtils.isEmpty(key)) {
            map["key"] = key
        }
        RequestManager.getInstance(application).call(
            apiService.reportCarrier(map),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached || baseResponse.status != 200) {
                        return
                    }
                    // The reload also asks for the next draw when draws remain.
                    getTurnTableMsg()
                }
            })
    }

    /** A guest account for this device; the tab's data follows. */
    fun tempLogin() {
        val map = HashMap<String, Any>()
        // Sends only the device UUID, unlike MyPresenter.loginAsGuest, which also sends shumeiId.
        map["device"] = DeviceIdHelper().getDeviceUuid().toString()
        RequestManager.getInstance(application).call(
            apiService.tempLogin(map),
            object : BaseSubscriber<BaseResponse<UserBean>>() {
                override fun onFailure(e: Throwable) {
                    // Toasts need no view, so these show even after detachView.
                    ToastUtils.show(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    val data = baseResponse.data
                    if (baseResponse.status != 200 || data == null) {
                        ToastUtils.show(baseResponse.message)
                        return
                    }
                    // Saved before the detach check, so the guest token is kept even when the tab
                    // has closed; the reload then carries it.
                    UserManager.getInstance().saveUser(data)
                    if (!isViewDetached) {
                        getTurnTableMsg()
                    }
                }
            })
    }
}
