/*
 * Holds the my tab's server requests; each one sends a request and reaches the view only while the
 * view is attached. getUserTaskMsg and getCpdData use the base load helper. The other three build
 * their own subscribers, each with its own handling of refusals and missing data.
 */
package com.seltalia.hplanet.login.presenter

import android.text.TextUtils
import com.seltalia.hplanet.device.DeviceInfo
import com.seltalia.hplanet.login.view.MyView
import com.seltalia.hplanet.manager.DeviceIdManager
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.BannerBean
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.MyInfo
import com.seltalia.hplanet.mvp.model.UserBean
import com.seltalia.hplanet.utils.DeviceIdHelper
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Presenter of the "my" tab: the user's coins, the promotion tiles, the server's ad settings, the
 * try-play tasks, and a guest account for a device nobody has logged in on.
 */
class MyPresenter : BasePresenter<MyView>() {

    fun getMyInfo() {
        val map = HashMap<String, Any>()
        // The flag is true exactly when getDeviceId2 returns null or an empty string.
        map["isAndroid10"] = TextUtils.isEmpty(DeviceInfo.getInstance().getDeviceId2())
        RequestManager.getInstance(application).call(
            apiService.getMyInfo(map),
            object : BaseSubscriber<BaseResponse<MyInfo>>() {
                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.onMyInfoFail()
                }

                override fun onNext(baseResponse: BaseResponse<MyInfo>) {
                    if (isViewDetached) {
                        return
                    }
                    // Unlike load, a 200 reply passes its data on even when that data is null, so
                    // onMyInfoSuccess must accept null.
                    if (baseResponse.status == 200) {
                        view.onMyInfoSuccess(baseResponse.data)
                    } else {
                        view.onMyInfoFail()
                    }
                }
            })
    }

    fun getBanner() {
        RequestManager.getInstance(application).call(
            apiService.getBanner(),
            object : BaseSubscriber<BaseResponse<BannerBean>>() {
                override fun onNext(baseResponse: BaseResponse<BannerBean>) {
                    // A refusal is dropped without telling the view, and this subscriber adds no
                    // failure handling.
                    if (isViewDetached || baseResponse.status != 200) {
                        return
                    }
                    view.onBannerSuccess(baseResponse.data)
                }
            })
    }

    fun getUserTaskMsg() {
        // With no failure action, a refusal, a reply without data or a failed request leaves the
        // task panel as it was.
        load(apiService.getUserTaskMsg(), { view.onUserTaskMsgSuccess(it) }, null)
    }

    fun getCpdData() {
        load(apiService.getCpdData(), { view.onCpdDataSuccess(it) }, { view.onCpdDataFail() })
    }

    /**
     * Asks the server for a guest account for this device and keeps it as the logged-in user, so
     * the tab's requests carry its token.
     */
    fun loginAsGuest() {
        val map = HashMap<String, Any>()
        map["shumeiId"] = DeviceIdManager.getInstance().deviceId
        map["device"] = DeviceIdHelper().getDeviceUuid().toString()
        RequestManager.getInstance(application).call(
            apiService.tempLogin(map),
            object : BaseSubscriber<BaseResponse<UserBean>>() {
                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    val data = baseResponse.data
                    // A refusal or a reply without a user ends here silently; there is no failure
                    // callback.
                    if (baseResponse.status != 200 || data == null) {
                        return
                    }
                    // The user is saved before the detached check, so an account that arrives
                    // after the tab has closed is still kept.
                    UserManager.getInstance().saveUser(data)
                    if (isViewDetached) {
                        return
                    }
                    view.onGuestLoginSuccess()
                }
            })
    }
}
