/*
 * Drives the login screen's network work: it requests SMS codes, logs in by wxInfo, by mobile and
 * code, or by mobile while binding, and binds a mobile to the current account. Each public method
 * fills a HashMap of request fields, shows the view's loading state and passes an apiService call
 * to RequestManager with a BaseSubscriber. Every callback returns early once the view is detached,
 * so a closed screen is not touched. On status 200 with user data the account is stored in
 * UserManager before the view hears of success, and other statuses surface the server message as a
 * toast. After the wxInfo and bind logins, device details are uploaded in the background and the
 * device is reported through JpushManager.
 */
package com.seltalia.hplanet.login.presenter

import android.text.TextUtils
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.device.DeviceInfo
import com.seltalia.hplanet.login.view.LoginView
import com.seltalia.hplanet.manager.DeviceIdManager
import com.seltalia.hplanet.manager.JpushManager
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.UserBean
import com.seltalia.hplanet.utils.DeviceIdHelper
import com.seltalia.hplanet.utils.thread.AsyncTaskRunner
import com.seltalia.hplanet.utils.thread.ThreadTask
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Inherits view, isViewDetached, application and apiService from BasePresenter; a view must be
 * attached before any method is called, since each one calls view.showLoading before any detach
 * check.
 */
class LoginPresenter : BasePresenter<LoginView>() {

    /**
     * Asks the server to text a login code to mobile; success is silent, so the view hears only of
     * a failed request or a non-200 status.
     */
    fun sendLoginSmsCode(mobile: String) {
        view.showLoading("")
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        RequestManager.getInstance(application).call(
            apiService.sendLoginSmsCode(map),
            object : BaseSubscriber<BaseResponse<out Any>>() {
                // Loading is hidden in onFinish, onFailure and onNext alike, so it goes away
                // whichever callbacks the subscriber ends up receiving.
                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }

                // Throwable here is the imported neterror type, not Kotlin's own, so e.message is
                // whatever that class carries and is shown to the user unchanged.
                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showToast(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<out Any>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val code = baseResponse.status
                    val msg = baseResponse.message
                    if (code != 200) {
                        view.showToast(msg)
                    }
                }
            })
    }

    /**
     * 登陆
     */
    fun loginByWechat(wxInfo: String, firstValue: String, randomValue: String) {
        view.showLoading("加载中...")
        val map = HashMap<String, Any>()
        // The request carries four fields: the DeviceIdManager id, the DeviceIdHelper uuid as a
        // string, the wxInfo passed in, and the MAC with colons stripped, e.g. 02:00:00:00:00:00
        // becomes 020000000000.
        map["shumeiId"] = DeviceIdManager.getInstance().deviceId
        map["device"] = DeviceIdHelper().getDeviceUuid().toString()
        map["wxInfo"] = wxInfo
        map["mac"] = DeviceInfo.getInstance().getMacAddress().replace(":","")
        RequestManager.getInstance(application).call(
            apiService.loginByWechat(
                map
            ),
            object : BaseSubscriber<BaseResponse<UserBean>>() {
                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showToast(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val code = baseResponse.status
                    val msg = baseResponse.message
                    val data = baseResponse.data
                    // A 200 with null data falls through silently: loading is hidden, but neither
                    // success nor a toast follows.
                    if (code == 200) {
                        if (data != null) {
                            // Order of steps: the user is stored first, then device info is
                            // uploaded with firstValue and randomValue, then the consumer's pk_id
                            // is reported as a string, and only then is the view told of success,
                            // so its handler can already read the saved user from UserManager.
                            UserManager.getInstance().saveUser(data)
                            uploadDeviceInfo(firstValue,randomValue)
                            data.consumer.pk_id.let {
                                JpushManager.getInstance().reportDevice(it.toString())
                            }
                            view.onLoginSuccess()
                        }
                    } else {
                        view.showToast(msg)
                    }
                }
            })
    }

    /**
     * Unlike sendLoginSmsCode it also sends type 1 and the DeviceIdManager id; bindMobile's KDoc
     * names this method as the source of its code. Only a failure or a non-200 status reaches the
     * view.
     */
    fun sendVerifyCode(mobile: String) {
        view.showLoading("")
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        map["type"] = 1
        map["shumeiId"] = DeviceIdManager.getInstance().deviceId
        RequestManager.getInstance(application).call(
            apiService.sendVerifyCode(map),
            object : BaseSubscriber<BaseResponse<out Any>>() {
                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showToast(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<out Any>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val code = baseResponse.status
                    val msg = baseResponse.message
                    if (code != 200) {
                        view.showToast(msg)
                    }
                }
            })
    }

    /**
     * Unlike loginByWechat this sends no MAC, and its success path neither uploads device info nor
     * reports pk_id.
     */
    fun loginByMobile(mobile: String, smsCode: String) {
        view.showLoading("加载中...")
        val map = HashMap<String, Any>()
        map["shumeiId"] = DeviceIdManager.getInstance().deviceId
        map["mobile"] = mobile
        map["smsCode"] = smsCode
        map["device"] = DeviceIdHelper().getDeviceUuid().toString()
        RequestManager.getInstance(application).call(
            apiService.loginByMobile(map),
            object : BaseSubscriber<BaseResponse<UserBean>>() {
                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showToast(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val code = baseResponse.status
                    val msg = baseResponse.message
                    val data = baseResponse.data
                    // Three outcomes: 200 saves the user and reports success (null data does
                    // nothing), 612 hands over to the bind prompt, and any other status toasts the
                    // message.
                    when (code) {
                        200 -> {
                            if (data != null) {
                                UserManager.getInstance().saveUser(data)
                                view.onLoginSuccess()
                            }
                        }
                        612 -> {
                            // For 612 the view receives the mobile just entered, the wxOpenid read
                            // from UserManager and the response data's toKeepAnAccount.
                            val openId =UserManager.getInstance().wxOpenid
                            val toKeepAnAccount= data?.toKeepAnAccount!!
                            view.showBindAccount(mobile, openId, toKeepAnAccount)
                        }
                        else -> view.showToast(msg)
                    }
                }
            })
    }

    /**
     * Same fields as loginByMobile plus the colon-stripped MAC, sent to loginByMobileAndBind; the
     * success path matches loginByWechat, including uploadDeviceInfo with firstValue and
     * randomValue.
     */
    fun loginByMobileAndBind(mobile: String, smsCode: String, firstValue: String, randomValue: String) {
        view.showLoading("加载中...")
        val map = HashMap<String, Any>()
        map["shumeiId"] = DeviceIdManager.getInstance().deviceId
        map["mobile"] = mobile
        map["smsCode"] = smsCode
        map["device"] = DeviceIdHelper().getDeviceUuid().toString()
        map["mac"] = DeviceInfo.getInstance().getMacAddress().replace(":","")
        RequestManager.getInstance(application).call(apiService.loginByMobileAndBind(map),
            object : BaseSubscriber<BaseResponse<UserBean>>() {
                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showToast(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val code = baseResponse.status
                    val msg = baseResponse.message
                    val data = baseResponse.data
                    if (code == 200) {
                        if (data != null) {
                            UserManager.getInstance().saveUser(data)
                            uploadDeviceInfo(firstValue,randomValue)
                            data.consumer.pk_id.let {
                                JpushManager.getInstance().reportDevice(it.toString())
                            }
                            view.onLoginSuccess()
                        }
                    } else {
                        view.showToast(msg)
                    }
                }
            })
    }

    /**
     * Binds the mobile to the logged-in account with the code sendVerifyCode sent; the account
     * the server answers, now holding the mobile, replaces the saved one.
     */
    fun bindMobile(mobile: String, smsCode: String) {
        view.showLoading("加载中...")
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        map["smsCode"] = smsCode
        RequestManager.getInstance(application).call(apiService.bindMobile(map),
            object : BaseSubscriber<BaseResponse<UserBean>>() {
                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showToast(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val data = baseResponse.data
                    // Both checks sit in one condition here, so unlike the login methods a 200
                    // with null data shows the server message instead of staying silent.
                    if (baseResponse.status == 200 && data != null) {
                        UserManager.getInstance().saveUser(data)
                        view.onLoginSuccess()
                    } else {
                        view.showToast(baseResponse.message)
                    }
                }
            })
    }

    /**
     * Works in two steps on AsyncTaskRunner: the installed-app JSON is read in doInIOThread into
     * the task's t, then the request map is built and sent in doInUIThread. Within this class it
     * runs only after a successful loginByWechat or loginByMobileAndBind.
     */
    fun uploadDeviceInfo(firstValue: String, randomValue: String) {
        val deviceInfo = DeviceInfo.getInstance()
        AsyncTaskRunner.execute(object : ThreadTask<String?>("") {
            override fun doInIOThread() {
                // t is the ThreadTask's result slot, the only value carried from doInIOThread to
                // doInUIThread.
                t = deviceInfo.getUserAppsJson()
            }

            override fun doInUIThread() {
                val map = HashMap<String, Any>()
                val mac = deviceInfo.getMacAddress()
                // The MAC goes out twice, as mac without colons and mac1 unchanged, e.g.
                // aa:bb:cc:dd:ee:ff gives aabbccddeeff and aa:bb:cc:dd:ee:ff.
                map["mac"] = mac.replace(":","")
                map["mac1"] = mac
                map["androidid"] = deviceInfo.getAndroidIdWith(null)
                map["imei"] = deviceInfo.getDeviceId2()
                // oaid is added only when WenshuApplication.oaid is neither null nor empty, so the
                // server must accept requests without this key.
                if (!TextUtils.isEmpty(WenshuApplication.oaid)) {
                    map["oaid"] = WenshuApplication.oaid
                }
                // os is android-HarmonyOS when isHarmonyOs() is true, otherwise android.
                map["os"] = if (deviceInfo.isHarmonyOs()) "android-HarmonyOS" else "android"
                map["model"] = deviceInfo.getDeviceDescription()
                map["uuid"] = DeviceIdHelper().getDeviceUuid()
                map["osversion"] = deviceInfo.getOsVersion()
                map["appversion"] = deviceInfo.getVersionName()
                map["shumeiId"] = DeviceIdManager.getInstance().deviceId
                // If t were null, Kotlin's toString on a nullable value yields the text null, so
                // appPkgList is always sent as a string.
                map["appPkgList"] = t.toString()
                // AppReporter gets firstValue, randomValue and 1 before the upload is queued, so
                // it runs whatever the upload's result turns out to be.
                AppReporter.getInstance().reportDeviceInfo(firstValue,randomValue,1)
                RequestManager.getInstance(application).call(
                    apiService.uploadDeviceInfo(map),
                    object : BaseSubscriber<BaseResponse<Any?>>() {
                        // These callbacks do nothing beyond the detach check, so the upload's
                        // outcome never reaches the view and leaves the loading state alone.
                        override fun onFinish() {
                            if (isViewDetached) {
                                return
                            }
                        }

                        override fun onFailure(e: Throwable) {
                            if (isViewDetached) {
                                return
                            }
                        }

                        override fun onNext(baseResponse: BaseResponse<Any?>) {
                            if (isViewDetached) {
                                return
                            }
                        }
                    })
            }
        })
    }

}
