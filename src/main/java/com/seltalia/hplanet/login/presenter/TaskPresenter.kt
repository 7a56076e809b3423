/*
 * Drives a CpdView with data from three requests: a CPD info fetch carrying a device flag, an
 * IP-based ad fetch and a URL ping whose response is ignored. loadCpdByIp records a request event
 * to both UmengReporter and AdReportManager before calling. It then reparses the raw JsonObject
 * into CpdModelBean with Gson and records a fail event when the code is non-zero or the data is
 * null. loadCpd shows a loading indicator and either passes the CpdBean on or hides the indicator.
 * Callbacks that touch the view first check isViewDetached.
 */
package com.seltalia.hplanet.login.presenter

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.device.DeviceInfo
import com.seltalia.hplanet.login.view.CpdView
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.manager.RequestParams
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.CpdBean
import com.seltalia.hplanet.mvp.model.CpdModelBean
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import com.seltalia.tanzhi.AdReportManager
import com.seltalia.tanzhi.AdReportManager.EventType
import com.seltalia.umeng.UmengReporter

class TaskPresenter : BasePresenter<CpdView>() {


    /**
     * 请求URL
     */
    fun pingUrl(url: String) {
        // The response body is ignored. Only a failure, and only while the view is attached, is
        // printed and logged under the TaskPresenter tag.
        RequestManager.getInstance(application).call(apiService.getJson(url),
            object : BaseSubscriber<JsonObject>() {
                override fun onNext(response: JsonObject) {
                    if (isViewDetached) {
                        return
                    }

                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    e.printStackTrace()
                    LogUtils.error("TaskPresenter", "onError->" + e.message)
                }

                override fun onFinish() {}
            })
    }

    /**
     * The request event is recorded before the call is made, so each attempt is counted even when
     * it then fails.
     */
    fun loadCpdByIp(ip: String) {// 利用IP获取三优单能力参数
        UmengReporter.reportEvent(
            WenshuApplication.getContext(),
            EventType.EVENT_TYPE_SYD_CMT_IMP_REQUEST.name
        )
        AdReportManager.report(
            "1", System.currentTimeMillis(), "CPD_SYD", "SYD_CMT_IMP_REQUEST",
            EventType.EVENT_TYPE_SYD_CMT_IMP_REQUEST.value
        )
        RequestManager.getInstance(application).call(
            apiService
                .getSydAds(
                    RequestParams.getBaseParams(),
                    RequestParams.getSydParams(ip)
                ), object : BaseSubscriber<JsonObject?>() {
                override fun onNext(result: JsonObject?) {
                    if (isViewDetached) {
                        return
                    }
                    // The JsonObject is turned back into text and parsed into CpdModelBean; code 0
                    // counts as success and any other code as failure.
                    val bean: CpdModelBean = Gson().fromJson(
                        result.toString(),
                        CpdModelBean::class.java
                    )
                    if (bean.code == 0) {
                        val data = bean.data
                        if (data != null) {
                            // Only a zero code with non-null data reaches showCpd; no success
                            // event is recorded here.
                            view.showCpd(data)
                        } else {
                            view.onLoadFailed()
                            // Only the null-data failure reports the app open; the non-zero code
                            // branch does not.
                            AppReporter.getInstance().reportAppOpen()
                            UmengReporter.reportEvent(
                                WenshuApplication.getContext(),
                                EventType.EVENT_TYPE_SYD_CMT_IMP_FAIL.name
                            )
                            AdReportManager.report(
                                "1", System.currentTimeMillis(), "CPD_SYD", "SYD_CMT_IMP_FAIL",
                                EventType.EVENT_TYPE_SYD_CMT_IMP_FAIL.value
                            )
                        }
                    } else {
                        view.onLoadFailed()
                        UmengReporter.reportEvent(
                            WenshuApplication.getContext(),
                            EventType.EVENT_TYPE_SYD_CMT_IMP_FAIL.name
                        )
                        AdReportManager.report(
                            "1", System.currentTimeMillis(), "CPD_SYD", "SYD_CMT_IMP_FAIL",
                            EventType.EVENT_TYPE_SYD_CMT_IMP_FAIL.value
                        )
                    }
                }

                // A transport failure only tells the view; unlike a refused response, it records
                // no fail event to either reporter.
                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.onLoadFailed()
                }

                override fun onFinish() {}
            })
    }

    /**
     * Requests CPD info with the same isAndroid10 flag as MyInfoPresenter: true when the second
     * device id is null or empty.
     */
    fun loadCpd() {
        val param: MutableMap<String, Any> =
            HashMap()
        param["isAndroid10"] = TextUtils.isEmpty(
            DeviceInfo.getInstance().getDeviceId2()
        )
        // The loading indicator shown here is hidden by a failure or a refusal; success leaves it
        // to the view.
        view.showLoading("加载中...")
        RequestManager.getInstance(application).call(apiService.getCpd(param),
            object : BaseSubscriber<BaseResponse<CpdBean>>() {
                override fun onNext(baseResponse: BaseResponse<CpdBean>) {
                    if (isViewDetached) {
                        return
                    }
                    val code = baseResponse.status
                    val data = baseResponse.data
                    // A non-200 status or null data only hides the loading indicator, as a failure does.
                    if (code == 200 && data != null) {
                        view.showCpdInfo(data)
                    } else {
                        view.hideLoading()
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    // Hides the indicator that was shown before the call, as the refused-response
                    // branch does.
                    view.hideLoading()
                }

                override fun onFinish() {}
            })
    }


}
