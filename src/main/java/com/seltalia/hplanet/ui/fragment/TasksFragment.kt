/*
 * Runs the earn-coins tab: it shows the user's coins, a list of tasks and one featured hot task
 * with a lantern countdown and an optional time limit. MyInfoPresenter loads the data and calls
 * back into showMyInfo, showHotMsg, onTasksLoaded, onDrainageReported and onSubmitted, while
 * CpdHelper calls back into the CPD load and reward methods. The reward values coin, cash and
 * needSeconds are set in bindTaskView and read later by requestRewardAd and onTasksLoaded, so a
 * hot task must be bound before a reward ad is requested. Pending checks saved in SPUtil under
 * "HIGH_ACTIVITY_PKG" and "DRAINAGE" are re-checked in onResume against the time each app has
 * spent in the foreground.
 */
package com.seltalia.hplanet.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.ad.NoPreAdManager
import com.seltalia.hplanet.ad.download.CpdHelper
import com.seltalia.hplanet.ad.express.AdExpressTracker
import com.seltalia.hplanet.login.view.MyInfoView
import com.seltalia.hplanet.common.watch.DownloadHelper
import com.seltalia.hplanet.device.AppSettings
import com.seltalia.hplanet.login.presenter.MyInfoPresenter
import com.seltalia.hplanet.manager.DownloadApkManager
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mytask.adapter.TaskListAdapter
import com.seltalia.hplanet.mvp.model.HotMsgBean
import com.seltalia.hplanet.mvp.model.MyInfo
import com.seltalia.hplanet.mvp.model.StationDrainageBean
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.activitys.IntviteFriendsActivity
import com.seltalia.hplanet.ui.activitys.MainActivity
import com.seltalia.hplanet.ui.fragment.base.BaseFragment
import com.seltalia.hplanet.ui.widgets.NewPeopleDialog
import com.seltalia.hplanet.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.hplanet.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.hplanet.utils.AppUsageUtils
import com.seltalia.hplanet.utils.SPUtil
import com.seltalia.hplanet.utils.ScrollHeaderUtils
import com.hjq.toast.ToastUtils
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.callback.ActionCallback
import com.tz.sdk.coral.callback.h5.DownloadProcess
import com.seltalia.hplanet.utils.ActivityHolder
import lib.base.common.utils.ImageLoader
import base.android.app.common.json.JsonUtils
import kotlinx.android.synthetic.main.fragment_main_tasks.*

import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * 赚钱Frag
 */
class TasksFragment : BaseFragment(), MyInfoView, AdapterView.OnItemClickListener,
    NewPeopleDialog.OnTryPlayCallback, CpdHelper.CpdListener {

    /**
     * Created anew by showNewPeopleDialog and never cleared; while it is showing, requestRewardAd
     * and requestRewardAdFallback return at once, and the CPD load callbacks are forwarded to it.
     */
    private var newPeopleDialog: NewPeopleDialog? = null
    /**
     * Set from the hot task's otherParams in bindTaskView and passed to CpdHelper.startLoad; stays
     * 0 until a matching task is bound.
     */
    private var coin = 0//奖励金币
    /**
     * Passed with cash to NewPeopleDialog.loadSuccess once the tasks load.
     */
    private var needSeconds = 0//需要看的秒数
    override fun getLayoutId(): Int {
        return R.layout.fragment_main_tasks
    }
    /**
     * Replaced with a fresh helper on every reward request; the earlier helper is not stopped
     * here.
     */
    private var cpdHelper: CpdHelper? = null

    /**
     * Sets the title and divider in both the inline header and the tasks_view_bg overlay, keeps
     * the overlay hidden at first, and then hands the scroll view and overlay to
     * ScrollHeaderUtils.
     */
    @RequiresApi(23)
    private fun initView() {
        tv_title.text = ""
        tv_title.setTextColor(Color.WHITE)
        v_line.visibility = View.GONE
        tasks_view_bg.visibility = View.GONE
        tasks_view_bg.findViewById<TextView>(R.id.tv_title).text = ""
        tasks_view_bg.findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
        tasks_view_bg.findViewById<View>(R.id.v_line).visibility = View.GONE
        tasks_view_bg.setBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.color_3C3953)
        )
        ScrollHeaderUtils.setupHeaderScroll(
            scrollviewtasks,
            tasks_view_bg
        )
    }


    /**
     * Drives the limited-time label tv_be_time; showHotMsg replaces it, and it is stopped and set
     * to null when the fragment is hidden or destroyed.
     */
    private var countDownTimerSupport: CountDownTimerSupport? = null

    /**
     * 我的金币
     */
    private var goldCoin: String? = null

    /**
     * Supplied by the host through setTaskListener and used to draw guide masks; when it is null,
     * the mask calls are skipped.
     */
    private var taskListener: ActionCallback? = null

    private var taskAdapter: TaskListAdapter? = null
    private var downloadHelper: DownloadHelper? = null

    /**
     * Built on first use and attached in initViewsAndEvents, before any load call can reach this
     * view.
     */
    private val tasksPresenter by lazy {
        MyInfoPresenter()
    }

    // 灯笼倒计时
    private var lanternTimer: CountDownTimer? = null

    /**
     * Starts at 0.3 until bindTaskView copies a task's cash value; it is passed to the new-user
     * dialog.
     */
    private var cash: Double = 0.3

    /**
     * Counts down the task's loadingSeconds, or 30 when the task is null, and cancels any running
     * timer first so only one updates tv_lantern. For example, 90 seconds gives a 90000 ms timer
     * that shows about "01:30" and then "01:29" each second. At the end it sets loadingSeconds to
     * 0, which the lantern click listener checks before it submits.
     */
    private fun startLanternTimer(task: HotMsgBean.hotTask?) {
        val seconds = task?.loadingSeconds ?: 30L
        lanternTimer?.cancel()
        lanternTimer = null
        lanternTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onFinish() {
                task?.apply {
                    this.loadingSeconds = 0
                }
                tv_lantern.text = ""
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_lantern.text = formatCountdown(millisUntilFinished / 1000)
            }
        }

        lanternTimer?.start()
    }

    /**
     * Shows minutes and seconds, each padded to two digits; hours are dropped by the % 3600. For
     * example, 125 becomes "02:05", and 3725 also becomes "02:05".
     */
    private fun formatCountdown(time: Long): String {
        var minutes = time % 3600 / 60
        var seconds = time % 60
        val format = DecimalFormat("00")
        return "${format.format(minutes)}:${format.format(seconds)}"
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }

    override fun onClose() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Presenter callback after reportStationDrainage. It keeps the key and package (empty when
     * null) in fields that the install callback reads, starts the APK download, and then watches
     * for the install.
     */
    override fun onDrainageReported(bean: StationDrainageBean?) {
        // 添加下载跟踪
        pkgKey = bean?.key ?: ""
        pkgName = bean?.pkg?:""
        DownloadApkManager.getInstance().startDownload(requireActivity(), bean?.downloadUrl?:"", pkgName)
        startDownloadTracking(bean)
    }

    /**
     * Shared between onDrainageReported, which writes them, and the install callback in
     * startDownloadTracking, which reads them.
     */
    private var pkgName = ""
    private var pkgKey = ""

    /**
     * A tap on a drainage item goes to presenter.reportStationDrainage, whose reply arrives in
     * onDrainageReported and starts the download.
     */
    private fun initRecyclerView() {
        recy_tasks.addItemDecoration(
            DividerItemDecoration(

                mContext,
                DividerItemDecoration.VERTICAL
            )
        )
        recy_tasks.setItemViewCacheSize(10)
        taskAdapter = TaskListAdapter(mContext)
        recy_tasks?.adapter = taskAdapter
        taskAdapter?.apply {

            setOnDrainageClickListener(object : TaskListAdapter.OnDrainageClickListener {
                override fun onDrainageClick(bean: StationDrainageBean) {
                    tasksPresenter.reportStationDrainage(
                        bean?.carrierType ?: "",
                        bean?.key ?: "",
                        bean
                    )
                }
            })
        }
    }

    /**
     * The presenter is attached before the views are set up, so callbacks that arrive later find
     * the view bound.
     */
    @RequiresApi(23)
    override fun initViewsAndEvents() {
        tasksPresenter.attachView(this)
        initView()
        initRecyclerView()

    }

    /**
     * Only stops the helper; the reference is kept until startDownloadTracking replaces it.
     */
    private fun releaseDownloadHelper() {
        downloadHelper?.stop()
    }

    /**
     * Returns early when the activity is finishing, so no download is watched for a closing
     * screen.
     */
    private fun startDownloadTracking(itemBean: StationDrainageBean?) {
        val activity = requireActivity()
        if (activity.isFinishing) {
            return
        }
        // A later item's download is tracked with its own data: the earlier watch ends.
        releaseDownloadHelper()
        // 创建新的下载监听器
        downloadHelper = DownloadHelper(mContext, object : DownloadHelper.InstallListener {
            // Runs when the watched package installs; a null package name does nothing, and any
            // exception is printed rather than passed on.
            override fun installSuc(packageName: String?) {
                try {
                    packageName?.apply {
                        val seconds = itemBean?.seconds ?: 0

                        if (seconds > 0) {
                            ""
                        } else {
                            ""
                        }.also { activeType ->
                            if ("3" == activeType) {
                                // Saves the package, its required seconds and its key as JSON, so
                                // onResume can report once the app has been in the foreground that
                                // long.
                                SPUtil.getInstance().putString("DRAINAGE", JsonUtils.toJson( HashMap<String, Any?>().apply {
                                    set("pkgName", pkgName)
                                    set(
                                        "seconds", itemBean?.seconds ?: 0
                                    )
                                    set("pkgKey", itemBean?.key)
                                }))
                            }
                            // Sends the pkgKey field that onDrainageReported set, not itemBean's
                            // key read directly.
                            tasksPresenter.reportCarrier("FIRSTDOWNLOADS", activeType, pkgKey)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // 启动下载跟踪
        downloadHelper?.start()
    }

    /**
     * 更新视图数据
     *
     * @param cms 新任务数据
     */
    private fun bindTaskView(cms: HotMsgBean.hotTask?) {
        // A null task leaves the views and the reward fields as they were.
        if (cms == null) {
            return
        }

        // Only a task whose carrier type matches copies its otherParams into coin, cash and
        // needSeconds; other tasks keep the earlier values.
        if (TextUtils.equals(cms.taskCarrierType, "") || TextUtils.equals(
                cms.taskCarrierType,
                ""
            )
        ) {
            coin = cms.otherParams.coin
            cash = cms.otherParams.cash
            needSeconds = cms.otherParams.needSeconds
        }
        tv_name.text = cms.title
        item_task_pb.max = cms.max
        item_task_pb.progress = cms.complete
        item_task_content.text = cms.bottomText
        tv_coin.text = "+${cms.coin}" + ""
        // Shows progress as "complete/max", for example "2/5".
        item_task_progress.text = cms.complete.toString() + "/" + cms.max.toString()
        // The same complete >= max test decides the click path below: a finished task opens the
        // award screen instead of the task.
        if (cms.complete >= cms.max) {
            tv_todo_task.text = ""
        } else {
            tv_todo_task.text = ""
        }

        // A "first" hot task hides the countdown text and uses the other lantern image; every
        // other task shows it and either runs or clears the timer.
        if ("first" == cms.hotEnum) {
            tv_lantern.visibility = View.GONE
            ImageLoader.loadImage(activity, R.mipmap.ic_lantern_1, iv_lantern)
        } else {
            tv_lantern.visibility = View.VISIBLE
            ImageLoader.loadImage(activity, R.mipmap.ic_lantern, iv_lantern)
            if (cms.loadingSeconds > 0L) {
                startLanternTimer(cms)
            } else {
                lanternTimer?.cancel()
                lanternTimer = null
                tv_lantern.text = ""
            }
        }
        // A submit only goes out once the countdown has ended; onSubmitted then reloads the hot
        // message.
        tv_lantern.setOnClickListener(View.OnClickListener {
            if (cms.loadingSeconds <= 0L) {
                tasksPresenter.submit()
            }
        })

        // While the limited-time label is visible, a tap only shows its text as a toast.
        tv_todo_task.setOnClickListener(View.OnClickListener {
            if (tv_be_time.visibility == View.VISIBLE) {
                ToastUtils.show(tv_be_time.text.toString())
                return@OnClickListener
            }
            taskListener?.showMask(null, 0)
            // Finished task: opens the award screen with the task's coins and carrier type.
            if (cms.complete >= cms.max) {
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", cms.coin)
                bundle.putString("main_carrier_type", cms.carrierType)

                AdExpressTracker.carrierType = ""
                openActivity(AwardActivity::class.java, bundle)
            } else {
                // Only the first branch whose value matches the carrier type runs.
                when (cms.taskCarrierType) {
                    "CHALLENGE_TURN" -> {
                        //转盘
                        val intent = Intent(ActivityHolder.getCurrentActivity(), MainActivity::class.java)
                        intent.putExtra("type", "FRAGMENT_TAG_FOUR")
                        ActivityHolder.getCurrentActivity()?.startActivity(intent)
                    }

                    "" -> {
                    }

                    "CHALLENGE_VEDIO" -> {
                        // Stops when no videos are left for today.
                        if (AppSettings.videoSurplus <= 0) {
                            showToast("今日视频已看完，请明天再来吧")
                            return@OnClickListener
                        }
                        if (AdManager.instance.getShowAdWallStatus()) {
                            ToastUtils.show("活动太火爆了，请稍候再试~~")
                            return@OnClickListener
                        }
                        AdManager.instance.showAd(
                            ActivityHolder.getCurrentActivity()!!, cms.taskCarrierType,
                            object : AdCallback() {
                                // Marks that an ad was shown, so a later failure does not trigger
                                // the fallback ad.
                                var finished = false

                                override fun onAdShow() {
                                    finished = true
                                }

                                override fun onAdFailed() {
                                    if (finished) {
                                        return
                                    }
                                    // Falls back to NoPreAdManager only when the first ad failed
                                    // before it was ever shown.
                                    NoPreAdManager.showAdWithLoading(
                                        requireActivity(), cms.taskCarrierType, 0, "",
                                        object : AdCallback() {
                                            override fun onAdShow() {

                                            }

                                            override fun onAdFailed() {
                                                // The failure toast is skipped while the ad wall
                                                // status is set.
                                                if (AdManager.instance.getShowAdWallStatus()) {
                                                    return
                                                }
                                                ToastUtils.show("活动太火爆了，请稍候再试。")
                                            }

                                            override fun onAdReward() {
                                                val bundle = Bundle()
                                                AdExpressTracker.carrierType = ""
                                                openActivity(AwardActivity::class.java, bundle)
                                            }
                                        })
                                }

                                // A reward opens the award screen with an empty bundle, unlike
                                // onGetReward, which passes coins and a carrier type.
                                override fun onAdReward() {
                                    val bundle = Bundle()
                                    AdExpressTracker.carrierType = ""
                                    openActivity(AwardActivity::class.java, bundle)
                                }
                            },
                            0, ""
                        )
                    }

                    "BLESSINGBAG_DOUBLE" -> {
                        val intent = Intent(ActivityHolder.getCurrentActivity(), MainActivity::class.java)
                        intent.putExtra("type", "FRAGMENT_TAG_ONE")
                        ActivityHolder.getCurrentActivity()?.startActivity(intent)
                    }

                    "CHALLENGE_SHAREFRIEND_DOUBLE" -> {
                        openActivity(IntviteFriendsActivity::class.java)
                    }

                    "" -> {
                        // Without usage access, this tap only opens the settings screen; a later
                        // tap goes on to request the ad.
                        if (!AppUsageUtils.hasUsageAccess()) {
                            AppUsageUtils.openUsageAccessSettings(requireActivity())
                            return@OnClickListener
                        }
                        requestRewardAd()
                    }

                    "" -> {
                        if (!AppUsageUtils.hasUsageAccess()) {
                            AppUsageUtils.openUsageAccessSettings(requireActivity())
                            return@OnClickListener
                        }
                        requestRewardAd()
                    }
                }
            }

        })

    }

    /**
     * Builds a new dialog each time and registers this fragment as its try-play callback.
     */
    private fun showNewPeopleDialog() {
        newPeopleDialog = NewPeopleDialog(requireActivity())
        newPeopleDialog!!.setOnTryPlayCallback(this)
        newPeopleDialog!!.show()
    }

    /**
     * Shows the loading view, which onTasksLoaded hides, and starts a CpdHelper load. The
     * arguments differ from requestRewardAdFallback: here coin and the 1 flag take the second and
     * third places, and there the fourth and fifth.
     */
    fun requestRewardAd() {
        val dialog: Dialog? = newPeopleDialog
        if (dialog != null && dialog.isShowing) {
            return
        }
        showLoading("")
        cpdHelper = CpdHelper()
        cpdHelper?.startLoad(1, coin, 1, 0, 0);
        cpdHelper?.setCpdListener(this)
    }

    fun requestRewardAdFallback() {
        val dialog: Dialog? = newPeopleDialog
        if (dialog != null && dialog.isShowing) {
            return
        }
        showLoading("")
        cpdHelper = CpdHelper()
        cpdHelper?.startLoad(1, 0, 0, coin, 1);
        cpdHelper?.setCpdListener(this)
    }

    /**
     * Called by the host; null clears the listener.
     */
    fun setTaskListener(listener: ActionCallback?) {
        taskListener = listener
    }

    override fun onSubmitted() {
        tasksPresenter.loadHotMsg()
    }

    /**
     * An empty list shows a toast. Otherwise a new dialog is opened with the first task and the
     * needSeconds and cash values from the last bound hot task.
     */
    override fun onTasksLoaded(tasks: List<TzTaskBean>) {
        hideLoading()
        if (tasks.isEmpty()) {
            ToastUtils.show("活动太火爆了，请稍候再试！")
            return
        }
        showNewPeopleDialog()
        newPeopleDialog?.loadSuccess(tasks[0], needSeconds, cash)
    }

    /**
     * Passes the task configuration to the adapter, shows the coins (0 when missing) and their
     * money value, and then redraws the list.
     */
    override fun showMyInfo(myInfo: MyInfo?) {
        //获取任务配置列表
        taskAdapter?.setTaskInfo(myInfo?.autoList)

        goldCoin = (myInfo?.userMsg?.coin ?: 0).toString()
        //至少用string构造
        tv_my_gold_num.text = goldCoin
        // Coins are divided by 10000 and cut to 2 decimals without rounding up; for example, 12345
        // gives 1.2345 and shows as 1.23. Division by 10000 always ends, so divide without a scale
        // cannot throw.
        tv_my_money.text =
            "" + BigDecimal(goldCoin).divide(BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN)
                .toString() + ""
        recy_tasks.adapter?.notifyDataSetChanged()
    }

    /**
     * The CPD load callbacks below each forward to the dialog; if no dialog exists, they do
     * nothing.
     */
    override fun onLoadEnd() {
        newPeopleDialog?.onGdtActive()
    }

    override fun onLoadStart() {
        newPeopleDialog?.getDownloadProcess(null)
    }

    override fun onDownloadProcess(downloadProcess: DownloadProcess?) {
        newPeopleDialog?.getDownloadProcess(downloadProcess)
    }

    override fun onLoadCancel() {
        newPeopleDialog?.onGdtInstalled()
    }

    override fun onLoadError(msg: String?) {
        newPeopleDialog?.onGdtDownloaded(msg)
    }

    /**
     * Shows the task-centre guide mask only on the first call, then stores the flag so it is not
     * shown again.
     */
    override fun showHotMsg(hotMsgBean: HotMsgBean?) {
        if (!UserManager.getInstance().isTaskCenterGuide()) {
            taskListener?.showMaskWithSize(tv_todo_task, 1, 294)
            UserManager.getInstance().setTaskCenterGuide(true)
        }

        val hotTask = hotMsgBean?.hotTask
        // Without a hot task, only the "completed" label is shown and the task views are hidden;
        // otherwise the task views are shown and bound.
        if (hotTask == null) {
            tv_mission_completed.visibility = View.VISIBLE
            tv_lantern.visibility = View.GONE
            ImageLoader.loadImage(activity, R.mipmap.ic_lantern_1, iv_lantern)
            iv_image.visibility = View.GONE
            tv_name.visibility = View.GONE
            ll_how_many_gold_coins.visibility =
                View.GONE
            item_task_content.visibility = View.GONE
            item_task_pb.visibility = View.GONE
            item_task_progress.visibility = View.GONE
            tv_todo_task.visibility = View.GONE
        } else {
            tv_mission_completed.visibility = View.GONE
            tv_lantern.visibility = View.VISIBLE
            ImageLoader.loadImage(activity, R.mipmap.ic_lantern, iv_lantern)
            iv_image.visibility = View.VISIBLE
            tv_name.visibility = View.VISIBLE
            ll_how_many_gold_coins.visibility =
                View.VISIBLE
            item_task_content.visibility = View.VISIBLE
            item_task_pb.visibility = View.VISIBLE
            item_task_progress.visibility = View.VISIBLE
            tv_todo_task.visibility = View.VISIBLE
            bindTaskView(hotTask)
        }
        //限时任务 秒
        val secondsLimit = hotMsgBean?.hotTask?.otherParams?.secondsLimit ?: 0
        // A positive limit restarts the countdown; for example, 120 seconds gives a 120000 ms
        // timer that shows about "02:00". The label hides itself when the timer ends.
        if (secondsLimit > 0) {
            tv_be_time.visibility = View.VISIBLE
            countDownTimerSupport?.stop()
            this.countDownTimerSupport =
                CountDownTimerSupport((secondsLimit * 1000).toLong(), 1000).apply {
                    setOnCountDownTimerListener(object : OnCountDownTimerListener {
                        override fun onFinish() {
                            tv_be_time.visibility = View.GONE
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            tv_be_time
                                .text = "${formatCountdown(millisUntilFinished / 1000)}" + ""
                        }
                    })
                    start()
                }
        }
    }


    /**
     * Stops both timers and the download watch so none of them updates views after the fragment is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        lanternTimer?.cancel()

        countDownTimerSupport?.stop()
        countDownTimerSupport = null
        releaseDownloadHelper()
    }

    /**
     * Picks the primary or the fallback reward request, depending on the flag.
     */
    override fun onFlush(isSh: Boolean) {
        if (isSh) {
            requestRewardAd()
        } else {
            requestRewardAdFallback()
        }
    }

    /**
     * Sets AdExpressTracker.carrierType before opening the award screen with the coins received,
     * so both carry the same carrier value.
     */
    override fun onGetReward(isSh: Boolean, coin: Int, extraId: String?) {
        val carrier = if (isSh) {
            ""
        } else {
            ""
        }
        AdExpressTracker.carrierType = carrier
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", coin)
        bundle.putString("main_carrier_type", carrier)
        openActivity(AwardActivity::class.java, bundle)
    }

    /**
     * Hiding stops the limited-time countdown. Showing again calls onResume, which reloads the
     * data, and showHotMsg can then start a new countdown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            countDownTimerSupport?.stop()
            countDownTimerSupport = null
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        // Leaves when the tasks tab is not the current tab, which also skips both pending
        // foreground-time checks.
        if (AppSettings.currentTab != 1) return
        if (isFragmentVisible()) {
            tasksPresenter.loadMyInfo()
            tasksPresenter.loadHotMsg()
        }
        var localPkg = SPUtil.getInstance().getString("HIGH_ACTIVITY_PKG")
        if (!TextUtils.isEmpty(localPkg)) {
            // After at least 30 seconds in the foreground, the activity value is reported once and
            // the key is removed, so it is not reported again.
            if (AppUsageUtils.getForegroundSeconds(mContext, localPkg) >= 30) {
                AppReporter.getInstance().reportActivityValue("1")
                SPUtil.getInstance().remove("HIGH_ACTIVITY_PKG")
            }
        }
        var drainageJson = SPUtil.getInstance().getString("DRAINAGE")
        if (!TextUtils.isEmpty(drainageJson)) {
            val map = JsonUtils.fromJson(drainageJson, HashMap::class.java) as HashMap<String, Any>
            val pkgName = map["pkgName"] as String
            // Seconds is read through its string form, so both integer and decimal JSON numbers
            // parse; a missing value counts as 0, which passes at once.
            val seconds = map["seconds"]?.toString()?.toDoubleOrNull()?.toInt()
            val pkgKey = map["pkgKey"] as String
            if (AppUsageUtils.getForegroundSeconds(mContext, pkgName) >= (seconds ?: 0)) {
                tasksPresenter.reportCarrier("FIRSTDOWNLOADS","1", pkgKey)
                SPUtil.getInstance().remove("DRAINAGE")
            }
        }
        // Lets the dialog refresh itself each time the fragment resumes on this tab.
        newPeopleDialog?.activityResume()
    }
}
