/*
 * Gathers a batch of download tasks from two ad sources and hands the filtered list to a
 * CpdListener. startLoad caps the batch size and starts the coral loads first, and their results
 * come back through the CoralDownloadListener callbacks. Once every coral load has reported and
 * slots remain, syd requests go out through the app's request manager. Coral completions are
 * counted in finishedCount and syd completions in failCount; when their sum reaches totalCount,
 * collectTasks drops duplicates and installed apps and then delivers the list. Download progress
 * and state callbacks from the held CoralDownload are forwarded to the same listener.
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
import com.seltalia.hplanet.mvp.model.CpdModelBean
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.hplanet.utils.SPUtil
import com.seltalia.hplanet.utils.thread.AsyncTaskRunner
import com.seltalia.hplanet.utils.thread.ThreadTask
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import com.seltalia.tanzhi.AdReportManager
import com.seltalia.umeng.UmengReporter
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.coral.callback.h5.DownloadProcess

class CpdHelper:CoralDownload.CoralDownloadListener {

    /**
     * Created in init with this helper as its listener. Once release sets it to null, pause,
     * resume, choose and stop do nothing.
     */
    private var coralDownload:CoralDownload?
    private val outNetIp by lazy { SPUtil.getInstance().getString("out_net_ip") }
    @Volatile
    private var finishedCount: Int = 0
    @Volatile
    private var failCount: Int = 0
    @Volatile
    private var successCount: Int = 0
    private var coralCoin:Int = 0
    private var sydCoin:Int = 0
    /**
     * Number of completions needed before collectTasks runs. startLoad sets it to the smaller of
     * coralCount + sydCount and the requested limit.
     */
    private var totalCount:Int = 1
    private var coralCount:Int = 0
    private var sydCount:Int = 0
    private var cpdListener:CpdListener ?= null
    /**
     * Collects entries from both sources as they arrive. collectTasks replaces the contents with
     * the filtered list.
     */
    private val tasks:MutableList<TzTaskBean> = mutableListOf()
    /**
     * Last progress reported by CoralDownload, kept until release clears it.
     */
    private var downloadProcess:DownloadProcess ?= null

    init {
        val download = CoralDownload()
        download.setListener(this)
        coralDownload = download
    }

    /**
     * Receives the final task list and relays CoralDownload's load and download state. Every call
     * goes through the nullable cpdListener, so events that arrive before setCpdListener is called
     * are dropped.
     */
    interface CpdListener{
        fun onTasksLoaded(tasks:List<TzTaskBean>)
        fun onDownloadProcess(downloadProcess: DownloadProcess?)
        fun onLoadStart()
        fun onLoadCancel()
        fun onLoadEnd()
        fun onLoadError(msg:String ?)
    }

    /**
     * Releases the held CoralDownload and drops the references, so this helper can no longer drive
     * downloads afterwards.
     */
    fun release(){
        CoralDownload().setListener(null)
        coralDownload?.release()
        downloadProcess = null
        coralDownload = null
    }

    fun pauseDownload(){
        coralDownload?.pause()
    }

    fun resumeDownload(){
        coralDownload?.resume()
    }

    fun chooseDownload(ad: CoralAD?){
        coralDownload?.choose(ad)
    }

    fun stopDownload(){
        coralDownload?.stop()
    }



    /**
     * Runs once the batch is complete. The filtering is done in doInIOThread and the result is
     * published to tasks and onTasksLoaded from doInUIThread.
     */
    private fun collectTasks(){
        AsyncTaskRunner.execute(object : ThreadTask<MutableList<TzTaskBean>>(){
            override fun doInUIThread() {
                // Clearing before addAll leaves tasks holding only the filtered entries, so the
                // listener sees no duplicates and no installed apps.
                tasks.clear()
                tasks.addAll(t)
                cpdListener?.onTasksLoaded(tasks)
            }

            override fun doInIOThread() {
                //过滤相同的包名；
                val filtered = mutableListOf<TzTaskBean>()
                for (tzTaskBean in tasks){
                    // Entries flagged isShCpd are kept as they are and skip the package checks
                    // below.
                    if(tzTaskBean.isShCpd){
                        filtered.add(tzTaskBean)
                        continue
                    }
                    // Scans the entries already kept, so the first of several entries with the
                    // same package name wins. Example: tasks for packages a, b, a keep the first a
                    // and b.
                    var isContain = false
                    for (task in filtered){
                        if(!task.isShCpd && !tzTaskBean.isShCpd && task.downLoadPkgName == tzTaskBean.downLoadPkgName){
                            isContain = true
                            break
                        }
                    }
                    // A non-coral entry is kept only if its package name is non-empty, not already
                    // kept, and not reported as installed by DeviceInfo.
                    if(!isContain && !TextUtils.isEmpty(tzTaskBean.downLoadPkgName) && !DeviceInfo.getInstance().isNonSystemAppInstalled(
                            tzTaskBean.downLoadPkgName
                        )){
                        filtered.add(tzTaskBean)
                    }
                }
                t = filtered
            }
        })
    }


    private fun loadCoral(isLoadExpress:Boolean){
        // Issues coralCount single-ad loads; this count is not capped by totalCount. Each result
        // adds one to finishedCount.
        for (i in 1..coralCount){
            coralDownload?.load(1,isLoadExpress)
        }
    }

    private fun loadSydAds(){
        // Sizes the syd batch to the free slots. Example: with totalCount 3 and two coral
        // successes, maxCount is 1, so even with sydCount 4 only one request is sent.
        val maxCount = totalCount - successCount
        val requestCount = if(maxCount > sydCount) sydCount else maxCount
        for (i in 1..requestCount){
            requestSydAds(outNetIp)
        }
    }

    fun onSydSuccess(dataBean:CpdModelBean.DataBean){
        LogUtils.log("syd -> onLoadSuccess ${dataBean.materials.firstOrNull()?.title}")

        // Only materials with both an apk name and a download URL become tasks. The others are
        // skipped, but the response still counts as one completion.
        for (materialsBean in dataBean.materials){
            if(!TextUtils.isEmpty(materialsBean.app_apk_name) && !TextUtils.isEmpty(materialsBean.app_url)){
                val taskBean = TzTaskBean(
                    materialsBean.icons,
                    materialsBean.description,
                    materialsBean.title,
                    false,
                    sydCoin,
                    0,
                    materialsBean.app_apk_name,
                )
                // The tracker holds the URLs that reportTracker requests for this entry's events.
                taskBean.app_url = materialsBean.app_url
                taskBean.trackerBean = materialsBean.tracker
                tasks.add(taskBean)
            }
        }
        // Both counters move: failCount records one more syd completion and successCount one more
        // successful load.
        failCount += 1
        successCount += 1
        if (failCount  + finishedCount >= totalCount){
            collectTasks()
        }
    }

    /**
     * Counts a syd request that produced no data as finished, so the batch can still complete.
     */
    fun sydModelFail(){
        LogUtils.log("syd -> sydModelFail")
        failCount += 1
        if (failCount  + finishedCount >= totalCount){
            collectTasks()
        }
    }

    /**
     * Logs a request event on both report channels before the call. Each outcome of the shown
     * callbacks ends in onSydSuccess or sydModelFail, so each response adds one to failCount.
     */
    fun requestSydAds(ip:String){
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
                WenshuApplication.getContext().dataManager.getSydAds(RequestParams.getBaseParams(), RequestParams.getSydParams(ip)),
                object : BaseSubscriber<JsonObject?>() {
                    override fun onFailure(throwable: Throwable) {
                        sydModelFail()
                    }

                    override fun onNext(jsonObject: JsonObject?) {
                        val cpdModelBean = Gson().fromJson(
                            jsonObject.toString(),
                            CpdModelBean::class.java
                        )
                        // A code of 0 with data is a success. A code of 0 with no data, and any
                        // other code, both count as failures and log the fail event.
                        if (cpdModelBean.code == 0) {
                            cpdModelBean.data?.apply {
                                onSydSuccess(this)
                            }?:run {
                                sydModelFail()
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
                            sydModelFail()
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
     * 
     * @param totalCount  限制请求广告的最大个数；coralCount + sydCount > totalCount ，totalCount 生效
     * @param coralCoin  珊瑚任务的金币
     * @param sydCoin  赛义德任务的金币
     * @param coralCount 对应珊瑚的请求
     * @param sydCount 对应赛义德 的请求
     * @param isLoadExpress 珊瑚-自渲染或模版
     *
     */
    fun startLoad(totalCount:Int,coralCoin:Int,coralCount:Int,sydCoin:Int,sydCount:Int,isLoadExpress:Boolean = true){
        // Example: coralCount 2 and sydCount 4 give 6, which is capped to a totalCount of 5; the
        // coral loads still number 2.
        var total = coralCount+sydCount
        total = if(total > totalCount) totalCount else total
        this.totalCount = total
        this.coralCoin = coralCoin
        this.sydCoin = sydCoin
        this.coralCount = coralCount
        this.sydCount = sydCount
        // Coral takes priority. Syd is requested here only when coralCount is 0; otherwise the syd
        // requests start from the coral callbacks. With no requests at all, the listener gets the
        // current tasks unfiltered.
        when{
            coralCount > 0 -> loadCoral(isLoadExpress)
            sydCount > 0 -> loadSydAds()
            else ->{cpdListener?.onTasksLoaded(tasks)}
        }
    }

    fun setCpdListener(cpdListener: CpdListener){
        this.cpdListener = cpdListener
    }

    override fun onLoadStart() {
        cpdListener?.onLoadStart()
    }

    override fun onDownloadProcessChanged(downloadProcess: DownloadProcess?) {
        // Cached so release can clear it. onDownloadReset forwards null to the listener without
        // touching this field.
        this.downloadProcess = downloadProcess
        cpdListener?.onDownloadProcess(downloadProcess)
    }

    override fun onDownloadReset() {
        cpdListener?.onDownloadProcess(null)
    }

    override fun onLoadEnd() {
        cpdListener?.onLoadEnd()
    }

    override fun onLoadFail() {
        LogUtils.log("sh -> onLoadFail")
        // A failed coral load still counts as finished, so the batch is not left waiting for it.
        finishedCount += 1
        if(finishedCount + failCount >= totalCount){
            collectTasks()
        }else{
            // Starts syd only when all coral loads have reported and slots remain. Example: with
            // coralCount 2 and totalCount 4, finishedCount is 2 after the second coral result and
            // the sum 2 is below 4, so syd requests go out.
            if(coralCount <= finishedCount && totalCount > finishedCount){
                loadSydAds()
            }
        }
    }

    override fun onLoadSuccess(list: List<CoralAD>?) {
        // A null list still counts below as one finished and successful load.
        list?.apply {
            for (ad in this){
                // The title falls back to the description when it is empty. This entry passes true
                // as the fourth argument and carries its CoralAD, unlike syd entries.
                val taskBean = TzTaskBean(
                    ad.icon,
                    if(TextUtils.isEmpty(ad.title)) ad.description else ad.title,
                    null,
                    true,
                    coralCoin,
                    0,
                    null,
                )
                taskBean.coralAd = ad
                tasks.add(taskBean)
            }
        }

        LogUtils.log("sh -> onLoadSuccess")
        finishedCount += 1
        successCount += 1


        // Same completion test as in onLoadFail. Each success here raises successCount, which
        // lowers how many syd requests loadSydAds sends.
        if(finishedCount + failCount >= totalCount){
            collectTasks()
        }else{
            if(coralCount <= finishedCount && totalCount > finishedCount){
                loadSydAds()
            }
        }
    }

    override fun onLoadError(msg: String?) {
        cpdListener?.onLoadError(msg)
    }

    override fun onLoadCancel() {
        cpdListener?.onLoadCancel()
    }

    /**
     * Maps a syd event name to a report on both channels plus a request to the first URL of the
     * matching tracker list. Names not listed here do nothing.
     */
    fun reportTracker(trackerBean: CpdModelBean.DataBean.MaterialsBean.TrackerBean, eventName:String?) {
        when (eventName) {
            "SYD_CMT_IMP_INSTALL_START" -> {
                UmengReporter.reportEvent(
                    WenshuApplication.getContext(),
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_START.name
                )
                AdReportManager.report(
                    "1",
                    System.currentTimeMillis(),
                    "CPD_SYD",
                    "SYD_CMT_IMP_INSTALL_START",
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_START.value
                )
                AppReporter.getInstance().requestJson(trackerBean.install_start[0])
            }
            "SYD_CMT_IMP_DOWNLOAD_SUCCESS" -> {
                UmengReporter.reportEvent(
                    WenshuApplication.getContext(),
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS.name
                )
                AdReportManager.report(
                    "1",
                    System.currentTimeMillis(),
                    "CPD_SYD",
                    "SYD_CMT_IMP_DOWNLOAD_SUCCESS",
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS.value
                )
                AppReporter.getInstance().requestJson(trackerBean.download_finish[0])
            }
            "SYD_CMT_IMP_INSTALL_FINISH" -> {
                UmengReporter.reportEvent(
                    WenshuApplication.getContext(),
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_FINISH.name
                )
                AdReportManager.report(
                    "1",
                    System.currentTimeMillis(),
                    "CPD_SYD",
                    "SYD_CMT_IMP_INSTALL_FINISH",
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_FINISH.value
                )
                AppReporter.getInstance().requestJson(trackerBean.install_finish[0])
            }
            "SYD_CMT_IMP_SHOW" -> {
                UmengReporter.reportEvent(
                    WenshuApplication.getContext(),
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_SHOW.name
                )
                AdReportManager.report(
                    "1",
                    System.currentTimeMillis(),
                    "CPD_SYD",
                    "SYD_CMT_IMP_SHOW",
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_SHOW.value
                )
                AppReporter.getInstance().requestJson(trackerBean.show[0])
            }
            "SYD_CMT_IMP_CLICK" -> {
                UmengReporter.reportEvent(
                    WenshuApplication.getContext(),
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_CLICK.name
                )
                AdReportManager.report(
                    "1",
                    System.currentTimeMillis(),
                    "CPD_SYD",
                    "SYD_CMT_IMP_CLICK",
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_CLICK.value
                )
                AppReporter.getInstance().requestJson(trackerBean.clikc[0])
            }
            "SYD_CMT_IMP_ACTIVATION" -> {
                UmengReporter.reportEvent(
                    WenshuApplication.getContext(),
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.name
                )
                AdReportManager.report(
                    "1",
                    System.currentTimeMillis(),
                    "CPD_SYD",
                    "SYD_CMT_IMP_ACTIVATION",
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.value
                )
                AppReporter.getInstance().requestJson(trackerBean.activation[0])
            }
            "SYD_CMT_IMP_DOWNLOAD_START" -> {
                UmengReporter.reportEvent(
                    WenshuApplication.getContext(),
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START.name
                )
                AdReportManager.report(
                    "1",
                    System.currentTimeMillis(),
                    "CPD_SYD",
                    "SYD_CMT_IMP_DOWNLOAD_START",
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START.value
                )
                AppReporter.getInstance().requestJson(trackerBean.download_start[0])
            }
        }
    }


}
