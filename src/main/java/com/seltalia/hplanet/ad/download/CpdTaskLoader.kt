/*
 * Produces one download task for the caller, trying the syd ad request first and falling back to
 * the zs download list. load starts the chain. A usable first syd material becomes a task of type
 * "2", while a failed request, a non-zero code, missing data or an unusable material calls
 * loadZsDownloads instead. The fallback picks the first listed app whose package is not among the
 * user's installed packages and builds a task of type "3". Every branch of the shown callbacks
 * ends in one onSuccess or onError on the TaskCallback, and both task types use taskCoin as their
 * coin.
 */
package com.seltalia.hplanet.ad.download

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.device.DeviceInfo
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.manager.RequestParams
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.CpdModelBean
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.utils.SPUtil
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.tanzhi.AdReportManager
import com.seltalia.tanzhi.bean.ZsDowloadItem
import com.seltalia.tanzhi.bean.ZsDowloadsBean
import com.seltalia.umeng.UmengReporter

/**
 * 用于下载任务广告数据的加载
 */
class CpdTaskLoader(
    val taskCoin:Int,
    val listener: TaskCallback
) {

    fun bindCpdListener(cpdListener: CpdHelper.CpdListener){

    }

    /**
     * Logs the request event on both channels, then asks for syd ads using out_net_ip, which is
     * read from SPUtil again on every call.
     */
    private fun loadSydAds(){
        UmengReporter.reportEvent(
            WenshuApplication.getContext(),
            AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_REQUEST.name
        )
        AdReportManager.report(
            "1",
            System.currentTimeMillis(),
            "CPD_SYD",
            "SYD_CMT_IMP_REQUEST",
            AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_REQUEST.value
        )
        RequestManager.getInstance(WenshuApplication.getContext())
            .call(
                WenshuApplication.getContext().dataManager.getSydAds(RequestParams.getBaseParams(), RequestParams.getSydParams(SPUtil.getInstance().getString("out_net_ip"))),
                object : BaseSubscriber<JsonObject?>() {
                    // Any request failure falls straight through to the zs list.
                    override fun onFailure(throwable: com.seltalia.library.net.neterror.Throwable) {
                       loadZsDownloads()
                    }

                    override fun onNext(jsonObject: JsonObject?) {
                        val cpdModelBean = Gson().fromJson(
                            jsonObject.toString(), CpdModelBean::class.java
                        )
                        // Only the first material is considered. If it lacks an apk name or URL,
                        // the remaining materials are not tried.
                        if (cpdModelBean.code == 0) {
                            cpdModelBean.data?.apply {
                                if(materials.size > 0 ){
                                    val materialsBean = materials[0]
                                    if(!TextUtils.isEmpty(materialsBean.app_apk_name) && !TextUtils.isEmpty(materialsBean.app_url)){
                                        val taskBean = TzTaskBean(
                                            materialsBean.icons,
                                            materialsBean.description,
                                            materialsBean.title,
                                            false,
                                            taskType = "2",
                                            coin = taskCoin,
                                            state = 0,
                                            downLoadPkgName = materialsBean.app_apk_name,
                                            )
                                        taskBean.app_url = materialsBean.app_url
                                        taskBean.trackerBean = materialsBean.tracker
                                        // Success here ends the chain, and the zs list is not
                                        // requested.
                                        listener.onSuccess(taskBean)
                                    }else{
                                        loadZsDownloads()
                                    }
                                }else{
                                    loadZsDownloads()
                                }
                            }?:run {
                                // A code of 0 with no data falls back to zs and also logs the fail
                                // event; the fallback starts before the reports are sent.
                                loadZsDownloads()
                                //数据请求项目应该是空的
                                AppReporter.getInstance().reportAppOpen()
                                UmengReporter.reportEvent(
                                    WenshuApplication.getContext(),
                                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_FAIL.name
                                )
                                AdReportManager.report(
                                    "1",
                                    System.currentTimeMillis(),
                                    "CPD_SYD",
                                    "SYD_CMT_IMP_FAIL",
                                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_FAIL.value
                                )
                            }
                        }else{
                            // A non-zero code also falls back and logs the same fail event.
                            loadZsDownloads()
                            UmengReporter.reportEvent(
                                WenshuApplication.getContext(),
                                AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_FAIL.name
                            )
                            AdReportManager.report(
                                "1",
                                System.currentTimeMillis(),
                                "CPD_SYD",
                                "SYD_CMT_IMP_FAIL",
                                AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_FAIL.value
                            )
                        }
                    }

                    override fun onFinish() {
                    }
                }
            )
    }


    /**
     * 加载志数的下载安装包数据
     */
    private fun loadZsDownloads(){
        val context = WenshuApplication.getContext()
        // The work runs on the app's scheduler and results are observed on the Android main
        // thread, so listener callbacks arrive on the main thread.
        context.dataManager.zsDownloads()
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(context.scheduler)
            .subscribe(object : rx.Subscriber<BaseResponse<ZsDowloadsBean>>() {
                override fun onCompleted() {
                }

                // Throwable here is Kotlin's own type, as rx.Subscriber requires, unlike the
                // library type named in full above.
                override fun onError(e: Throwable) {
                    listener.onError()
                }

                override fun onNext(dowloadsBean: BaseResponse<ZsDowloadsBean>?) {
                    dowloadsBean?.apply {
                        // Only a status of 200 with data continues; every other response calls
                        // onError.
                        if(status == 200 && data != null){
                            //去除用户包中存在的app
                            val installedPackages = DeviceInfo.getInstance().getUserPackageNames()
                            val appList = data?.appList
                            if (appList != null) {
                                var appToDownload: ZsDowloadItem? = null
                                // Takes the first app that is not installed. Example: for the list
                                // a, b, c with a installed, continue@out skips a and b is chosen.
                                // If all are installed, appToDownload stays null and onError is
                                // called.
                                out@ for (appTask in appList) {
                                    if (installedPackages != null) {
                                        for (installedPackage in installedPackages) {
                                            if (appTask.pkg == installedPackage) {
                                                continue@out
                                            }
                                        }
                                    }
                                    appToDownload = appTask
                                    break
                                }
                                appToDownload?.apply {
                                    // remark fills both the second and third arguments, and no
                                    // tracker is set, unlike syd tasks.
                                    val taskBean = TzTaskBean(
                                        this.icon,
                                        this.remark,
                                        this.remark,
                                        false,
                                        taskType = "3",
                                        coin = taskCoin,
                                        state = 0,
                                        downLoadPkgName = this.pkg,
                                        )
                                    taskBean.app_url = this.url
                                    listener.onSuccess(taskBean)
                                } ?: run {
                                    listener.onError()
                                }
                            }else{
                                listener.onError()
                            }
                        }else{
                            listener.onError()
                        }
                    } ?: listener.onError()
                }
            })
    }

    /**
     * Each call starts a new, independent request chain; nothing tracks a chain already in
     * progress.
     */
    fun load(){
        loadSydAds()
    }

}
