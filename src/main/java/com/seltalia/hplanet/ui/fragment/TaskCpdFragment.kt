/*
 * Builds a three-column grid of app-install tasks, walks the chosen task through download, install
 * and foreground use, and fires tracking pings and reports at each stage. initViewsAndEvents
 * attaches the presenter and asks for settings, which arrive in showCpdInfo; that resets the list
 * and sends cpdTotal item requests. Each answer or failure (showCpd, onLoadFailed, and the Coral
 * callbacks) bumps a counter, and the last answer runs loadFakeTasks, which filters the list off
 * the UI thread and redraws. A click moves the task on by its state; download callbacks, the
 * install watcher and onResume's checkActivation then update that state. All of these act on
 * adapter.currentPosition() as the current task.
 */
package com.seltalia.hplanet.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.seltalia.hplanet.R
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.ad.AdInfo
import com.seltalia.hplanet.ad.CoralPackageManager
import com.seltalia.hplanet.ad.download.CoralDownload
import com.seltalia.hplanet.ad.express.AdExpressTracker
import com.seltalia.hplanet.login.view.CpdView
import com.seltalia.hplanet.common.watch.DownloadHelper
import com.seltalia.hplanet.device.AppSettings
import com.seltalia.hplanet.device.DeviceInfo
import com.seltalia.hplanet.login.presenter.TaskPresenter
import com.seltalia.hplanet.manager.DownloadApkManager
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.mvp.model.CpdBean
import com.seltalia.hplanet.mvp.model.CpdModelBean
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.mytask.adapter.TaskAdapter2
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.activitys.TaskCpdActivity
import com.seltalia.hplanet.ui.fragment.base.BaseFragment
import com.seltalia.hplanet.ui.widgets.DialogListener
import com.seltalia.hplanet.ui.widgets.TaskCpdDialog
import com.seltalia.hplanet.ui.widgets.TaskDialog
import com.seltalia.hplanet.utils.AppUsageUtils
import com.seltalia.hplanet.utils.SPUtil
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.hplanet.utils.SpaceItemDecoration2
import com.seltalia.hplanet.utils.thread.AsyncTaskRunner
import com.seltalia.hplanet.utils.thread.ThreadTask
import com.seltalia.tanzhi.AdReportManager
import com.seltalia.umeng.UmengReporter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.coral.callback.h5.DownloadProcess
import kotlinx.android.synthetic.main.activity_task.*

class TaskCpdFragment : BaseFragment(), CpdView, OnRefreshListener,
    CoralDownload.CoralDownloadListener, ItemClickListener2, DownloadApkManager.DownloadListener {
    // The synthetic views srl_task, recy_task and iv_empty used below come from this layout
    // through the kotlinx synthetic import.
    override fun getLayoutId(): Int
        = R.layout.activity_task

    // Shares fakeTaskList by reference, and its currentPosition() is the index every download,
    // install and activation callback works on.
    private var adapter: TaskAdapter2? = null
    // Used only for isShCpd tasks, while cpdDialog serves the others; both are dismissed once a
    // download starts or an install succeeds.
    private var taskDialog: TaskDialog? = null
    private var cpdDialog: TaskCpdDialog? = null
    private var coralDownload: CoralDownload? = null
    // Last process handed over by the Coral SDK in onDownloadProcessChanged; the isShCpd branches
    // report their download, install and activation steps through it.
    private var downloadProcess: DownloadProcess? = null

    // Makes the 5-second branch of checkActivation open AwardActivity only once per task start;
    // state 0 clicks clear it.
    private var awardJumped = false

    private var taskCoin = 0
    private var sydCoin = 0
    // Expected and received answer counts for the two sources; a round is over only when each
    // count reaches its total.
    private var coralLoadTotal = 0
    private var cpdTotal = 0
    @Volatile
    private var coralLoadCount = 0
    @Volatile
    private var cpdLoadCount = 0

    // At most one watcher exists; startInstallWatch creates it lazily and stopInstallWatch drops
    // it so the next start builds a new one.
    private var installWatcher: DownloadHelper? = null

    private val tag: String = TaskCpdFragment::class.java.simpleName

    private val taskPresenter by lazy {
        TaskPresenter()
    }


    // The adapter renders this list and it is changed only on the UI thread; loadFakeTasks filters
    // a copy and swaps the result back in.
    private val fakeTaskList = ArrayList<TzTaskBean>()

    // Read from SPUtil once, on the first CPD request, so a stored value that changes later is not
    // picked up.
    private val outNetIp by lazy {
        SPUtil.getInstance().getString("out_net_ip")
    }

    // -1 until showCpdInfo has run; showTaskDialog and onResume do nothing while it holds.
    private var needSeconds = -1

    // Shows the dialog matching the task's source. For non-isShCpd tasks the dialog's button pings
    // the first click tracker, registers this fragment for download callbacks and starts the APK
    // download with the task's URL and package.
    private fun showTaskDialog(position: Int) {
        if (needSeconds == -1) return
        if (fakeTaskList[position].isShCpd) {
            taskDialog = TaskDialog(requireActivity())
            taskDialog?.show()
            taskDialog?.setData(fakeTaskList[position].coralAd, needSeconds, taskCoin)
        } else {
            cpdDialog = TaskCpdDialog(
                requireActivity(), object : DialogListener {
                    override fun onClick(view: View) {
                        fakeTaskList[position].trackerBean?.let { trackerBean ->
                            LogUtils.d("CPD -> clikc")
                            UmengReporter.reportEvent(
                                WenshuApplication.getContext(),
                                AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_CLICK.name
                            )
                            // Indexing [0] throws if the click list is empty.
                            taskPresenter.pingUrl(trackerBean.clikc[0])
                            // 上报
                            AdReportManager.report(
                                "1",
                                System.currentTimeMillis(),
                                "CPD_SYD",
                                "SYD_CMT_IMP_CLICK",
                                AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_CLICK.value
                            )
                        }
                        DownloadApkManager.getInstance().addListener(this@TaskCpdFragment)
                        DownloadApkManager.getInstance().startDownload(
                            requireActivity(),
                            fakeTaskList[position].app_url,
                            fakeTaskList[position].downLoadPkgName
                        )
                    }
                })
            cpdDialog?.setData(
                fakeTaskList[position].title, fakeTaskList[position].description, fakeTaskList[position].icon, needSeconds, sydCoin)
            cpdDialog?.show()
        }
    }

    // Keeps every isShCpd task, and a non-isShCpd task only if its package name is set, not
    // already kept, and not installed as a non-system app. Example: packages a, a, b with b
    // installed leaves the first a only. The result is passed through the task's t field to
    // doInUIThread.
    private fun loadFakeTasks() {
        // A copy taken on the UI thread is filtered off it, so a refresh may change the list meanwhile.
        val tasks = ArrayList(fakeTaskList)
        AsyncTaskRunner.execute(object : ThreadTask<List<TzTaskBean>>() {
            override fun doInIOThread() {
                val tempList: MutableList<TzTaskBean> = ArrayList()
                for (task in tasks) {
                    if(task.isShCpd){
                        tempList.add(task)
                        continue
                    }
                    var hasSame = false
                    for (item in tempList) {
                        LogUtils.d(item.title)
                        // Only non-isShCpd items are compared, since isShCpd tasks were already
                        // kept above.
                        if (!item.isShCpd && !task.isShCpd) {
                            hasSame = hasSame || item.downLoadPkgName == task.downLoadPkgName
                        }
                    }

                    if (!hasSame && !TextUtils.isEmpty(task.downLoadPkgName) &&
                        !DeviceInfo.getInstance().isNonSystemAppInstalled(task.downLoadPkgName)
                    ) {
                        tempList.add(task)
                    }
                }
                t = tempList
            }

            override fun doInUIThread() {
                fakeTaskList.clear()
                fakeTaskList.addAll(t)
                refreshView()
            }

        })
    }

    private fun loadCpdData() {
        LogUtils.d(tag, "syd loadCPDData")
        // Each request answers through showCpd on success or onLoadFailed on failure, and either
        // one counts towards cpdTotal.
        taskPresenter.loadCpdByIp(outNetIp)
    }

    // Sends only the requests still owed: with cpdTotal 3 and cpdLoadCount 1 it sends 2, and none
    // once the count reaches the total.
    private fun loadCpdRepeatedly() {
        for (i in cpdLoadCount until cpdTotal) {
            loadCpdData()
        }
    }

    private fun requestCpdData(){
        // Asks for the round settings, which come back through showCpdInfo.
        taskPresenter.loadCpd()
    }

    private fun loadCoralAds() {
        // repeat runs no times when the difference is zero or negative.
        repeat(coralLoadTotal - coralLoadCount) {
            coralDownload?.load(1, true)
        }
    }

    // Ends a round: hides loading, stops the pull-to-refresh spinner, rebinds the grid and shows
    // the empty image only when no task is left.
    private fun refreshView(){
        // A load that answers after the screen was closed has no view left to refresh.
        if (view == null) return
        hideLoading()
        srl_task.finishRefresh()
        adapter?.notifyDataSetChanged()
        if (fakeTaskList.size == 0) {
            iv_empty.visibility = View.VISIBLE
        } else {
            iv_empty.visibility = View.GONE
            // Runs on every non-empty redraw, so each refresh sends the show events again.
            reportShowEvents()
        }
    }

    private fun stopInstallWatch() {
        installWatcher?.stop()
        installWatcher = null
    }

    // Runs on resume to judge whether the task just used has earned its reward. It stops the
    // install watcher and works only on a task whose package was recorded by installSuc and whose
    // state is not 3. If needSeconds is 0 the task goes straight to 2; otherwise the app's
    // foreground time picks the next state.
    private fun checkActivation() {
        adapter?.let { taskAdapter ->
            val position = taskAdapter.currentPosition()
            // The empty check keeps the index below from throwing; currentPosition() must also lie
            // inside the list.
            if (fakeTaskList.size == 0 || fakeTaskList[position].state == 3) return
            fakeTaskList[position].currentPkgName?.let { currentPkgName ->
                stopInstallWatch()
                if (needSeconds == 0) {
                    // The state != 2 guard sends activation reports only the first time a task
                    // reaches state 2.
                    if (fakeTaskList[position].isShCpd && fakeTaskList[position].state != 2) {
                        downloadProcess?.reportAppActivated()
                    } else if (!fakeTaskList[position].isShCpd && fakeTaskList[position].state != 2) {
                        fakeTaskList[position].trackerBean?.let { trackerBean ->
                            UmengReporter.reportEvent(
                                WenshuApplication.getContext(),
                                AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.name
                            )
                            // 上报
                            AdReportManager.report(
                                "1",
                                System.currentTimeMillis(),
                                "CPD_SYD",
                                "SYD_CMT_IMP_ACTIVATION",
                                AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.value
                            )
                            LogUtils.d("CPD -> activation")
                            taskPresenter.pingUrl(trackerBean.activation[0])
                        }
                    }
                    fakeTaskList[position].state = 2
                    taskAdapter.notifyItemChanged(position)
                    return
                }
                when {
                    AppUsageUtils.getForegroundSeconds(mContext, currentPkgName) >= needSeconds -> {
                        if (fakeTaskList[position].isShCpd && fakeTaskList[position].state != 2) {
                            downloadProcess?.reportAppActivated()
                        } else if (!fakeTaskList[position].isShCpd && fakeTaskList[position].state != 2) {
                            fakeTaskList[position].trackerBean?.let { trackerBean ->
                                LogUtils.d("CPD -> activation")
                                UmengReporter.reportEvent(
                                    WenshuApplication.getContext(),
                                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.name
                                )
                                // 上报
                                AdReportManager.report(
                                    "1",
                                    System.currentTimeMillis(),
                                    "CPD_SYD",
                                    "SYD_CMT_IMP_ACTIVATION",
                                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.value
                                )
                                taskPresenter.pingUrl(trackerBean.activation[0])
                            }
                        }
                        fakeTaskList[position].state = 2
                        taskAdapter.notifyItemChanged(position)
                    }
                    AppUsageUtils.getForegroundSeconds(mContext, currentPkgName) >= 5 -> {
                        // Returns from checkActivation itself, so a second resume in this state
                        // changes nothing.
                        if (awardJumped) return
                        awardJumped = true
                        fakeTaskList[position].state = 4
                        taskAdapter.notifyItemChanged(taskAdapter.currentPosition())
                        val bundle = Bundle()
                        bundle.putInt("main_cur_coin", 0)
                        bundle.putString("main_carrier_type", "CPD")
                        openActivity(AwardActivity::class.java, bundle)
                    }
                    else -> {
                        fakeTaskList[position].state = 1
                        taskAdapter.notifyItemChanged(taskAdapter.currentPosition())
                    }
                }
            }
        }
    }

    // Creates and starts one install watcher unless the host is finishing. It is called from
    // onDownloadStart and onInstallPrepare.
    private fun startInstallWatch() {
        if (requireActivity().isFinishing) return
        if (installWatcher == null) {
            installWatcher = DownloadHelper(mContext, object : DownloadHelper.InstallListener {
                // On any install, tags the current task with the package, sets state 1 and reports
                // the install for its source. Any exception is printed and swallowed, so one bad
                // report cannot stop the watcher callback.
                override fun installSuc(packageName: String?) {
                    try {
                        taskDialog?.dismiss()
                        cpdDialog?.dismiss()
                        if (adapter == null) return
                        val position = adapter!!.currentPosition()
                        fakeTaskList[position].currentPkgName = packageName
                        fakeTaskList[position].state = 1
                        adapter!!.notifyItemChanged(position)
                        if (fakeTaskList[position].isShCpd) {
                            AppReporter.getInstance().reportAppIcon(
                                packageName,
                                fakeTaskList[position].description,
                                fakeTaskList[position].icon
                            )
                            // For Coral tasks the install is reported to the SDK and recorded in
                            // CoralPackageManager, with the ad's title and description and the
                            // download URL.
                            downloadProcess?.reportInstallSuccess(false)
                            CoralPackageManager.getInstance().addPackage(AdInfo().apply {
                                name = fakeTaskList[position].coralAd?.title
                                code = fakeTaskList[position].coralAd?.description
                                url = downloadProcess?.downloadUrl
                            })
                        } else {
                            fakeTaskList[position].trackerBean?.let { trackerBean ->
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
                                LogUtils.d("CPD -> install_start")
                                // The install-start and install-finish trackers are both sent
                                // here, back to back, because only the finished install is seen.
                                taskPresenter.pingUrl(trackerBean.install_start[0])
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
                                LogUtils.d("CPD -> install_finish")
                                taskPresenter.pingUrl(trackerBean.install_finish[0])
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
            installWatcher!!.start()
        }
    }

    // Sends a show report and the first show tracker for every non-isShCpd task that has a
    // tracker; isShCpd tasks send nothing here.
    private fun reportShowEvents() {
        fakeTaskList.forEach {item ->
            if (!item.isShCpd) {
                item.trackerBean?.let {
                    LogUtils.d("CPD -> show")
                    UmengReporter.reportEvent(
                        WenshuApplication.getContext(),
                        AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_SHOW.name
                    )
                    // 上报
                    AdReportManager.report(
                        "1",
                        System.currentTimeMillis(),
                        "CPD_SYD",
                        "SYD_CMT_IMP_SHOW",
                        AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_SHOW.value
                    )
                    taskPresenter.pingUrl(it.show[0])
                }
            }
        }
    }

    private fun initListener() {
        srl_task.setOnRefreshListener(this)
    }

    private fun initView() {
        recy_task.layoutManager = GridLayoutManager(activity, 3)
        // Ten dp of spacing for three columns, matching the grid's span count.
        recy_task.addItemDecoration(SpaceItemDecoration2(3, SpaceItemDecoration2.dpToPx(10f)))

        // The adapter gets the same list instance that loadFakeTasks and showCpd change, which is
        // why each change is followed by a notify call.
        adapter = TaskAdapter2(fakeTaskList, activity!!)
        recy_task.adapter = adapter
        recy_task.setItemViewCacheSize(10)
        adapter?.setItemClickListener(this)
    }

    // The Coral SDK hands over its download here, and the APK is fetched through
    // DownloadApkManager like other tasks so the same callbacks report it. The !! throws if the
    // SDK passes null.
    override fun onDownloadProcessChanged(downloadProcess: DownloadProcess?) {
        //sdk下载
        this.downloadProcess = downloadProcess
        val downloadUrl = downloadProcess!!.downloadUrl
        val packageName = downloadProcess.packageName
        DownloadApkManager.getInstance().addListener(this@TaskCpdFragment)
        DownloadApkManager.getInstance().startDownload(requireActivity(), downloadUrl, packageName)
    }

    override fun onInstallPrepare() {
        taskDialog?.dismiss()
        // The watcher starts before the install begins so installSuc can catch the new package.
        startInstallWatch()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // A pause, resume, failure or cancel leaves the task's state and the open dialog untouched.
    override fun onDownloadPause() {

    }

    override fun onDownloadResume() {

    }

    override fun onDownloadFail(msg: String?) {
    }

    override fun onDownloadCancel() {
    }

    // Starts a round from the settings. Since coralLoadTotal is set to 0, only cpdTotal decides
    // the path: with cpdTotal 2 the list is cleared and 2 requests go out; with 0 the empty view
    // is shown.
    override fun showCpdInfo(data: CpdBean) {
        needSeconds = data.needSeconds
        taskCoin = 0
        sydCoin = data.coinSyd
        coralLoadTotal = 0
        cpdTotal = data.cpd_SYD
        if (coralLoadTotal + cpdTotal > 0) {
            coralLoadCount = 0
            cpdLoadCount = 0
            // The list and both counters are reset before the first new request goes out, so
            // counts and items from a previous refresh cannot mix with this round; the grid is
            // told the rows are gone.
            fakeTaskList.clear()
            adapter?.notifyDataSetChanged()
            if (cpdTotal > 0) {
                loadCpdRepeatedly()
            } else {
                refreshView()
            }
        } else {
            hideLoading()
            refreshView()
            // The host must be TaskCpdActivity for this cast; it is told the task list is empty
            // only after the splash has been shown.
            if (AppSettings.splashShown) {
                (activity as TaskCpdActivity).onTaskEmpty()

            }
        }
    }

    // Stops watching installs for the old list, then runs the whole round again from the settings
    // request.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        stopInstallWatch()
        requestCpdData()
    }

    // Adds one task per material that has both a package name and a download URL, priced at
    // sydCoin. The last expected answer starts filtering: with cpdTotal 2 the first answer only
    // counts, and the second calls loadFakeTasks because coralLoadTotal is 0.
    override fun showCpd(dataBean: CpdModelBean.DataBean) {
        for (material in dataBean.materials) {
            if (TextUtils.isEmpty(material.app_apk_name) || TextUtils.isEmpty(
                    material.app_url)
            ) continue
            val item = TzTaskBean(
                material.icons, material.description, material.title,
                false,
                sydCoin, 0, material.app_apk_name
            )
            item.app_url = material.app_url
            item.trackerBean = material.tracker
            fakeTaskList.add(item)
        }
        cpdLoadCount++
        if (cpdLoadCount >= cpdTotal) {
            if (coralLoadTotal == 0 || coralLoadCount >= coralLoadTotal) {
                loadFakeTasks()
            } else {
                loadCoralAds()
            }
        }
        LogUtils.d(tag, "syd getCpdModelSuc $cpdLoadCount")
    }

    // A failure still counts as an answer, so the round ends with whatever the other requests
    // returned.
    override fun onLoadFailed() {
        LogUtils.d(tag, "syd getCpdModelFail")
        cpdLoadCount++
        if (cpdLoadCount >= cpdTotal) {
            if (coralLoadTotal == 0 || coralLoadCount >= coralLoadTotal) {
                loadFakeTasks()
            } else {
                loadCoralAds()
            }
        }
        LogUtils.d(tag, "syd getCpdModelFail $cpdLoadCount")
    }

    // Releases the Coral loader and the shared DownloadApkManager, stops the watcher and detaches
    // the presenter so late answers do not reach this fragment.
    override fun onDestroy() {
        coralDownload?.release()
        downloadProcess = null
        DownloadApkManager.getInstance().release()
        stopInstallWatch()
        taskPresenter.detachView()
        super.onDestroy()
    }

    // Closes the dialog, reports the start through the SDK or the download_start tracker for the
    // current task, and starts watching for the install.
    override fun onDownloadStart() {
        taskDialog?.dismiss()
        cpdDialog?.dismiss()
        val position = adapter!!.currentPosition()
        if (fakeTaskList[position].isShCpd) {
            downloadProcess?.reportDownloadStart(false)
        } else {
            LogUtils.d("CPD -> onDownloadStart")
            fakeTaskList[position].trackerBean?.let { trackerBean ->
                UmengReporter.reportEvent(
                    WenshuApplication.getContext(),
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START.name
                )
                // 上报
                AdReportManager.report(
                    "1",
                    System.currentTimeMillis(),
                    "CPD_SYD",
                    "SYD_CMT_IMP_DOWNLOAD_START",
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START.value
                )
                taskPresenter.pingUrl(trackerBean.download_start[0])
            }
        }
        startInstallWatch()
    }

    // Only reports the finished download; the task's state is left for installSuc to change.
    override fun onDownloadSuccess(path: String) {
        val position = adapter!!.currentPosition()
        if (fakeTaskList[position].isShCpd) {
            downloadProcess?.reportDownloadSuccess(path, false)
        } else {
            LogUtils.d("CPD -> onDownloadSuccess")
            fakeTaskList[position].trackerBean?.let { trackerBean ->
                UmengReporter.reportEvent(
                    WenshuApplication.getContext(),
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS.name
                )
                // 上报
                AdReportManager.report(
                    "1",
                    System.currentTimeMillis(),
                    "CPD_SYD",
                    "SYD_CMT_IMP_DOWNLOAD_SUCCESS",
                    AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS.value
                )
                taskPresenter.pingUrl(trackerBean.download_finish[0])
            }
        }
    }

    // When shown or hidden through a fragment transaction, the lifecycle hooks are called by hand,
    // so showing the fragment again still runs checkActivation.
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            this.onPause()
        } else {
            this.onResume()
        }
        super.onHiddenChanged(hidden)
    }

    // Counts a Coral failure as an answer; the last one either filters the list or sends the CPD
    // requests still owed.
    override fun onLoadFail() {
        coralLoadCount++
        if (coralLoadCount >= coralLoadTotal) {
            if (cpdTotal == 0) {
                loadFakeTasks()
            } else {
                loadCpdRepeatedly()
            }
        }
    }

    // Wraps each Coral ad as an isShCpd task with no package name; the ad object is kept for the
    // dialog and SDK reporting.
    override fun onLoadSuccess(list: List<CoralAD>?) {
        LogUtils.d(tag, "shanhu onLoadSuccess times")
        list?.forEach {
            val item = TzTaskBean(
                it.icon,
                it.title,
                it.description,
                true,
                taskCoin,
                0,
                null
            )
            item.coralAd = it
            fakeTaskList.add(item)
        }
        coralLoadCount++
        if (coralLoadCount >= coralLoadTotal) {
            LogUtils.d(tag, "shanhu onLoadSuccess")
            if (cpdTotal == 0 || cpdLoadCount >= cpdTotal) {
                loadFakeTasks()
            } else {
                loadCpdRepeatedly()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes downloads even before settings arrive; checkActivation waits until needSeconds
        // is known.
        DownloadApkManager.getInstance().resume()
        try {
            if (needSeconds != -1) {
                checkActivation()
            }
        } catch (e: Exception) {
            // An error during the check is logged instead of crashing the resume.
            LogUtils.e(e.printStackTrace())
        }
    }

    // The presenter and views are set up before the first request so answers find both the view
    // and the adapter ready.
    override fun initViewsAndEvents() {
        taskPresenter.attachView(this)
        coralDownload = CoralDownload()
        coralDownload?.setListener(this@TaskCpdFragment)
        initView()
        initListener()
        requestCpdData()
    }

    // Acts by the clicked task's state, but every branch except 0 reads and changes the task at
    // adapter.currentPosition(). States 1 and 4 relaunch the installed app or reset the task to 0;
    // 2 opens AwardActivity with the source's coins and closes the host; 3 only shows a toast.
    override fun onItemClick(view: View?, position: Int) {
        when (fakeTaskList[position].state) {
            1 ->
                adapter?.let {
                    // A task without a recorded package cannot be relaunched, so it is reset to 0
                    // to restart it.
                    val pkg = fakeTaskList[it.currentPosition()].currentPkgName ?: run {
                        showToast("任务异常，请重试~")
                        fakeTaskList[it.currentPosition()].state = 0
                        it.notifyItemChanged(it.currentPosition())
                        return
                    }
                    if (AppUsageUtils.isAppInstalled(activity!!, pkg)) {
                        AppUsageUtils.launchApp(activity!!, pkg)
                    } else {
                        showToast("未找到当前APP、可能被卸载，请重试~")
                        fakeTaskList[it.currentPosition()].state = 0
                        it.notifyItemChanged(it.currentPosition())
                    }
                }
            2 -> {
                AdExpressTracker.carrierType = "CPD_SYD"
                val bundle = Bundle()
                adapter?.let {
                    if (fakeTaskList[it.currentPosition()].isShCpd) {
                        bundle.putInt("main_cur_coin", taskCoin)
                        bundle.putString("main_carrier_type", "CPD")
                    } else {
                        bundle.putInt("main_cur_coin", sydCoin)
                        bundle.putString("main_carrier_type", "CPD_SYD")
                    }
                }

                openActivity(AwardActivity::class.java, bundle)
                // The host is closed once the award screen is opened.
                activity?.finish()
            }
            3 -> showToast("当前任务已完成，试试其他任务吧！")
            4 -> adapter?.let {
                val pkg = fakeTaskList[it.currentPosition()].currentPkgName ?: run {
                    showToast("任务异常，请重试~")
                    fakeTaskList[it.currentPosition()].state = 0
                    it.notifyItemChanged(it.currentPosition())
                    return
                }
                if (AppUsageUtils.isAppInstalled(activity!!, pkg)) {
                    AppUsageUtils.launchApp(activity!!, pkg)
                } else {
                    showToast("未找到当前APP、可能被卸载，请重试~")
                    fakeTaskList[it.currentPosition()].state = 0
                    it.notifyItemChanged(it.currentPosition())
                }
            }
            0 -> {
                // A new attempt may open AwardActivity again from checkActivation.
                awardJumped = false
                //判断打开应用使用权限
                if (AppUsageUtils.hasUsageAccess()) {
                    showTaskDialog(position)
                } else {
                    AppUsageUtils.openUsageAccessSettings(requireActivity())
                }
            }
        }
    }


}
