/*
 * Runs the withdraw screen. The presenter reports withdraw info, the active-cash campaign and CPD
 * try-play data through WithdrawView callbacks, and the activity binds them into two grids and a
 * progress card. initViews attaches the presenter and installs both grids, and onResume reloads
 * withdraw info each time. Tapping a cash item either opens AwardActivity or, for the register
 * type, plays a rewarded ad whose reward calls presenter().withdraw; the result returns in
 * onWithdrawResult. CpdHelper events are forwarded to the current NewPeopleDialog, and onDestroy
 * releases the helper, the timer and the half-screen ad state.
 */
package com.seltalia.hplanet.ui.activitys

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.ad.HalfAdManager
import com.seltalia.hplanet.ad.NoPreAdManager
import com.seltalia.hplanet.ad.download.CpdHelper
import com.seltalia.hplanet.ad.express.AdExpressTracker
import com.seltalia.hplanet.login.presenter.WithdrawPresenter
import com.seltalia.hplanet.login.view.WithdrawView
import com.seltalia.hplanet.mytask.adapter.TaskAdapter
import com.seltalia.hplanet.mytask.adapter.WithdrawListAdapter
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2
import com.seltalia.hplanet.manager.ConfigHolder
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.MyCpdBean
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.mvp.model.WithdrawActiveBean
import com.seltalia.hplanet.mvp.model.WithdrawBean
import com.seltalia.hplanet.mvp.model.WithdrawItemBean
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.hplanet.ui.widgets.BonusDialog
import com.seltalia.hplanet.ui.widgets.DialogListener
import com.seltalia.hplanet.ui.widgets.NewPeopleDialog
import com.seltalia.hplanet.ui.widgets.WithdrawDialog
import com.seltalia.hplanet.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.hplanet.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.hplanet.ui.widgets.seekbar.BubbleUtils
import com.seltalia.hplanet.utils.AppUsageUtils
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.hplanet.utils.SpaceItemDecoration
import com.seltalia.hplanet.utils.SpanUtils
import com.hjq.toast.ToastUtils
import com.seltalia.tanzhi.AdCallback
import lib.base.common.utils.click.ClickUtils
import com.tz.sdk.coral.callback.h5.DownloadProcess

import kotlinx.android.synthetic.main.activity_withdraw.*

import java.math.BigDecimal

/**
 * Acts as the presenter's view, the back button's click listener, the task grid's item listener,
 * the CpdHelper listener and the try-play dialog callback, so each of those sources calls back
 * into this one instance.
 */
class WithdrawActivity : BaseActivity(), WithdrawView, View.OnClickListener, ItemClickListener2, CpdHelper.CpdListener,
    NewPeopleDialog.OnTryPlayCallback {

    /**
     * Created on first use, so the presenter used by attachView in initViews is the same one every
     * later load and withdraw call goes through.
     */
    private val presenterLazy by lazy { WithdrawPresenter() }

    private var layoutManager: GridLayoutManager? = null
    private var taskAdapter: TaskAdapter? = null
    /**
     * Backing list shared by reference with TaskAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val taskList = arrayListOf<TzTaskBean>()
    /**
     * Rebuilt on every task tap; CpdHelper callbacks and onResume always go to the most recent
     * dialog.
     */
    private var newPeopleDialog: NewPeopleDialog? = null

    private var cpdBean: MyCpdBean? = null
    private var cpdHelper: CpdHelper? = null
    /**
     * Seconds a try-play task needs, passed to the dialog; both start at 30 but are overwritten
     * with 0 when onCpdInfo gets no matching params.
     */
    private var cpdShSeconds = 30
    private var cpdSydSeconds = 30

    private var countDownTimer: CountDownTimerSupport? = null
    /**
     * Becomes true only after a timer actually starts, so a refused half-screen check lets a later
     * call try again.
     */
    private var countDownStarted = false
    /**
     * Once set by showMask(null), the guide mask stays hidden for the life of this activity, even
     * if onGuideView fires again.
     */
    private var maskDismissed = false

    private var cashShow = false
    /**
     * Unit id from the launching intent; cleared after its item has been auto-clicked once.
     */
    private var unitId = ""

    private var withdrawListAdapter: WithdrawListAdapter? = null
    private var withdrawDialog: WithdrawDialog? = null
    private var bonusDialog: BonusDialog? = null
    private var withdrawBean: WithdrawBean? = null
    private var withdrawActiveBean: WithdrawActiveBean? = null

    private fun presenter(): WithdrawPresenter {
        return presenterLazy
    }

    private fun showRuleDialog(msg: String) {
        // The dialog is built with canClose(false), so the submit button is its only way out; the
        // listener checks isFinishing and the field before dismissing.
        bonusDialog = BonusDialog(this, object : DialogListener {
            override fun onClick(view: View) {
                if (view.id == R.id.btn_submit) {
                    if (isFinishing) {
                        return
                    }
                    if (bonusDialog == null) {
                        return
                    }
                    if (bonusDialog!!.isShowing) {
                        bonusDialog!!.dismiss()
                    }
                }
                }
        }, false)
            .apply {
                canClose(false)
                setTitle("规则")
                setContent(msg)
                setBtnStr("我知道了")
            }
        bonusDialog?.show()
    }

    private fun initTaskList() {
        if (isFinishing) {
            return
        }
        // Starts at three columns; onTasksLoaded changes the span count once the number of tasks
        // is known.
        layoutManager = GridLayoutManager(this, 3)
        recy_task.layoutManager = layoutManager
        taskAdapter = TaskAdapter(taskList, this@WithdrawActivity)
        recy_task.adapter = taskAdapter

        taskAdapter?.setOnItemClickListener(this)
    }

    /**
     * A null view means dismiss for good; a non-null view makes the mask visible and hands it that
     * view with a value of 10f.
     */
    private fun showMask(v: View?) {
        if (maskDismissed) {
            return
        }
        if (v == null) {
            maskDismissed = true
            mpv_bg.visibility = View.GONE
        } else {
            mpv_bg.visibility = View.VISIBLE
            mpv_bg.setView(v, 10f)
        }
    }

    private fun initCashList(bean: WithdrawBean) {
        // The adapter is built once; later loads reuse it through updateData, so the listener
        // below stays attached across reloads.
        if (withdrawListAdapter == null) {
            withdrawListAdapter = WithdrawListAdapter(this, bean, object : WithdrawListAdapter.WithdrawItemListener {
                override fun onItemClick(item: WithdrawItemBean?) {
                    // Anything but the register type goes straight to AwardActivity. A null item
                    // also takes this branch, passing a null unit id and cash 0.0.
                    if (item?.type != "register") {
                        val bundle = Bundle()
                        bundle.putString("mUnitId", item?.unitId)
                        bundle.putDouble("mCash", item?.cash ?: 0.0)
                        bundle.putString("main_carrier_type", "WITHDRAWAL_WELFARE_SUCCEED")
                        AdExpressTracker.carrierType = "CARRIER_WITH_CASH"
                        openActivity(AwardActivity::class.java, bundle)
                    } else {
                        // Register items must earn a reward first: the withdraw request is only
                        // sent from onAdReward, from either this ad or the fallback below.
                        AdManager.instance.showAd(this@WithdrawActivity, item?.carrierType
                            ?: "", object: AdCallback() {
                            private var adShown = false
                            override fun onAdShow() {
                                adShown = true
                            }
                            override fun onAdFailed() {
                                // A failure after the ad has already shown is ignored, so the
                                // fallback ad is tried only when nothing was displayed.
                                if (adShown) {
                                    return
                                }
                                NoPreAdManager.showAdWithLoading(this@WithdrawActivity, item?.carrierType
                                    ?: "", 0, "", object: AdCallback() {
                                    override fun onAdShow() {
                                    }
                                    override fun onAdFailed() {
                                        // The busy toast is skipped when AdManager reports its ad
                                        // wall status as true.
                                        if (!AdManager.instance.getShowAdWallStatus()) {
                                            com.hjq.toast.ToastUtils.show("活动太火爆了，请稍候再试。")
                                        }
                                    }
                                    override fun onAdReward() {
                                        presenter().withdraw(item?.unitId)
                                    }
                                })
                            }

                            override fun onAdReward() {
                                presenter().withdraw(item?.unitId)
                            }
                        }, 0, "")
                    }
                }

                override fun onGuideView(view: View?) {
                    if (view != null) {
                        // The mask is placed half a second after the adapter hands over the guide
                        // view.
                        view.postDelayed(object : Runnable {
                            override fun run() {
                                showMask(view)
                            }
                        }, 500)
                    }
                }
            })
        } else {
            withdrawListAdapter?.updateData(bean)
        }
        recy_view.adapter = withdrawListAdapter
    }

    private fun bindActiveBean(bean: WithdrawActiveBean) {
        if (bean.show) {
            // The key includes the WeChat openid, so the one-time withdraw popup is tracked per
            // user on this device.
            val key = "WITHDRAW_CASH" + UserManager.getInstance().wxOpenid
            // The popup appears only if the intent asked for it and this user has never seen it;
            // otherwise, or on later visits, the half-screen countdown starts instead.
            if (cashShow && !ConfigHolder.getInstance().getBoolean(key, false)) {
                ConfigHolder.getInstance().putBoolean(key, true)
                showWithdrawDialog(bean.max.toString())
            } else {
                startCountDown()
            }
            ll_withdraw_active.visibility = View.VISIBLE
            ll_withdraw_coin.visibility = View.GONE

            tv_withdraw_title_hint.text = "(${bean.minTitle})"
            tv_withdraw_active_cash.text = SpanUtils()
                .append(String.format("%.2f", bean.complete)).setFontSize(BubbleUtils.dp2px(36))
                .append("元")
                .create()
            tv_withdraw_active_cash_hint.text = "看视频，得现金，${bean.max}元可提现"
            // The bar works in whole yuan: complete 7.89 becomes progress 7 on a bar whose max is
            // bean.max.
            val cash = bean.complete.toInt()
            pb_withdraw.max = bean.max
            pb_withdraw.progress = cash

            // Ratio of completed to target, truncated to two places so the bar never shows more
            // than is earned: complete 7.89, max 10 gives 0.789, shown as 78%. A max of 0 throws
            // ArithmeticException (division by zero).
            val ratio = BigDecimal.valueOf(bean.complete).divide(BigDecimal(bean.max), 2, BigDecimal.ROUND_DOWN)
            // Moving the point two places turns the truncated ratio into a percentage, for example
            // 0.78 into 78.
            tv_withdraw_progress.text = "${ratio.movePointRight(2).toInt()}%"
            tv_withdraw_active_hint.text = "（${bean.bottonText}）"
        } else {
            ll_withdraw_active.visibility = View.GONE
            ll_withdraw_coin.visibility = View.VISIBLE
            // Reads the most recent withdraw info; if it has not arrived yet the coin labels keep
            // their previous text.
            withdrawBean?.apply {
                tv_gold.text = "$coin"
                tv_money.text = "≈约等于${cash}元"
            }
            startCountDown()
        }
    }

    private fun showNewPeopleDialog(activity: Activity) {
        newPeopleDialog = NewPeopleDialog(activity)
            .apply {
                setOnTryPlayCallback(this@WithdrawActivity)
            }
        newPeopleDialog?.showWithMy()
    }

    private fun showWithdrawDialog(cashValue: String) {
        // Prevents a second copy from stacking on one that is still visible.
        if (withdrawDialog?.isShowing == true) {
            return
        }
        withdrawDialog = WithdrawDialog(this, object : DialogListener {
            override fun onClick(view: View) {
                if (isFinishing) {
                    return
                }
                if (withdrawDialog == null) {
                    return
                }
                if (withdrawDialog!!.isShowing) {
                    withdrawDialog!!.dismiss()
                }
            }
        })
        withdrawDialog?.setCashValue(cashValue)
        withdrawDialog?.show()
        // The button animation is posted 200 ms later, and only if show() really left the dialog
        // visible.
        if (withdrawDialog?.isShowing == true) {
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    withdrawDialog?.setBtnAnim()
                }
            }, 200L)
        }
    }

    private fun startCountDown() {
        if (countDownStarted) {
            return
        }
        // When the half-screen check refuses, nothing starts and countDownStarted stays false, so
        // the next bind tries again.
        if (!HalfAdManager.instance.showHalfScreen(this@WithdrawActivity)) {
            return
        }
        // Built with 5000 and 1000 ms; each tick asks for the withdraw half-screen ad, and the
        // first ad that shows stops the timer.
        countDownTimer = CountDownTimerSupport(5000L, 1000L)
            .apply {
                setOnCountDownTimerListener(object : OnCountDownTimerListener {
                    override fun onTick(millisUntilFinished: Long) {
                        HalfAdManager.instance.showHalfScreenForWithdraw(this@WithdrawActivity,
                            "CARRIER_WITH_CASH", object : AdCallback() {
                            override fun onAdShow() {
                                if (!isFinishing) {
                                    countDownTimer?.stop()
                                }
                            }

                            override fun onAdFailed() {

                            }

                            override fun onAdReward() {
                            }
                        })

                    }

                    override fun onFinish() {
                    }

                })
            }
        countDownTimer?.start()
        // Set after start so that bindActiveBean, which may run on every active-info update, never
        // starts a second timer.
        countDownStarted = true
    }


    override fun onWithdrawInfo(bean: WithdrawBean) {
        withdrawBean = bean
        initCashList(bean)
        ruleText.text = bean.ruleText
        // Without a requested unit id, only the list and the rule text are refreshed.
        if (TextUtils.isEmpty(unitId)) {
            return
        }
        // After 500 ms the list is scanned for the requested unit, and that item is clicked as if
        // the user tapped it. Clearing unitId stops later reloads from repeating the click.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                bean.list?.forEach {
                    if (TextUtils.equals(unitId, it?.unitId)) {
                        withdrawListAdapter?.performItemClick(it)
                        unitId = ""
                    }
                }
            }
        }, 500L)
    }

    override fun getBundleExtras(bundle: Bundle?) {
        super.getBundleExtras(bundle)
        bundle?.apply {
            // Missing extras fall back to no auto-click and no popup.
            unitId = getString("WITHDRAW_UNIT_ID", "")
            cashShow = getBoolean("WITHDRAW_CASH_SHOW", false)
        }
    }

    override fun onActiveInfo(bean: WithdrawActiveBean) {
        withdrawActiveBean = bean
        bindActiveBean(bean)
    }

    override fun onTasksLoaded(tasks: List<TzTaskBean>) {
        // An empty result leaves the current tasks in place; only onTaskEmpty clears them.
        if (tasks.isEmpty()) return
        taskList.clear()
        taskList.addAll(tasks)
        // 任务数为1~4时按数量分列，否则分5列
        val spanCount = if (1 <= tasks.size && 4 >= tasks.size) tasks.size else 5
        layoutManager?.spanCount = spanCount
        taskAdapter?.notifyDataSetChanged()

        // Every task that is not an SH task, and has tracker data, reports an impression through
        // the current CpdHelper; nothing is reported if no helper exists yet.
        taskList.forEach {
            LogUtils.log("试玩CPD 任务名称 -->>>>>> ${it.title}")
            if (!it.isShCpd) {
                it.trackerBean?.let { tracker -> cpdHelper?.reportTracker(tracker, "SYD_CMT_IMP_SHOW") }
            }
        }
    }

    override fun onTaskEmpty() {
        taskList.clear()
        taskAdapter?.notifyDataSetChanged()
    }

    fun withdrawUnit(unitId: String) {
        presenter().withdraw(unitId)
    }

    override fun onCpdInfo(data: MyCpdBean) {
        cpdBean = data
        if (data.show) {
            // The grid is emptied in both branches, so old tasks never remain beside new CPD
            // settings; tasks return only through onTasksLoaded.
            taskList.clear()
            taskAdapter?.notifyDataSetChanged()

            // Missing params give a requirement of 0 seconds, not the initial 30.
            cpdSydSeconds = data.params_syd?.needSeconds ?: 0
            cpdShSeconds = data.params_sh?.needSeconds ?: 0

            // A fresh helper replaces any earlier one each time CPD info arrives; the previous
            // helper is released first.
            cpdHelper?.release()
            cpdHelper = CpdHelper()
            cpdHelper?.stopDownload()
            cpdHelper?.setCpdListener(this)
            // Passes the show limit, then the coin amount and remaining count for SH, followed by
            // those for SYD.
            cpdHelper?.startLoad(data.showMax, data.params_sh?.coin ?: 0, data.sur_sh,
                    data.params_syd?.coin ?: 0, data.sur_syd)
        } else {
            taskList.clear()
            taskAdapter?.notifyDataSetChanged()
        }
    }

    override fun onLoadStart() {
        newPeopleDialog?.onGdtDownloadStart()
    }

    override fun onBindMobile() {
        // Opens the bind screen only when the stored mobile number is null or empty.
        if (UserManager.getInstance().mobile == null || "" == UserManager.getInstance().mobile) {
            val intent = Intent(mContext, BindMobileActivity::class.java)
            mContext.startActivity(intent)
        }
    }

    override fun onWithdrawResult(success: Boolean, msg: String?) {
        if (success) {
            // A successful withdraw removes the guide mask for good, reloads the amounts, and
            // opens the award page tagged WITHDRAW_SUCCESSFULLY.
            showMask(null)
            presenter().loadWithdrawInfo()
            val bundle = Bundle()
            bundle.putString("main_carrier_type", "WITHDRAW_SUCCESSFULLY")
            AdExpressTracker.carrierType = "WITHDRAW_SUCCESSFULLY"
            openActivity(AwardActivity::class.java, bundle)
        } else {
            // Failures with a null or empty message stay silent.
            if (msg != null && msg.isNotEmpty()) {
                ToastUtils.show(msg)
            }
        }
    }

    override fun onLoadEnd() {
        newPeopleDialog?.onGdtActive()
    }

    override fun onDownloadProcess(process: DownloadProcess?) {
        newPeopleDialog?.getDownloadProcess(process)
    }

    override fun onLoadError(msg: String?) {
        newPeopleDialog?.onGdtDownloaded(msg)
    }

    override fun onLoadCancel() {
        newPeopleDialog?.onGdtInstalled()
    }

    override fun onFlush(isSh: Boolean) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cpdHelper?.release()
        cpdHelper = null

        // Stops the countdown so its ticks no longer request ads for a destroyed activity, and
        // HalfAdManager is reset for the next screen.
        countDownTimer?.stop()
        countDownTimer = null
        withdrawDialog = null
        bonusDialog = null
        withdrawBean = null
        withdrawActiveBean = null

        HalfAdManager.instance.reset()
    }

    override fun onGetReward(isSh: Boolean, curCoin: Int, extraId: String?) {
        // SH rewards are tagged CPD_SH and all others CPD_SYD; the same value goes to the tracker
        // and to AwardActivity.
        val carrier = if (isSh) "CPD_SH" else "CPD_SYD"
        AdExpressTracker.carrierType = carrier
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", curCoin)
        bundle.putString("main_carrier_type", carrier)
        openActivity(AwardActivity::class.java, bundle)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun onItemClick(view: View?, position: Int) {
        // Repeated fast taps on the same view id are dropped.
        if (ClickUtils.isFastClick(view?.id)) {
            return
        }
        // Try-play tasks need usage-access permission; without it the user is sent to settings and
        // no dialog opens.
        if (!AppUsageUtils.hasUsageAccess()) {
            AppUsageUtils.openUsageAccessSettings(this)
        } else {
            showNewPeopleDialog(this)
            // SH tasks use the SH seconds; SYD tasks also receive the shared CpdHelper so the
            // dialog can drive it. position must be a valid index into taskList.
            if (taskList[position].isShCpd) {
                newPeopleDialog?.loadSuccess(taskList[position], cpdShSeconds)
            } else {
                newPeopleDialog?.setCpdHelper(cpdHelper)
                newPeopleDialog?.loadSuccess(taskList[position], cpdSydSeconds)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // CPD info is reloaded only when no try-play dialog is visible, because onCpdInfo releases
        // the helper that an open dialog may be using.
        if (newPeopleDialog == null || newPeopleDialog?.isShowing == false) {
            presenter().loadCpdInfo()
        }
        newPeopleDialog?.activityResume()
        presenter().loadWithdrawInfo()
    }

    override fun initViews() {
        // Attaches this activity before any load, so presenter results have a view to report to.
        presenter().attachView(this)

        header.findViewById<TextView>(R.id.tv_title).text = "提现"
        header.findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(mContext, R.color.white))
        tv_right_subtitle.visibility = View.VISIBLE
        tv_right_subtitle.setText("提现记录")
        tv_right_subtitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                openActivity(DrawcashRecordActivity::class.java)
            }
        })
        tv_withdraw_rule.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The amount in the third rule comes from the latest active info and reads null
                // until it arrives.
                showRuleDialog("1.本活动仅针对部分幸运用户限时开放，有限期为7天；\n" +
                                       "2.每次观看视频广告时，都会获得现金额度；\n" +
                                       "3.当现金额度满${withdrawActiveBean?.max}元时，满足以下条件，即可发起提现：\n" +
                                       "   ①累计提现金额达到规定额度；\n" +
                                       "   ②观看视频数达到规定数量；\n" +
                                       "4.发起提现后，奖金将在1-2小时内到账，提现高峰期可能会有延迟，望您谅解！\n" +
                                       "5.为保证广大用户权益，违规用户会被永久封号；\n" +
                                       "6.本活动最终解释权归本公司所有。")
            }
        })
        tv_withdraw_active_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                withdrawActiveBean?.apply {
                    showToast(bottonText)
                }
            }
        })


        tv_right_subtitle.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.drawable.ic_arrow_back_white)
        iv_left_icon.setPadding(BubbleUtils.dp2px(15), BubbleUtils.dp2px(15), BubbleUtils.dp2px(15), BubbleUtils.dp2px(15))
        iv_left_icon.setOnClickListener(this)
        header.findViewById<View>(R.id.v_line).visibility = View.GONE

        // Cash items use three columns with 15f spacing; the task grid is built separately in
        // initTaskList.
        val cashLayoutManager = GridLayoutManager(this, 3)
        cashLayoutManager.isAutoMeasureEnabled = true
        recy_view.layoutManager = cashLayoutManager
        recy_view.addItemDecoration(SpaceItemDecoration(3, 15f, 15f))

        initTaskList()
    }

}
