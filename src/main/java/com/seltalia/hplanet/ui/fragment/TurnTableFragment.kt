/*
 * Runs the lucky-wheel tab: the presenter loads the wheel data, and onTurnDataLoaded stores it in
 * turnTableData, requests user-task settings and marquee lines, and fills the labels, bottom grid,
 * download list, progress bar and next-round countdown. Tapping the wheel or its start button
 * calls startTurn, which checks the tab, the remaining draws, the daily video quota and the
 * ad-wall status. It then shows a reward ad keyed by clickTurnBean's turntableKey, and closing
 * that ad opens AwardActivity. Download-list taps start an APK download and a DownloadHelper
 * watcher, which reports the install when the installed package matches the one last requested.
 * Most callbacks return early unless AppSettings.currentTab is 3 and the activity is alive;
 * onResume refreshes the data and may show a guide mask or a half-screen ad that can start a spin
 * by itself.
 */
package com.seltalia.hplanet.ui.fragment

import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.github.iielse.switchbutton.SwitchView
import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.ad.NoPreAdManager
import com.seltalia.hplanet.ad.express.AdExpressTracker
import com.seltalia.hplanet.ad.fullvideo2.HalfScreenAdManager
import com.seltalia.hplanet.common.watch.DownloadHelper
import com.seltalia.hplanet.device.AppSettings
import com.seltalia.hplanet.login.presenter.TurnTablePresenter
import com.seltalia.hplanet.login.view.TurnTableView
import com.seltalia.hplanet.manager.AdSlotConfig
import com.seltalia.hplanet.manager.ConfigHolder
import com.seltalia.hplanet.manager.DownloadApkManager
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2
import com.seltalia.hplanet.mytask.adapter.TurnBottomAdapter
import com.seltalia.hplanet.mytask.adapter.TurnDownloadAdapter
import com.seltalia.hplanet.mvp.model.ClickTurnBean
import com.seltalia.hplanet.mvp.model.TurnBean
import com.seltalia.hplanet.mvp.model.UserTaskMsgBean
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.activitys.IntviteFriendsActivity
import com.seltalia.hplanet.ui.activitys.MainActivity
import com.seltalia.hplanet.ui.activitys.RedboxEraseActivity
import com.seltalia.hplanet.ui.activitys.TaskCpdActivity
import com.seltalia.hplanet.ui.activitys.WrapperActivity
import com.seltalia.hplanet.ui.activitys.WxLoginActivity
import com.seltalia.hplanet.ui.fragment.base.BaseFragment
import com.seltalia.hplanet.ui.widgets.DialogListener
import com.seltalia.hplanet.ui.widgets.DialogUtils
import com.seltalia.hplanet.ui.widgets.seekbar.BubbleUtils
import com.seltalia.hplanet.ui.widgets.wheelsruf.listener.RotateListener
import com.seltalia.hplanet.ui.widgets.wheelsruf.view.WheelSurfView
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.hplanet.utils.ScrollHeaderUtils
import com.seltalia.hplanet.utils.SpanUtils
import com.seltalia.hplanet.utils.TimeUtils
import com.seltalia.tanzhi.AdCallback
import kotlinx.android.synthetic.main.fragment_main_turntable.*
import lib.base.common.utils.click.ClickUtils
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * Gets presenter results through the TurnTableView callbacks, bottom-grid taps through
 * AdapterView.OnItemClickListener and download-list taps through ItemClickListener2. The two
 * listener interfaces are told apart only by the signatures of the two onItemClick overloads.
 */
class TurnTableFragment : BaseFragment(), TurnTableView,
    AdapterView.OnItemClickListener, ItemClickListener2 {
    /**
     * Created on first use. It is attached in initViewsAndEvents and detached in onDestroy, and
     * its results come back through the TurnTableView overrides below.
     */
    private val turnTablePresenter: TurnTablePresenter by lazy {
        TurnTablePresenter()
    }
    private val userManager: UserManager by lazy {
        UserManager.getInstance()
    }
    /**
     * At most one timer is kept. onTurnDataLoaded replaces it, and onPause cancels it and clears
     * the reference.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Serves both as the tick interval in milliseconds and as the seconds-to-milliseconds factor.
     * For example, nextTime 90 gives a 90000 ms countdown that ticks every 1000 ms.
     */
    private val timeSpace = 1000L
    /**
     * Set by the delayed timer in initWheel and stopped in onPause.
     */
    private var pulseAnimation: YoYo.YoYoString? = null
    private var clickTurnBean: ClickTurnBean? = null
    /**
     * Holds the latest wheel data and stays null until the first onTurnDataLoaded. While it is
     * null, startTurn skips its surplus check and both grid-click paths do nothing.
     */
    private var turnTableData: TurnBean? = null
    private var downloadAdapter: TurnDownloadAdapter? = null
    /**
     * The segment colors alternate: even indexes use evenColor and evenLastColor, odd indexes use
     * oddColor and oddLastColor.
     */
    private val evenColor = "#FE687A"
    private val oddColor = "#ffb161"
    private val evenLastColor = "#FF86A3"
    private val oddLastColor = "#ffe0ae"
    /**
     * deses, colors, lastColors and icons are parallel lists with one entry per wheel segment.
     * initWheel fills them all in the same loop.
     */
    private var deses: MutableList<String> = mutableListOf()
    private var colors: MutableList<Int> = mutableListOf()
    private var lastColors: MutableList<Int> = mutableListOf()
    private var icons: MutableList<Bitmap> = mutableListOf()
    /**
     * Set to "CHALLENGE_TURN" before each ad. Both onAdClosed handlers compare against it before
     * opening the award page.
     */
    private var adPosition = ""
    /**
     * The adapter is built around this same list instance, so updateDownloadList clears and
     * refills it in place instead of assigning a new list.
     */
    private val downloadBottoms: MutableList<TurnBean.DownloadBottomsBean> = mutableListOf()

    /**
     * downloadPackage, carrierType and downloadKey describe only the most recent status-0 download
     * tap. Each new tap overwrites them, so an install report can only match the last package
     * requested.
     */
    private var downloadPackage: String = ""
    private var carrierType: String = ""
    private var downloadKey: String = ""
    /**
     * Empty until onMarqueeData fills it. onTurnDataLoaded asks for marquee lines only while it is
     * still empty.
     */
    private var marqueeItems: List<String> = mutableListOf()

    private var downloadWatcher: DownloadHelper? = null

    /**
     * Without a temp user, this opens login and neither navigates nor reports the tap. Types "0",
     * "1" and "2" open the wrapper, CPD task and invite screens; any other type opens nothing but
     * can still be reported.
     */
    private fun clickViewType(type: String, position: Int) {
        if (!userManager.hasTempUser()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        when (type) {
            "0" -> {
                startWrapperActivity()
            }
            "1" -> {
                openActivity(TaskCpdActivity::class.java)
            }
            "2" -> {
                openActivity(IntviteFriendsActivity::class.java)
            }
        }
        // The tap is reported only when the tapped bottom item has a non-empty rewardTitle. For
        // example, type "1" with a rewardTitle opens TaskCpdActivity and then calls
        // clickBottom("1").
        turnTableData?.let {
            val item = it.bottoms[position]
            if (!TextUtils.isEmpty(item.rewardTitle)) {
                turnTablePresenter.clickBottom(type)
            }
        }
    }

    /**
     * attachView comes first because initView already sends presenter requests through
     * refreshTurnInfo.
     */
    override fun initViewsAndEvents() {
        turnTablePresenter.attachView(this)
        initView()
        initRecyclerView()
    }

    //开始转
    private fun startTurn() {
        //防止多次点击
        if (ClickUtils.isFastClick(turnTableView?.id)) {
            return
        }
        // Spinning requires the turntable tab (AppSettings.currentTab 3) and a live activity;
        // otherwise the wheel animation is stopped and nothing more happens.
        if (AppSettings.currentTab != 3 || activity?.isFinishing != false) {
            turnTableView?.stopAnim()
            return
        }
        // The wheel starts spinning before the remaining checks, so every rejection below has to
        // call stopAnim, or the wheel would keep turning.
        turnTableView.startRotate(1)
        turnTableData?.let {
            // Only a surplus of exactly 0 blocks the spin here.
            if (it.surplus == 0) {
                turnTableView?.stopAnim()
                showToast("抽奖次数已用完")
                return
            }
        }
        // videoSurplus is set from gromorE_VEDIO.surplus in onUserTaskData. A value of zero or
        // below means no reward videos are left for the day.
        if (AppSettings.videoSurplus <= 0) {
            turnTableView?.stopAnim()
            showToast("今日视频已看完，请明天再来吧")
            return
        }

        // When the ad wall status is on, the spin is refused before any ad is requested.
        if (AdManager.instance.getShowAdWallStatus()) {
            turnTableView?.stopAnim()
            ToastUtils.show("活动太火爆了，请稍候再试~~")
            return
        }
        // The half-screen ad is preloaded here for the same slot, so it is ready when onResume
        // shows it after a return with AppSettings.showHalfScreenAdOnResume set.
        HalfScreenAdManager.getInstance().preload(requireActivity(), "CHALLENGE_TURN")
        adPosition = "CHALLENGE_TURN"
        // The trailing 0 and turntableKey arguments match the ones passed to the fallback
        // showAdWithLoading, so both ads are requested with the same draw key.
        AdManager.instance
            .showAd(
                requireActivity(),
                adPosition,
                object : AdCallback() {
                    // This flag records whether the reward was granted. onAdFailed checks it so the
                    // fallback ad is not shown after a reward has already been verified.
                    private var isReward = false
                    override fun onAdReward() {
                        isReward = true
                        callOnAdRewarded()
                        turnTableView?.stopAnim()
                    }

                    // The reward-free failure path switches to NoPreAdManager for the same slot
                    // and key.
                    override fun onAdFailed() {
                        turnTableView?.stopAnim()
                        if (isReward) {
                            return
                        }
                        // The fallback is tried only while the activity exists and is not
                        // finishing. Otherwise the failure ends with the stopped animation.
                        if (activity != null && activity?.isFinishing == false) {
                            NoPreAdManager.showAdWithLoading(
                                activity!!,
                                adPosition,
                                0,
                                clickTurnBean?.turntableKey ?: "",
                                object : AdCallback() {
                                    override fun onAdReward() {
                                        callOnAdRewarded()
                                        turnTableView?.stopAnim()
                                    }

                                    // The two toasts differ only in their final punctuation, which
                                    // depends on whether the ad wall status is on.
                                    override fun onAdFailed() {
                                        turnTableView?.stopAnim()
                                        if (AdManager.instance
                                                .getShowAdWallStatus()
                                        ) {
                                            ToastUtils.show("活动太火爆了，请稍候再试~~")
                                            return
                                        }
                                        ToastUtils.show("活动太火爆了，请稍候再试。")
                                    }

                                    // Mirrors the primary onAdClosed, except that it does not stop
                                    // the animation or set awarding before the activity check.
                                    override fun onAdClosed() {
                                        val context = activity
                                        if (context == null || context.isFinishing) {
                                            return
                                        }
                                        if (TextUtils.equals(
                                                adPosition,
                                                "CHALLENGE_TURN"
                                            )
                                        ) {
                                            awarding = true
                                            AdExpressTracker.loadExpress("CHALLENGE_TURN")
                                            val bundle = Bundle()
                                            // A coin value of -1 is passed for wheel draws, while
                                            // download rewards pass the task's coin. The carrier
                                            // type is the ad slot and the extra id is the draw
                                            // key, or "" when no ClickTurnBean has arrived.
                                            bundle.putInt("main_cur_coin", -1)
                                            bundle.putString("main_carrier_type", adPosition)
                                            bundle.putString(
                                                "main_extra_id",
                                                clickTurnBean?.turntableKey
                                                    ?: ""
                                            )

                                            openActivity(AwardActivity::class.java, bundle)
                                        }
                                    }
                                })
                            // Set right after the fallback request is made, before that ad has any
                            // result.
                            awarding = true

                        }
                    }

                    // Stops the spin and sets awarding before the activity check, so both happen
                    // even when the activity is already gone.
                    override fun onAdClosed() {
                        turnTableView?.stopAnim()
                        awarding = true

                        val context = activity
                        if (context == null || context.isFinishing) {
                            return
                        }
                        if (TextUtils.equals(
                                adPosition,
                                "CHALLENGE_TURN"
                            )
                        ) {
                            awarding = true
                            AdExpressTracker.loadExpress("CHALLENGE_TURN")
                            val bundle = Bundle()
                            bundle.putInt("main_cur_coin", -1)
                            bundle.putString("main_carrier_type", adPosition)
                            bundle.putString(
                                "main_extra_id",
                                clickTurnBean?.turntableKey
                                    ?: ""
                            )

                            openActivity(AwardActivity::class.java, bundle)
                        }
                    }

                }, 0, clickTurnBean?.turntableKey ?: "")

    }

    /**
     * Called on every reward verification; the body is empty, since the draw's coins are credited
     * by the ad's reward request, which carries the draw's key.
     */
    private fun callOnAdRewarded() {
    }

    private var awarding = false// 是否从奖励页面返回的

    /**
     * Does nothing without a temp user. Otherwise it asks the presenter to initialise the wheel
     * and reports the app open.
     */
    private fun refreshTurnInfo() {
        if (userManager.hasTempUser()) {
            turnTablePresenter.initTurnTable()
            AppReporter.getInstance().reportAppOpen()
        }
    }

    //进度条逻辑
    private fun showProgressBar() {
        // The bar is shown only when progressBar exists and isShowBar is true. Once today is
        // complete, 0 is passed as today's count; for example, 15 of 15 done with completeDay 3
        // gives setTurnProgress(0, 15, 3).
        if (turnTableData != null && turnTableData?.progressBar != null && turnTableData?.progressBar!!.isShowBar) {
            llTurntableDrawcash.visibility = View.VISIBLE
            progressContainer.visibility = View.VISIBLE
            val todayCompleteVedio = turnTableData?.progressBar!!.todayCompleteVedio
            val todayNeedVedio = turnTableData?.progressBar!!.todayNeedVedio
            val continueDayVedio = turnTableData?.progressBar!!.completeDay
            if (turnTableData?.progressBar!!.isTodayIsComplete) {
                progressBar.setTurnProgress(0, todayNeedVedio, continueDayVedio)
            } else {
                progressBar.setTurnProgress(todayCompleteVedio, todayNeedVedio, continueDayVedio)
            }
        } else {
            llTurntableDrawcash.visibility = View.GONE
            progressContainer.visibility = View.GONE

        }

    }

    /**
     * An empty or null downloadBottoms hides the list and leaves the old entries in
     * downloadBottoms untouched.
     */
    private fun updateDownloadList() {
        turnTableData?.let {
            if (it.downloadBottoms == null || it.downloadBottoms.size == 0) {
                recy_turn.visibility = View.GONE
                return
            }
            // Brings the list back if an earlier empty load hid it.
            if (recy_turn.visibility == View.GONE) {
                recy_turn.visibility = View.VISIBLE
            }
            downloadBottoms.clear()
            downloadBottoms.addAll(it.downloadBottoms)
            downloadAdapter?.notifyDataSetChanged()
        }
    }

    private fun updateMarquee() {
        marqueeView.startWithList(marqueeItems)
    }

    /**
     * With no activity, the adapter is never created. downloadAdapter then stays null, and the
     * later ?. calls on it are skipped.
     */
    private fun initRecyclerView() {
        activity ?: return
        recy_turn.addItemDecoration(
            DividerItemDecoration(
                activity!!,
                DividerItemDecoration.VERTICAL
            )
        )
        // Keeps up to 10 off-screen rows bound.
        recy_turn.setItemViewCacheSize(10)
        downloadAdapter = TurnDownloadAdapter(activity!!, downloadBottoms)
        recy_turn.adapter = downloadAdapter
        // Registers this fragment as ItemClickListener2, which routes list taps to
        // onItemClick(View?, Int).
        downloadAdapter?.setItemClickListener(this)
    }

    //初始化转盘
    private fun initWheel() {
        // Builds the 8 segments. For example, i = 3 is odd and gets oddColor, oddLastColor and the
        // money icon, while i = 4 gets evenColor and the gold icon. Every label is empty, so
        // segments show only icons.
        for (i in 0..7) {
            if (i % 2 == 0) {
                icons.add(BitmapFactory.decodeResource(resources, R.mipmap.ic_turn_gold))
                colors.add(Color.parseColor(evenColor))
                lastColors.add(Color.parseColor(evenLastColor))
            } else {
                colors.add(Color.parseColor(oddColor))
                lastColors.add(Color.parseColor(oddLastColor))
                icons.add(BitmapFactory.decodeResource(resources, R.mipmap.ic_turn_money))
            }
            deses.add("")

        }

        // The icons are replaced with the rotated set from WheelSurfView before the config is
        // built, so the builder receives the rotated bitmaps.
        icons = WheelSurfView.rotateBitmaps(icons) as ArrayList<Bitmap>
        // setmTypeNum(8) matches the 8 entries per list from the loop above, and setmMinTimes(5)
        // is the wheel's minimum turn count.
        val config =
            WheelSurfView.Builder().setmColors(colors.toTypedArray())
                .setmLastColors(lastColors.toTypedArray())
                .setmDeses(deses.toTypedArray())
                .setmIcons(icons)
                .setmType(1).setmMinTimes(5)
                .setmTypeNum(8).setmTextColor(Color.parseColor("#FFFFFF")).build()
        turnTableView.setConfig(config)
        // rotateBefore fires from the wheel's start button and goes through the same checks as a
        // tap. rotating and rotateEnd are empty, so nothing here reads the segment the wheel stops
        // on.
        turnTableView.setRotateListener(object : RotateListener {
            override fun rotating(valueAnimator: ValueAnimator) {
            }

            override fun rotateBefore(goImg: ImageView) {
                startTurn()
            }

            override fun rotateEnd(position: Int, des: String) {
            }

        })
        // countdownTime comes from countdown(secondsLimit) in onTurnDataLoaded. While it is above
        // 0, a tap only shows the wait time, for example "12秒后可用" for 12 seconds.
        turnTableView.setOnClickListener {
            if (turnTableView.countdownTime <= 0) {
                startTurn()
            } else {
                ToastUtils.show(
                    "${turnTableView.countdownTime}" + "秒后可用"
                )
            }
        }
        // The pulse starts after 1000 ms and has to be posted to the UI thread because TimerTask
        // runs on a background thread. If the activity is gone by then, it is skipped. The timer's
        // thread ends once it has run.
        val pulseTimer = Timer()
        pulseTimer.schedule(object : TimerTask() {
            override fun run() {
                pulseTimer.cancel()

                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        pulseAnimation = YoYo.with(Techniques.Pulse)
                            .duration(1000)
                            .repeat(YoYo.INFINITE)
                            .playOn(tvTurnMore)
                    }
                })
            }
        }, 1000)
    }


    //下载安装逻辑
    private fun startWatchDownload() {
        // Nothing is watched when the activity is missing or finishing.
        activity ?: return
        if (activity!!.isFinishing) {
            return
        }
        // Only one watcher is ever created. Later downloads reuse it, restarting it if a claim
        // stopped it, and simply overwrite downloadPackage, carrierType and downloadKey.
        if (downloadWatcher == null) {
            // Installs of other packages are ignored. A match reports carrierType with "1" and
            // downloadKey, and any exception in the report is only printed.
            downloadWatcher = DownloadHelper(mContext, object : DownloadHelper.InstallListener {
                override fun installSuc(packageName: String?) {
                    try {
                        if (packageName == null) {
                            return
                        }
                        if (TextUtils.equals(packageName, downloadPackage)) {
                            turnTablePresenter.reportInstall(
                                carrierType, "1", downloadKey
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                }
            })
        }
        downloadWatcher?.start()
    }

    /**
     * Stops the watcher but keeps the instance, so startWatchDownload can start the same watcher
     * again.
     */
    private fun releaseWatchDownload() {

        downloadWatcher?.stop()
    }


    /**
     * Opens WrapperActivity with wrapper_type 2, which is the target for bottom type "0".
     */
    private fun startWrapperActivity() {
        val bundle = Bundle()
        bundle.putInt("wrapper_type", 2)
        openActivity(WrapperActivity::class.java, bundle)
    }

    //累计提现逻辑
    private fun showRewardDialog() {
        // canToCard is false when progressBar is missing. For example, todayNeedVedio 15 with
        // canToCard false produces "连续7天每天抽奖15次即得新人红包" and the "去参加" button.
        var msg = ""
        var btnMessage = ""
        val canToCard = turnTableData?.progressBar?.isCanToCard ?: false
        if (canToCard) {
            msg = "恭喜您活动300元奖券抽奖提现资格"
            btnMessage = "试试手气"
        } else {
            msg = "连续7天每天抽奖${turnTableData?.progressBar?.todayNeedVedio}次即得新人红包"
            btnMessage = "去参加"
        }
        AdExpressTracker.loadExpress("CHALLENGE_TURN")
        DialogUtils.showDialog(
            requireActivity(),
            "提示",
            msg,
            btnMessage,
            object :
                DialogListener {
                override fun onClick(
                    v: View
                ) {
                    // Only the left button does anything: it opens RedboxEraseActivity when the
                    // user can cash out, and otherwise starts a spin.
                    if (v.id == R.id.dialog_btn_left) {
                        if (canToCard) {
                            openActivity(RedboxEraseActivity::class.java)
                        } else {
                            startTurn()
                        }
                    }
                }
            }
        )
    }

    //引导蒙层
    private fun showGuideMask() {
        // Adds a two-step guide overlay to container. The first tap on the mask reveals step two.
        // The step-two buttons then either open the reward dialog or start a spin, and both remove
        // the overlay.
        if (activity == null) {
            return
        }
        val view = LayoutInflater.from(activity!!)
            .inflate(R.layout.layout_turntable_mask, null)
            .findViewById<View>(com.seltalia.base.R.id.container)
        val btnStepTwo2 = view.findViewById<View>(R.id.btn_step_two2)
        view.setOnClickListener {
            // The mask reacts only while btnStepTwo2 is still hidden, so only the first tap
            // changes it. Later taps fall through.
            if (btnStepTwo2.visibility == View.GONE) {
                btnStepTwo2.visibility = View.VISIBLE
                val btnStepTwo1 = view.findViewById<View>(R.id.btn_step_two1)
                btnStepTwo1.visibility = View.VISIBLE
                btnStepTwo1.setOnClickListener {
                    showRewardDialog()
                    container.removeView(view)
                }
                val tvStepTwo1 = view.findViewById<TextView>(R.id.tv_step_two1)
                tvStepTwo1.visibility = View.VISIBLE
                view.findViewById<View>(R.id.iv_step_one).visibility = View.GONE
                view.findViewById<View>(R.id.tv_step_one).visibility = View.GONE
                // The highlighted "7天", "15次" and "300元" are fixed text; they do not come from the
                // loaded data.
                val spanUtils = SpanUtils()
                spanUtils.append("连续")
                    .setForegroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                    .append("7天").setFontSize(BubbleUtils.dp2px(28))
                    .setForegroundColor(ContextCompat.getColor(activity!!, R.color.color_E72C2B))
                    .append("每天完成").setForegroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                    .append("15次").setFontSize(BubbleUtils.dp2px(28))
                    .setForegroundColor(ContextCompat.getColor(activity!!, R.color.color_E72C2B))
                    .append("抽奖").setForegroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                    .append("\n")
                    .append("      提现").setForegroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                    .append("300元").setFontSize(BubbleUtils.dp2px(28))
                    .setForegroundColor(ContextCompat.getColor(activity!!, R.color.color_E72C2B))
                    .append("新人奖券").setForegroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                tvStepTwo1.text = spanUtils.create()
            }
        }
        // This listener is set at once, but the button stays GONE until the first mask tap shows
        // it.
        btnStepTwo2.setOnClickListener {
            startTurn()
            container.removeView(view)
        }
        container.addView(view)
    }

    /**
     * refreshTurnInfo runs before initWheel, so the data request is already sent while the wheel
     * is being configured.
     */
    private fun initView() {
        tv_title.text = "幸运大转盘"
        tv_title.setTextColor(Color.WHITE)
        v_line.visibility = View.GONE

        item_header_turn.visibility = View.GONE
        item_header_turn.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.TURN))
        ScrollHeaderUtils.setupHeaderScroll(scrollviewturn, item_header_turn)
        AdExpressTracker.loadExpress("CHALLENGE_TURN")
        refreshTurnInfo()
        gvTurnTable.onItemClickListener = this
        // Assumes the host is MainActivity and switches to its tasks tab.
        tvTurnMore.setOnClickListener {
            (activity as MainActivity).showTasksTab()
        }

        tvTurntableDrawcash.setOnClickListener {
            showRewardDialog()
        }
        initWheel()

        // The switch state persists under TURNTABLE_SWITCH_BUTTON. The half-screen ad's onAdClosed
        // in onResume reads it to decide whether to spin by itself.
        switchButton?.isOpened = ConfigHolder.getInstance().getBoolean("TURNTABLE_SWITCH_BUTTON", false)
        switchButton.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView?) {
                ConfigHolder.getInstance().putBoolean(
                    "TURNTABLE_SWITCH_BUTTON", true
                )
                switchButton?.isOpened = true
            }

            override fun toggleToOff(view: SwitchView?) {
                ConfigHolder.getInstance().putBoolean(
                    "TURNTABLE_SWITCH_BUTTON", false
                )
                switchButton?.isOpened = false
            }

        })
    }

    /**
     * Hiding or showing the fragment runs its own onPause and onResume, so timers, the marquee and
     * the data refresh follow tab switches. Hiding also ends the wheel's countdown timer.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            this.onPause()
            turnTableView?.onCountDownTimerDestory()
        } else {
            this.onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onMarqueeData(data: ArrayList<String>) {
        // Late marquee results are dropped when the user has left tab 3 or the activity is gone.
        if (AppSettings.currentTab != 3 || activity == null || activity!!.isFinishing) {
            return
        }
        marqueeItems = data
        updateMarquee()
    }

    override fun onTurnClicked(data: ClickTurnBean) {
        // The next draw's key: startTurn shows the ad with it and the award page gets it.
        clickTurnBean = data
    }

    override fun onUserTaskData(data: UserTaskMsgBean) {

        // The same tab and activity check as the other presenter callbacks. Without it, a late
        // result would not update the global settings.
        if (AppSettings.currentTab != 3 || activity == null || activity!!.isFinishing) {
            return
        }
        if (data.vedioRules != null && data.vedioRules!!.gromorE_VEDIO != null) {
            // This is the source of AppSettings.videoSurplus, which startTurn checks before
            // showing a reward video.
            AppSettings.videoSurplus = data.vedioRules!!.gromorE_VEDIO!!.surplus
        }
        // Copies the server flags and ad settings into the shared holders AppSettings,
        // AdSlotConfig and ConfigHolder, where code outside this fragment reads them.
        AppSettings.fullToastFlag = data.isFullToastFlag
        AppSettings.fullToastFlagCity = data.isFullToastFlagCity
        AdSlotConfig.videoRateInVideoAndFull = data.vedioRateInVedioAndFull
        AdSlotConfig.cashOutInsertRate = data.cashOutInsertScreenRate
        AdSlotConfig.saveAdConfig(data.gromoreAppid, data.gromoreAdcodes)
        AdSlotConfig.saveGromoreFlags(data.gromoreFlagBean)
        ConfigHolder.getInstance().putBoolean("SCENE_FLAG", data.isSceneFlag)
        ConfigHolder.getInstance().putBoolean("SCENE_ALL_FLAG", data.isAllSceneFlag)
        ConfigHolder.getInstance().putInt("SPLASH_HAIR_MIN", data.showClickSeconds)
    }

    /**
     * Order: start the tap-block countdown, store the data, request user-task settings and, if
     * needed, marquee lines, then rebuild the labels, grid, list, progress bar and the next-round
     * timer.
     */
    override fun onTurnDataLoaded(data: TurnBean) {
        if (AppSettings.currentTab != 3 || activity == null || activity!!.isFinishing) {
            return
        }
        turnTableView.countdown(data.secondsLimit)
        turnTableData = data
        turnTablePresenter.getUserTaskMsg()

        // Marquee lines are requested only until the first batch arrives.
        if (marqueeItems.size == 0) {
            turnTablePresenter.getMarqueeMsg()
        }

        tvTurntableTimes.text = "剩余次数${data.surplus}次"
        tvHintTurnTable.text = data.titleMsg
        tvTurnTimes.text = SpanUtils().append("本轮抽奖将剩余")
            .setForegroundColor(ContextCompat.getColor(activity!!, R.color.white))
            .append((data.surplus).toString()).setFontSize(BubbleUtils.dp2px(28))
            .setForegroundColor(ContextCompat.getColor(activity!!, R.color.color_FFD9A5))
            .append("次机会").setForegroundColor(ContextCompat.getColor(activity!!, R.color.white)).create()
        // A new adapter is built on every load around the new bottoms list, which clickViewType
        // indexes by the same position.
        gvTurnTable.adapter = TurnBottomAdapter(activity, data.bottoms)

        //初始化list
        updateDownloadList()
        showProgressBar()
        // nextTime is in seconds, and only a positive value starts the next-round countdown.
        if (data.nextTime > 0) {
            // The earlier timer is cancelled first, so two timers never write to tvNextTime at the
            // same time.
            if (countDownTimer != null) {
                countDownTimer?.cancel()
                countDownTimer = null
            }
            LogUtils.d("CountDownTimer", "创建")
            countDownTimer =
                object : CountDownTimer(data.nextTime * timeSpace, timeSpace) {
                    override fun onTick(millisUntilFinished: Long) {
                        if (activity == null || activity!!.isFinishing) {
                            return
                        }
                        // The remaining milliseconds are narrowed to Int for TimeUtils.formatTime.
                        tvNextTime?.text =
                            "距离下轮抽奖开始：" + TimeUtils.formatTime(millisUntilFinished.toInt())
                        LogUtils.d("CountDownTimer", "onTick")
                    }

                    // Only logs, so tvNextTime keeps the last text it was given.
                    override fun onFinish() {
                        LogUtils.d("CountDownTimer", "onFinish")

                    }
                }
            countDownTimer?.start()
            LogUtils.d("CountDownTimer", "start")
        }

    }

    /**
     * Also called from onPause. Clearing the reference makes the next onTurnDataLoaded build a new
     * timer.
     */
    fun cancelCountDown() {
        LogUtils.d("CountDownTimer", "cancel")
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun getLayoutId(): Int = R.layout.fragment_main_turntable

    /**
     * Stops the download watcher and the wheel, clears the rotate and item listeners and detaches
     * the presenter view, so later callbacks do not reach this fragment through them.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseWatchDownload()
        turnTableView?.stopAnim()
        turnTableView?.setRotateListener(null)
        downloadAdapter?.setItemClickListener(null)
        downloadAdapter = null
        turnTablePresenter.detachView()
    }

    /**
     * The item's toOtherKey selects the screen that clickViewType opens.
     */
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        turnTableData?.run {
            clickViewType(bottoms[position].toOtherKey, position)
        }

    }

    /**
     * Status 0 starts the APK download and watches for its install, and status 1 opens the award
     * page with the task's coin. For example, status 1 with coin 500 passes main_cur_coin 500 and
     * then stops the watcher. Other statuses do nothing.
     */
    override fun onItemClick(view: View?, position: Int) {
        //防止多次点击
        if (ClickUtils.isFastClick(view?.id)) {
            return
        }
        // An empty list ignores the tap. Otherwise position indexes the same list the adapter
        // shows.
        if (downloadBottoms.size > 0) {
            val taskBean = downloadBottoms[position]
            when (taskBean.status) {
                0 -> {
                    carrierType = "FIRSTDOWNLOADS"
                    downloadKey = taskBean.key
                    downloadPackage = taskBean.pkg
                    DownloadApkManager.getInstance()
                        .startDownload(requireActivity(), taskBean.downloadUrl, downloadPackage)
                    startWatchDownload()
                }
                1 -> {
                    val bundle = Bundle()
                    bundle.putInt("main_cur_coin", taskBean.coin)
                    bundle.putString("main_carrier_type", "FIRSTDOWNLOADS")
                    bundle.putString("main_extra_id", taskBean.key)
                    openActivity(AwardActivity::class.java, bundle)
                    releaseWatchDownload()
                }
            }
        }
    }

    /**
     * cancelCountDown cancels the timer again and also clears the reference.
     */
    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
        pulseAnimation?.stop()
        marqueeView.stopFlipping()
        cancelCountDown()

    }

    /**
     * Order: the tab check, a debounce keyed by marqueeView's id, then a temp login that replaces
     * the refresh when there is no user id. After that come the data refresh, download resume and
     * marquee, and finally one of the guide mask or the half-screen ad.
     */
    override fun onResume() {
        super.onResume()
        if (AppSettings.currentTab != 3) {
            return
        }
        //防抖
        if (ClickUtils.isFastClick(marqueeView?.id)) {
            return
        }
        if (TextUtils.isEmpty(userManager.getUserId())) {
            turnTablePresenter.tempLogin()
            return
        }
        turnTablePresenter.getTurnTableMsg()
        DownloadApkManager.getInstance().resume()
        marqueeView.startFlipping()
        // The guide mask takes precedence. Returning here skips stopping a wheel that is still
        // spinning and skips the half-screen ad.
        if (AppSettings.showGuideMaskOnResume) {
            AppSettings.showGuideMaskOnResume = false
            showGuideMask()
            return
        }
        // Stops a spin still running on return, for example from the ad or the award page.
        if (turnTableView.isRotating) {
            turnTableView?.stopAnim()
        }

        // The flag is consumed once, so the half-screen ad shows only on the first resume after it
        // was set.
        if (AppSettings.showHalfScreenAdOnResume) {
            AppSettings.showHalfScreenAdOnResume = false
            HalfScreenAdManager.getInstance()
                .show(requireActivity(), object : AdCallback() {
                    override fun onAdReward() {
                        turnTableView?.stopAnim()

                    }

                    override fun onAdFailed() {
                        turnTableView?.stopAnim()

                    }

                    // Spins again by itself only on tab 3 with draws left and the switch on. A
                    // null turnTableData throws on !!, the exception is caught, and no spin
                    // happens.
                    override fun onAdClosed() {
                        if (AppSettings.currentTab != 3) {
                            return
                        }
                        try {
                            val data = turnTableData
                            if (data?.surplus!! <= 0) {
                                return
                            }
                            //是否开启
                            if (ConfigHolder.getInstance().getBoolean("TURNTABLE_SWITCH_BUTTON", false)) {
                                startTurn()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }
                    }

                }, "CHALLENGE_TURN")
        }
    }
}
