/*
 * Fetches the user's info, hot messages and submission results through RequestManager and passes
 * them to a MyInfoView, and also posts carrier and download-key reports to the API. Every callback
 * checks isViewDetached first and returns early, so callbacks touch the view only while it is
 * attached. loadMyInfo scans the returned autoList for entries whose taskId is TO_DOWNLOADS. It
 * hands their package list to DownloadUtils.checkDownloads and, on success, feeds the resulting
 * packages into reportDownloadKeys. reportCarrier runs loadMyInfo again after a successful report,
 * unless its value is "3", so a report refreshes the shown info.
 */
package com.seltalia.hplanet.login.presenter

import android.text.TextUtils
import com.seltalia.hplanet.device.DeviceInfo
import com.seltalia.hplanet.login.view.MyInfoView
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.HotMsgBean
import com.seltalia.hplanet.mvp.model.MyInfo
import com.seltalia.hplanet.mvp.model.StationDrainageBean
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import com.seltalia.hplanet.utils.DataCallback
import com.seltalia.hplanet.utils.DownloadUtils
import base.android.app.common.json.JsonUtils

class MyInfoPresenter : BasePresenter<MyInfoView>() {



    /**
     * Requests the user's info. The isAndroid10 flag is true when DeviceInfo gives a null or empty
     * second device id: an empty string gives true, and any non-empty id gives false.
     */
    fun loadMyInfo() {
        val param: MutableMap<String, Any> = HashMap()
        param["isAndroid10"] =
            TextUtils.isEmpty(DeviceInfo.getInstance().getDeviceId2()
            )
        RequestManager.getInstance(application).call(apiService.getMyInfo(param),
            object : BaseSubscriber<BaseResponse<MyInfo>>() {
                override fun onNext(baseResponse: BaseResponse<MyInfo>) {
                    // The response can arrive after the view has gone, so it is dropped rather
                    // than touching a detached view.
                    if (isViewDetached) {
                        return
                    }
                    val code = baseResponse.status
                    val message: String = baseResponse.message
                    // Status 200 handles the data. 401 reports a load error without a toast. Any
                    // other status also shows the server's message.
                    if (code == 200) {
                        val bean = baseResponse.data
                        if (bean != null) {
                            val autoBeans = bean.autoList
                            if (autoBeans != null) {
                                for (autoBean in autoBeans) {
                                    val taskId = autoBean.baseConfig.taskId
                                    // Only entries tagged TO_DOWNLOADS start a check; when
                                    // otherConfig is null, a null list is passed on.
                                    if ("TO_DOWNLOADS" == taskId) {
                                        DownloadUtils.checkDownloads(autoBean.otherConfig?.list,
                                            object : DataCallback {
                                                // Packages found by the check are reported to the
                                                // server first, then the loading indicator is
                                                // hidden.
                                                override fun onSuccess(packages: List<String>) {
                                                    if (isViewDetached) {
                                                        return
                                                    }
                                                    reportDownloadKeys(packages)
                                                    view.hideLoading()
                                                }

                                                // A failed check only hides the loading indicator;
                                                // nothing is reported.
                                                override fun onError() {
                                                    if (isViewDetached) {
                                                        return
                                                    }
                                                    view.hideLoading()
                                                }
                                            })
                                    }
                                }
                            }
                        }
                        // Runs for every 200 response, including one with null data, right after
                        // any download checks are started, whatever their outcome.
                        view.showMyInfo(baseResponse.data)
                    } else if (code == 401) {
                        view.onLoadError()
                        view.hideLoading()
                    } else {
                        view.onLoadError()
                        view.showToast(message)
                        view.hideLoading()
                    }
                }

                // A transport failure hides loading, shows the error text and marks the load as
                // failed, in that order.
                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showToast(e.message)
                    view.onLoadError()
                }

                // Hides loading again on completion, so the indicator goes away even on paths
                // where onNext did not hide it.
                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }
            })
    }

    /**
     * Fetches hot messages. Status 200 passes the data to the view. Any other status, 401
     * included, only shows the server message and never calls onLoadError.
     */
    fun loadHotMsg() {
        RequestManager.getInstance(application).call(apiService.getHotMsg(),
            object : BaseSubscriber<BaseResponse<HotMsgBean>>() {
                override fun onNext(baseResponse: BaseResponse<HotMsgBean>) {
                    if (isViewDetached) {
                        return
                    }
                    val code = baseResponse.status
                    val message: String = baseResponse.message
                    if (code == 200) {
                        view.showHotMsg(baseResponse.data)
                    } else if (code == 401) {
                        view.showToast(message)
                    } else {
                        view.showToast(message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showToast(e.message)
                }

                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }
            })
    }

    /**
     * Submits with no parameters. The view's onSubmitted runs for any response status, so the view
     * moves on whether or not the server accepted. A non-200 status also shows the message.
     */
    fun submit() {
        RequestManager.getInstance(application).call(apiService.submit(),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) {
                        return
                    }
                    val code = baseResponse.status
                    val message: String = baseResponse.message
                    if (code == 200) {
                        view.onSubmitted()
                    } else {
                        view.onSubmitted()
                        view.showToast(message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showToast(e.message)
                }

                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }
            })
    }

    /**
     * Reports a carrier event with the fixed value 6 and adds key only when it is non-empty. On
     * status 200 the given drainageBean, which may be null, is handed back to the view. Failures
     * and other statuses are silent.
     */
    fun reportStationDrainage(carrierType: String, key: String, drainageBean: StationDrainageBean?) {
        val param: MutableMap<String, Any> = HashMap()
        param["carrierType"] = carrierType
        param["value"] = 6
        if (!TextUtils.isEmpty(key)) {
            param["key"] = key
        }
        RequestManager.getInstance(application).call(apiService.reportCarrier(param),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) {
                        return
                    }
                    if (baseResponse.status == 200) {
                        view.onDrainageReported(drainageBean)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                }

                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                }
            })
    }

    /**
     * Posts the package list as one JSON string under keys. A failure shows a toast, while a
     * response causes no view update.
     */
    fun reportDownloadKeys(list: List<String>?) {
        val param: HashMap<String, Any> = HashMap()
        // The list is serialised to a JSON string; a null list gives whatever JsonUtils returns for
        // null.
        param["keys"] = JsonUtils.toJson(list)
        if (param.size == 0) {
            return
        }
        RequestManager.getInstance(application).call(apiService.reportKeys(param),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) {
                        return
                    }
                    val code = baseResponse.status
                    val message: String = baseResponse.message
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.showToast(e.message)
                }

                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                }
            })
    }

    /**
     * Reports a carrier event with the caller's value as a string, and adds key only when it is
     * non-empty. Failures are silent.
     */
    fun reportCarrier(carrierType: String, value: String, key: String) {
        val param: MutableMap<String, Any> = HashMap()
        param["carrierType"] = carrierType
        param["value"] = value
        if (!TextUtils.isEmpty(key)) {
            param["key"] = key
        }
        RequestManager.getInstance(application).call(apiService.reportCarrier(param),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) {
                        return
                    }
                    // For example, value "1" with status 200 triggers loadMyInfo, while value "3"
                    // or any non-200 status does not.
                    if (baseResponse.status == 200 && !TextUtils.equals(value, "3")) {
                        loadMyInfo()
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                }

                override fun onFinish() {
                    if (isViewDetached) {
                        return
                    }
                }
            })
    }


}
