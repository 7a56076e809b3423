/*
 * Drives a screen whose presenter, attached in initViewsAndEvents, supplies a task list, a weekly
 * sign-in and a piggy bank through the view callbacks below; these fill a RecyclerView adapter, a
 * sign-in grid and a tappable lucky bag with a countdown. onAutoListLoaded caches reward seconds
 * and cash for the sh, syd and zs task kinds, and they are passed into NewPeopleDialog when a task
 * arrives. Tasks come from a CpdHelper rebuilt on each load and reporting through the CpdListener
 * methods, or from a CpdTaskLoader in loadTask. The showDirect flag, set by each load path,
 * decides how the dialog opens. Rewards open AwardActivity with a carrier type in the bundle.
 */
package com.seltalia.hplanet.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.ad.download.CpdHelper
import com.seltalia.hplanet.ad.download.CpdTaskLoader
import com.seltalia.hplanet.ad.download.TaskCallback
import com.seltalia.hplanet.ad.express.AdExpressTracker
import com.seltalia.hplanet.ad.express.InPiggyExpress
import com.seltalia.hplanet.login.view.WelfareView
import com.seltalia.hplanet.device.AppSettings
import com.seltalia.hplanet.device.DeviceInfo
import com.seltalia.hplanet.login.presenter.WelfarePresenter
import com.seltalia.hplanet.manager.PiggyBankTracker
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.AutoListBean
import com.seltalia.hplanet.mvp.model.PiggyBankBean
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.mvp.model.WeekSignMsgBean
import com.seltalia.hplanet.mytask.adapter.SignInAdapter
import com.seltalia.hplanet.mytask.adapter.WelfareAdapter
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.fragment.base.BaseFragment
import com.seltalia.hplanet.ui.widgets.NewPeopleDialog
import com.seltalia.hplanet.utils.AppUsageUtils
import com.seltalia.hplanet.utils.JumpActivityUtils
import com.hjq.toast.ToastUtils
import com.seltalia.tanzhi.callback.ActionCallback
import com.tz.sdk.coral.callback.h5.DownloadProcess
import lib.base.common.utils.ImageLoader
import lib.base.common.utils.click.ClickUtils
import lib.base.common.utils.click.SingleClickListener

import java.text.DecimalFormat

/**
 * 福利中心
 */
class WelfareFragment : BaseFragment(), WelfareView, NewPeopleDialog.OnTryPlayCallback,
    CpdHelper.CpdListener {

    /**
     * Created on first use; initViewsAndEvents attaches this fragment to it before any load is
     * requested.
     */
    private val welfarePresenter by lazy {  WelfarePresenter() }
    private var adapter: WelfareAdapter? = null
    /**
     * The sh values are read by loadCpd and onTasksLoaded. The 0.3 cash default stays until
     * onAutoListLoaded finds a CPD_SH entry.
     */
    private var shCoin = 0
    private var shCash = 0.3
    private var shLoadSeconds = 0

    /**
     * Filled from a CPD_SYD entry; sydCoin is passed to startLoad by loadSydCpd, and the other two
     * are passed to the dialog for non-sh tasks.
     */
    private var sydCoin = 0
    private var sydCash = 0.3
    private var sydLoadSeconds = 0

    /**
     * Filled from a NEWCONSUMER_ZS entry and used only by loadTask, which chooses one of the three
     * second counts by task type.
     */
    private var zsZsSeconds = 0
    private var zsShSeconds = 0
    private var zsSydSeconds = 0
    private var zsCash = 0.3


    /**
     * Stopped and cleared in onDestroy if set.
     */
    private var yoYoAnimation: YoYo.YoYoString? = null
    private var cpdHelper: CpdHelper? = null
    private var callback: ActionCallback? = null
    private var newPeopleDialog: NewPeopleDialog? = null
    private var cpdParams: AutoListBean.CpdParams? = null
    /**
     * True when a load was started by the user (a flush or a direct load). It makes
     * showNewPeopleDialog use show() instead of showWithMy(), and onTasksLoaded uses it to decide
     * whether an empty result gets a toast.
     */
    private var showDirect = false
    /**
     * Counts taps on the lucky bag toward pb.clickCount. It resets when the target is reached and
     * on each reloading onResume.
     */
    private var clickCount = 0
    /**
     * Only one countdown runs at a time; startLuckyBagTimer cancels the old one first, and
     * onDestroy cancels the last one.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId() = R.layout.activity_welfare

    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewsAndEvents() {
        // The view must be attached before setupRecyclerView and initView run. The adapter takes
        // callback only here, so setTabSwitchListener has to be called before this method to reach
        // it.
        welfarePresenter.attachView(this)
        setupRecyclerView()
        initView()
    }

    private fun startLuckyBagTimer(bean: PiggyBankBean?) {
        // Cancelling first keeps a timer from an earlier piggy-bank load from writing over the
        // title after a new one starts.
        countDownTimer?.cancel()
        countDownTimer = null
        // The bank's wait is in seconds and CountDownTimer counts milliseconds; a null bean gives a
        // 0 ms timer that goes straight to onFinish.
        countDownTimer = object : CountDownTimer((bean?.loadingSeconds?:0) * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Each tick shows the remaining time as mm:ss, for example 90 seconds shows 01:30
                // first, then 01:29.
                requireView().findViewById<TextView>(R.id.tv_luckybag_title).text = formatTime(millisUntilFinished)
            }

            override fun onFinish() {
                // Zeroing the bean's loadingSeconds is what unlocks the lucky-bag click handler,
                // which ignores taps while the value is non-zero.
                bean?.loadingSeconds = 0
                requireView().findViewById<TextView>(R.id.tv_luckybag_title).text = "连续点击"
            }
        }
        countDownTimer?.start()
    }

    /**
     * 格式化时间
     */
    private fun formatTime(milliseconds: Long): String {
        // Returns only minutes and seconds; hours are dropped. For example, 125000 ms gives 125 s,
        // 125 % 3600 / 60 = 2 and 125 % 60 = 5, so "02:05", and 3725000 ms also gives "02:05".
        val format = DecimalFormat("00")
        val seconds = milliseconds / 1000
        return "${format.format(seconds % 3600 / 60)}:${format.format(seconds % 60)}"
    }

    private fun setupRecyclerView() {
        adapter = WelfareAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recy_list).apply {
            adapter = this@WelfareFragment.adapter
        }
        // callback is whatever setTabSwitchListener stored beforehand, or null.
        adapter?.setCallback(callback)
    }

    private fun setupSignIn(signBean: WeekSignMsgBean?) {
        requireView().findViewById<Button>(R.id.bu_signIn).text = signBean?.buttonText
        requireView().findViewById<TextView>(R.id.tv_explain_money).text = "${signBean?.topCash}元"
        requireView().findViewById<RecyclerView>(R.id.sign_in_list).apply {
            // The span equals the number of days so they fit on one row; a null or empty list
            // gives a span of 1, the least a grid takes.
            layoutManager = GridLayoutManager(mContext, (signBean?.list?.size ?: 0).coerceAtLeast(1))
        }
        requireView().findViewById<RecyclerView>(R.id.sign_in_list).apply {
            // The adapter gets the day list and todayDay as they are, nulls included.
            adapter = SignInAdapter(mContext, signBean?.list, signBean?.todayDay)
        }
        val buSignIn = requireView().findViewById<Button>(R.id.bu_signIn)
        buSignIn.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                // Status 0 opens AwardActivity for withdrawal progress, 1 opens it to confirm
                // withdrawal, and 2 only shows a toast. A null bean or any other status does
                // nothing. The carrier type is cleared before each open.
                when (signBean?.buttonStatus) {
                    0 -> {
                        val bundle = Bundle()
                        bundle.putSerializable("weekSignMsgBean", signBean)
                        bundle.putString("main_carrier_type", "WITHDRAW_TASK_PROGRESS")
                        AdExpressTracker.carrierType = ""
                        openActivity(
                            AwardActivity::class.java,
                            bundle
                        )

                    }
                    1 -> {
                        val bundle = Bundle()
                        bundle.putSerializable("weekSignMsgBean", signBean)
                        bundle.putString(
                            "main_carrier_type", "CONFIRM_WITHDRAWAL_OF_WECHAT"
                        )
                        AdExpressTracker.carrierType = ""
                        openActivity(
                            AwardActivity::class.java,
                            bundle
                        )
                    }
                    2 -> {
                        ToastUtils.show("已完成提现")
                    }
                }
            }
        })
    }

    private fun showNewPeopleDialog() {
        // When a dialog is already showing, the caller reuses it, so loadSuccess updates the open
        // dialog instead of stacking a second one.
        if (newPeopleDialog != null && newPeopleDialog?.isShowing == true) return
        newPeopleDialog = NewPeopleDialog(requireActivity())
        newPeopleDialog?.setOnTryPlayCallback(this)
        // showDirect picks the opening style: show() for user-started loads, showWithMy() for the
        // automatic tip load.
        if (showDirect) {
            newPeopleDialog?.show()
        } else {
            newPeopleDialog?.showWithMy()
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_title).text = "福利中心"
        requireView().findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
        requireView().findViewById<View>(R.id.view_line).visibility = View.GONE
        requireView().findViewById<View>(R.id.v_line).visibility = View.GONE
        // The header background starts hidden with a solid colour set. The scroll helper below
        // takes both views.
        requireView().findViewById<View>(R.id.welfare_head_bg).visibility = View.GONE
        requireView().findViewById<View>(R.id.welfare_head_bg).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.FEA702))
        
        // 头部随滚动变化
        val scrollView = requireView().findViewById<NestedScrollView>(R.id.scrollviewwelfare)
        val headerView = requireView().findViewById<View>(R.id.welfare_head_bg)
        com.seltalia.hplanet.utils.ScrollHeaderUtils.setupHeaderScroll(scrollView, headerView)
    }
    
    /**
     * 加载直接进入展示
     *
     * @param coin 金额
     */
    fun loadTask(coin: Int) {
        // showDirect stays false while loading and becomes true only on success. An error path
        // therefore leaves it false.
        showDirect = false
        super.showLoading("")
        val loader = CpdTaskLoader(coin, object : TaskCallback {
            override fun onSuccess(task: TzTaskBean) {
                super@WelfareFragment.hideLoading()
                showDirect = true
                // The task type picks which zs second count goes to the dialog: "1" uses the sh
                // seconds, "2" the syd seconds (and hands over the current CpdHelper), "3" the zs
                // seconds. Cash is always zsCash. Any other type tears down the dialog and helper
                // without a message.
                when (task.taskType) {
                    "1" -> {
                        showNewPeopleDialog()
                        newPeopleDialog?.apply {
                            loadSuccess(task, zsShSeconds, zsCash, "sh")
                            closeChange()
                        }
                    }
                    "2" -> {
                        showNewPeopleDialog()
                        newPeopleDialog?.apply {
                            setCpdHelper(this@WelfareFragment.cpdHelper)
                            loadSuccess(task, zsSydSeconds, zsCash, "syd")
                            closeChange()
                        }
                    }
                    "3" -> {
                        showNewPeopleDialog()
                        newPeopleDialog?.apply {
                            loadSuccess(task, zsZsSeconds, zsCash, "zs")
                            closeChange()
                        }
                    }
                    else -> {
                        newPeopleDialog?.dismiss()
                        newPeopleDialog = null
                        cpdHelper?.release()
                        cpdHelper = null
                    }
                }
            }

            override fun onError() {
                super@WelfareFragment.hideLoading()
                // On error the dialog and helper are dropped, so a later callback from the helper
                // finds nothing to forward to.
                newPeopleDialog?.dismiss()
                newPeopleDialog = null
                cpdHelper?.release()
                cpdHelper = null
                ToastUtils.show("活动太火爆了~")
            }
        })
        // The loader reports download progress to this fragment's CpdListener methods, as
        // CpdHelper does.
        loader.bindCpdListener(this)
        loader.load()
    }

    /**
     * CPD任务
     */
    fun loadCpd(isShowLoading: Boolean = false) {
        // Without usage access the settings screen opens and nothing loads; the user has to
        // trigger the load again afterwards.
        if (!AppUsageUtils.hasUsageAccess()) {
            AppUsageUtils.openUsageAccessSettings(requireActivity())
            return
        }
        showDirect = isShowLoading
        if (isShowLoading) {
            // Both branches build the helper the same way. The loading branch shows a spinner and
            // always loads. The silent branch returns when a dialog is already showing, so an
            // automatic load never interrupts one.
            super.showLoading("加载中...")
            cpdHelper?.release()
            cpdHelper = CpdHelper()
            cpdHelper?.resumeDownload()
            cpdHelper?.setCpdListener(this)
            // Each load releases the previous CpdHelper and builds a new one.
            cpdHelper?.startLoad(1, shCoin, 1, 0, 0)
        } else {
            if (newPeopleDialog != null && newPeopleDialog?.isShowing == true) return
            cpdHelper?.release()
            cpdHelper = CpdHelper()
            cpdHelper?.resumeDownload()
            cpdHelper?.setCpdListener(this)
            cpdHelper?.startLoad(1, shCoin, 1, 0, 0)
        }
    }

    override fun onPiggyBankLoaded(pb: PiggyBankBean?) {
        // A null bean or show false hides the lucky bag. Otherwise the countdown starts and the ad
        // matching pb.type is preloaded; "screen" preloads nothing.
        if (pb?.show == true) {
           
            startLuckyBagTimer(pb)
            requireView().findViewById<FrameLayout>(R.id.fl_luckybag).visibility = View.VISIBLE
            ImageLoader.loadImage(mContext, R.mipmap.icon_luckybag, requireView().findViewById(R.id.iv_luckybag))
            when (pb.type) {
                "screen" -> {
                }
                "vedio" -> AdManager.instance.preloadByType(requireActivity(), 0)
                "flow" -> AdExpressTracker.loadExpress("PIGGY_VEDIO")
                "full" -> AdManager.instance.preloadByType(requireActivity(), 1)
            }

            requireView().findViewById<ImageView>(R.id.iv_luckybag).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Taps during the countdown are ignored entirely and do not count toward
                    // clickCount.
                    if (pb.loadingSeconds != 0L) return
                    // The pulse starts 100 ms after the tap and lasts 100 ms, so each tap gets
                    // visible feedback.
                    requireView().findViewById<ImageView>(R.id.iv_luckybag).postDelayed(
                        {
                            YoYo.with(Techniques.Pulse).duration(100)
                                .playOn(requireView().findViewById<ImageView>(R.id.iv_luckybag))
                        },
                        100
                    )
                    // The ad is attempted only on the tap that makes clickCount equal
                    // pb.clickCount. For example, with a target of 5, taps 1 to 4 only pulse and
                    // tap 5 resets the count. A target of 0 or less is never matched, because the
                    // count is already 1 after the first tap.
                    clickCount++
                    if (clickCount == pb.clickCount) {
                        clickCount = 0
                        // A fast repeat is checked after the reset, so a rejected tap still costs
                        // a whole tap sequence.
                        if (ClickUtils.isFastClick(v.id)) return
                        // For the "flow" type, an express ad that is not ready is requested again
                        // and nothing is shown; the user has to finish another full sequence.
                        if (TextUtils.equals(
                                "flow",
                                pb.type
                            ) && !InPiggyExpress.instance.isLoaded()
                        ) {
                            AdExpressTracker.loadExpress("PIGGY_VEDIO")
                            return
                        }
                        PiggyBankTracker.showPiggyAd("PIGGY_VEDIO", pb.type, pb.coin)
                    }
                }
            })
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_luckybag).visibility = View.GONE
        }
    }

    /**
     * CPD_SYD 任务
     */
    fun loadSydCpd() {
        if (!AppUsageUtils.hasUsageAccess()) {
            AppUsageUtils.openUsageAccessSettings(requireActivity())
            return
        }
        // Syd loads always count as user-started. Unlike loadCpd, they do not check for an open
        // dialog. The coin goes in the fourth startLoad argument, where loadCpd passes shCoin as
        // the second.
        showDirect = true
        cpdHelper?.release()
        cpdHelper = CpdHelper()
        cpdHelper?.resumeDownload()
        cpdHelper?.setCpdListener(this)
        cpdHelper?.startLoad(1, 0, 0, sydCoin, 1)
    }

    fun setTabSwitchListener(callback: ActionCallback?) {
        this.callback = callback
    }

    override fun onTasksLoaded(tasks: List<TzTaskBean>) {
        super.hideLoading()
        // An empty result drops the helper. The toast appears only for user-started loads, so the
        // automatic tip load fails silently.
        if (tasks.isEmpty()) {
            if (showDirect) {
                ToastUtils.show("活动太火爆了，请稍候再试！")
            }
            cpdHelper?.release()
            cpdHelper = null
            return
        }
        showNewPeopleDialog()
        // Only the first task is used. An sh task gets the sh seconds and cash. Any other task
        // also receives the live CpdHelper so the dialog can follow its download.
        if (tasks[0].isShCpd) {
            newPeopleDialog?.loadSuccess(tasks[0], shLoadSeconds, shCash)
        } else {
            newPeopleDialog?.apply {
                setCpdHelper(this@WelfareFragment.cpdHelper)
                loadSuccess(tasks[0], sydLoadSeconds, sydCash)
            }
        }
    }

    override fun onAutoListLoaded(bean: AutoListBean?) {
        // Later entries of the same carrier type overwrite earlier ones. Types not listed leave
        // the cached values untouched.
        bean?.autoList?.forEach {
            when {
                it.carrierTypeEnum == "CPD_SH" -> {
                    shCoin = it.otherParams.coin
                    shCash = it.otherParams.cash
                    shLoadSeconds = it.otherParams.needSeconds
                }
                it.carrierTypeEnum == "CPD_SYD" -> {
                    sydCoin = it.otherParams.coin
                    sydCash = it.otherParams.cash
                    sydLoadSeconds = it.otherParams.needSeconds
                }
                it.carrierTypeEnum == "NEWCONSUMER_ZS" -> {
                    it.otherParams.coin
                    zsCash = it.otherParams.cash
                    zsZsSeconds = it.otherParams.needSecondsZs
                    zsShSeconds = it.otherParams.needSecondsSh
                    zsSydSeconds = it.otherParams.needSecondsSyd
                }
            }
        }
        

        bean?.let {
            // When the second device id is empty, the first CPD_SYD entry is removed from the list
            // before the adapter sees it. The loop stops at that entry, so only one entry is
            // removed even if there are duplicates.
            if (android.text.TextUtils.isEmpty(DeviceInfo.getInstance().getDeviceId2())) {
                val iterator = it.autoList.iterator()
                var hasSyd = false
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.carrierTypeEnum == JumpActivityUtils.Companion.CarrierType.CPD_SYD.name) {
                        hasSyd = true
                        break
                    }
                }
                if (hasSyd) {
                    iterator.remove()
                }
            }
        }
        // surplus goes straight into the text; a null bean shows the string "null".
        requireView().findViewById<TextView>(R.id.tv_count).text = bean?.surplus.toString()
        // The whole list is replaced and redrawn, so each onResume reload rebuilds every row.
        adapter?.setData(bean?.autoList)
        adapter?.notifyDataSetChanged()

        // The tip is shown only when the server asks for it and usage access is granted, and only
        // once: the flag is recorded the first time through, and later loads return here.
        if (bean != null && bean.isShowCPDTip && AppUsageUtils.hasUsageAccess()) {
            if (UserManager.getInstance().isWelfarePopUpShown) {
                return
            }
            // The flag is set before the load, so even if this load fails the tip is not offered
            // again.
            UserManager.getInstance().isWelfarePopUpShown = true;
            // The tip load counts as automatic: the dialog opens with showWithMy() and an empty
            // result shows no toast.
            showDirect = false
            cpdParams = bean.cpdParams
            loadCpd()
        }
    }

    override fun onLoadStart() {
        // This and the other CpdListener methods below only forward to the dialog. With no dialog
        // open, the event is dropped.
        newPeopleDialog?.onGdtDownloadStart()
    }

    override fun onSignInLoaded(bean: WeekSignMsgBean?) {
        // 展示 签到
        setupSignIn(bean)
    }

    override fun onLoadEnd() {
        newPeopleDialog?.onGdtActive()
    }

    override fun onDownloadProcess(process: DownloadProcess?) {
        newPeopleDialog?.getDownloadProcess(process)
    }

    /**
     * The download helper, animation and the bank's countdown are released here, at fragment
     * destroy, not at view destroy.
     */
    override fun onDestroy() {
        // The timer is cancelled first so no tick reaches requireView() after the view is gone.
        countDownTimer?.cancel()
        cpdHelper?.release()
        cpdHelper = null
        if (yoYoAnimation != null) {
            yoYoAnimation!!.stop()
            yoYoAnimation = null
        }
        // The adapter timer is also stopped in onHiddenChanged when the fragment is hidden.
        adapter?.stopTimer()
        super.onDestroy()
    }

    override fun onFlush(isSh: Boolean) {
        // A flush re-runs the load that matches the task kind: sh as a user-started loadCpd with a
        // spinner, syd through loadSydCpd.
        if (isSh) {
            loadCpd(true)
        } else {
            loadSydCpd()
        }
    }

    override fun onGetReward(isSh: Boolean, coin: Int, extraId: String?) {
        // A non-empty extraId marks a zs task and sends the id along with the NEWCONSUMER_ZS type.
        // Otherwise the type is built from isSh, for example true gives "CPD_SH". The same type is
        // stored in AdExpressTracker before the activity opens.
        if (!TextUtils.isEmpty(extraId)) {
            AdExpressTracker.carrierType = "NEWCONSUMER_ZS"
            val bundle = Bundle()
            bundle.putInt("main_cur_coin", coin)
            bundle.putString("main_carrier_type", "NEWCONSUMER_ZS")
            bundle.putString("main_extra_id", extraId)
            openActivity(
                AwardActivity::class.java,
                bundle
            )
        } else {
            val carrierType = "CPD_" + (if (isSh) "SH" else "SYD")
            AdExpressTracker.carrierType = carrierType
            val bundle = Bundle()
            bundle.putInt("main_cur_coin", coin)
            bundle.putString("main_carrier_type", carrierType)
            openActivity(
                AwardActivity::class.java,
                bundle
            )
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            adapter?.stopTimer()
        } else {
            // Showing the fragment again calls onResume directly, so the reload rules there also
            // apply to tab switches that do not trigger a real resume.
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()

        // Data is reloaded only when currentTab is exactly 2 and the fragment is visible;
        // clickCount is reset so a half-finished tap sequence does not carry over.
        if (AppSettings.currentTab == 2 && isFragmentVisible() ) {
            // The three requests are issued together on every qualifying resume. Each result
            // replaces what its callback showed before.
            welfarePresenter.loadAutoList()
            welfarePresenter.loadWeekSign()
            welfarePresenter.loadPiggyBank()
            // An open dialog is told about the resume, for example after returning from an install
            // or the settings screen.
            newPeopleDialog?.activityResume()
            clickCount = 0
        }
    }

    override fun onLoadError(msg: String?) {
        newPeopleDialog?.onGdtDownloaded(msg)
    }

    override fun onLoadCancel() {
        newPeopleDialog?.onGdtInstalled()
    }
}
