/*
 * Drives the personal-center screen. It attaches a presenter and asks it for user info, banner
 * entries, task settings and CPD trial tasks, then renders each result as it arrives through the
 * MyView callbacks. Banner entries are paged eight per grid page in a ViewPager, trial tasks fill
 * a RecyclerView grid, and an express ad is placed into a banner container. A CpdHelper, recreated
 * on each successful CPD response, reports load and download progress through the CpdListener
 * methods, which pass it on to the trial dialog opened when a task is tapped. Refreshing runs in
 * onResume, which onHiddenChanged also triggers, and only while AppSettings.currentTab equals 4.
 */
package com.seltalia.hplanet.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.download.CpdHelper
import com.seltalia.hplanet.ad.express.AdExpressTracker
import com.seltalia.hplanet.ad.express.InPiggyExpress
import com.seltalia.hplanet.ad.express.ExpressAdCallback
import com.seltalia.hplanet.device.AppSettings
import com.seltalia.hplanet.login.presenter.MyPresenter
import com.seltalia.hplanet.login.view.MyView
import com.seltalia.hplanet.manager.ConfigHolder
import com.seltalia.hplanet.manager.AdSlotConfig
import com.seltalia.hplanet.manager.MiniProgramUtils
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mytask.adapter.GridPagerAdapter
import com.seltalia.hplanet.mytask.adapter.PromotionGridAdapter
import com.seltalia.hplanet.mytask.adapter.TaskAdapter
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2
import com.seltalia.hplanet.mvp.model.BannerBean
import com.seltalia.hplanet.mvp.model.MyCpdBean
import com.seltalia.hplanet.mvp.model.MyInfo
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.mvp.model.UserTaskMsgBean
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.activitys.CoinRecordActivity
import com.seltalia.hplanet.ui.activitys.EraseActivity
import com.seltalia.hplanet.ui.activitys.FoodSubsidyActivity
import com.seltalia.hplanet.ui.activitys.IntviteFriendsActivity
import com.seltalia.hplanet.ui.activitys.SettingsActivity
import com.seltalia.hplanet.ui.activitys.WalkActivity
import com.seltalia.hplanet.ui.activitys.WaterActivity
import com.seltalia.hplanet.ui.activitys.WebActivity
import com.seltalia.hplanet.ui.activitys.WithdrawActivity
import com.seltalia.hplanet.ui.activitys.WrapperActivity
import com.seltalia.hplanet.ui.activitys.WxLoginActivity
import com.seltalia.hplanet.ui.fragment.base.BaseFragment
import com.seltalia.hplanet.ui.widgets.NewPeopleDialog
import com.seltalia.hplanet.utils.AppUsageUtils
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.hplanet.utils.ScrollHeaderUtils
import com.seltalia.hplanet.utils.UiUtils
import com.seltalia.library.net.netstatus.NetUtils
import com.rd.animation.type.AnimationType
import com.tz.sdk.coral.callback.h5.DownloadProcess
import kotlinx.android.synthetic.main.fragment_main_my.*
import lib.base.common.utils.CommonUtils
import lib.base.common.utils.ImageLoader
import lib.base.common.utils.click.ClickUtils
import kotlin.math.ceil

/**
 * Fragment that acts as the presenter's view, the click handler for the header buttons, the item
 * listener for both the banner grid pages and the task grid, and the receiver of CPD helper and
 * trial dialog callbacks.
 */
@SuppressLint("SetTextI18n")
class MyFragment : BaseFragment(), MyView, View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener2,
    NewPeopleDialog.OnTryPlayCallback, CpdHelper.CpdListener {

    /**
     * Created on first use and attached in initViewsAndEvents, before any request is made, so that
     * presenter callbacks always find this view attached.
     */
    private val myPresenter by lazy { MyPresenter() }
    private var taskAdapter: TaskAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * Backing list for the task grid. It is handed to TaskAdapter once, and every later change is
     * a clear or addAll on this same list followed by notifyDataSetChanged.
     */
    private val taskList: MutableList<TzTaskBean> = mutableListOf()
    /**
     * Holds only the most recent dialog. showNewPeopleDialog replaces it on every task tap, and
     * all CpdListener callbacks forward to whichever instance is stored here.
     */
    private var newPeopleDialog: NewPeopleDialog? = null
    /**
     * Stays null until user info loads, and is reset to null when the load fails. The coin-record
     * button and the coin label both check it.
     */
    private var myInfo: MyInfo? = null
    private var myCpdBean: MyCpdBean? = null
    private var cpdHelper: CpdHelper? = null
    /**
     * Both countdowns start at 30 until a CPD response overwrites them. A response that lacks the
     * matching params block sets the value to 0.
     */
    private var sydCpdNeedSeconds = 30
    private var shCpdNeedSeconds = 30
    private val userManager by lazy { UserManager.getInstance() }

    /**--------Banner--------*/
    private var currentGridPage = 0
    /**
     * Mirrors the latest banner response. Grid item clicks index into it by page and position, so
     * it must stay in the same order as the data given to the grid adapters.
     */
    private val bannerList: MutableList<BannerBean.ListBean> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_my
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewsAndEvents() {
        myPresenter.attachView(this)
        initView()
        initTaskList()
    }

    /**
     * Splits the entries into pages of eight, gives each page its own GridView and adapter, and
     * installs a fresh pager adapter. For example, 17 entries give ceil(17 / 8) = 3 pages, and the
     * adapter for page index 2 receives the whole list plus the page index and page size.
     */
    private fun renderBannerGrid(data: List<BannerBean.ListBean>, activity: Activity) {
        if (data.isNotEmpty()) {
            LogUtils.d("ssss", "data不为空不为空----------------------")
        }
        val inflater = LayoutInflater.from(mContext)
        val gridPage = ceil(data.size * 1.0 / 8).toInt()
        val gridViews: MutableList<View> = mutableListOf()
        for (i in 0 until gridPage) {
            val gridView = inflater.inflate(R.layout.item_fragment_main_my_promotions_gv, vp_grid, false) as GridView
            gridView.adapter = PromotionGridAdapter(activity, data, i, 8)
            gridViews.add(gridView)
            gridView.onItemClickListener = this
        }
        LogUtils.d("ssss", "${gridPage}----------------------")
        // The page indicator is only useful when there is more than one page, so it is hidden for
        // zero or one page.
        if (gridPage <= 1){
            piv_grid.clearAnimation()
            piv_grid.visibility = View.GONE
        }else{
            piv_grid.visibility = View.VISIBLE
            piv_grid.count = gridPage
            piv_grid.setAnimationType(AnimationType.THIN_WORM)
        }
        // A new adapter starts on its first page, so the tracked page is reset. Without this,
        // banner clicks would map to the wrong entry after a refresh.
        currentGridPage = 0
        vp_grid.adapter = GridPagerAdapter(gridViews)
    }

    /**
     * Requests the ad for the "CARRIER_HOME_MY" slot. Any exception thrown by showAd is caught and
     * printed, so a failed ad never stops the resume flow.
     */
    private fun loadExpressAd() {
        try {
            InPiggyExpress.instance.showAd(
                object : ExpressAdCallback {
                    override fun loadSuccess(layout: FrameLayout?) {
                        // The callback can arrive after the screen has been closed, so views are
                        // only touched while the host activity is still alive.
                        if (activity == null || activity!!.isFinishing) {
                            return
                        }
                        image_shredded_hair.visibility =
                            if (UserManager.getInstance().isShowShreddedHair) View.VISIBLE else View.GONE
                        if (layout != null) {
                            // An Android view can have only one parent, so the ad layout is
                            // detached from any previous container before the banner container is
                            // emptied and the layout is added.
                            UiUtils.removeFromParent(layout)
                            fl_my_banner?.removeAllViews()
                            fl_my_banner?.addView(layout)
                        }
                    }

                    override fun loadFail() {}

                    // Does the same work as loadSuccess and always returns false.
                    override fun renderSuccess(layout: FrameLayout?): Boolean {
                        if (activity == null || activity!!.isFinishing) {
                            return false
                        }
                        image_shredded_hair.visibility =
                            if (UserManager.getInstance().isShowShreddedHair) View.VISIBLE else View.GONE
                        if (layout != null) {
                            UiUtils.removeFromParent(layout)
                            fl_my_banner?.removeAllViews()
                            fl_my_banner?.addView(layout)
                        }
                        return false
                    }

                },
                "CARRIER_HOME_MY", null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initTaskList() {
        // Skipped when there is no live activity, in which case taskAdapter and gridLayoutManager
        // stay null and later safe calls on them do nothing.
        if (activity == null || activity!!.isFinishing) {
            return
        }
        // Starts with three columns. onTasksLoaded later sets the column count to match the number
        // of tasks.
        gridLayoutManager = GridLayoutManager(activity, 3)
        recy_task.layoutManager = gridLayoutManager
        taskAdapter = TaskAdapter(taskList, activity!!)
        recy_task.adapter = taskAdapter
        taskAdapter?.setOnItemClickListener(this)
    }

    /**
     * On failure the old tasks are dropped, so the grid never shows entries from a previous
     * response.
     */
    override fun onCpdDataFail() {
        taskList.clear()
        taskAdapter?.notifyDataSetChanged()
    }

    override fun onCpdDataSuccess(data: MyCpdBean) {
        myCpdBean = data
        // The list is cleared whether or not the response is shown. Tasks reappear only when
        // onTasksLoaded is called with a non-empty list.
        if (data.show) {
            taskList.clear()
            taskAdapter?.notifyDataSetChanged()
            sydCpdNeedSeconds = data.params_syd?.needSeconds ?: 0
            shCpdNeedSeconds = data.params_sh?.needSeconds ?: 0
            // A new helper is created on every successful response, and the previous instance is
            // released first. Its listener is set before startLoad so that callbacks from the
            // load reach this fragment.
            cpdHelper?.release()
            cpdHelper = CpdHelper()
            cpdHelper?.pauseDownload()
            cpdHelper?.setCpdListener(this)
            cpdHelper?.startLoad(
                data.showMax, data.params_sh?.coin ?: 0, data.sur_sh,
                data.params_syd?.coin ?: 0, data.sur_syd, false
            )
        } else {
            taskList.clear()
            taskAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * An empty list returns early and leaves the current grid untouched. Otherwise the tasks
     * replace the list contents.
     */
    override fun onTasksLoaded(fakeList: List<TzTaskBean>) {
        if (fakeList.isEmpty()) {
            return
        }
        taskList.clear()
        taskList.addAll(fakeList)
        var spanCount = 5
        val size = fakeList.size
        // One to four tasks take exactly that many columns, and anything else uses five. For
        // example, 3 tasks give 3 columns, while 7 tasks give 5 columns and wrap onto two rows.
        if (1 > size || 4 < size) {
            spanCount = 5
        } else {
            spanCount = fakeList.size
        }
        gridLayoutManager?.spanCount = spanCount
        taskAdapter?.notifyDataSetChanged()
        for (item in taskList) {
            LogUtils.log("试玩CPD 任务名称 -->>>>>> ${item.title}")
            // An impression is reported for each task that is not a Sh CPD and carries a
            // trackerBean. When cpdHelper is null, nothing is reported.
            if (!item.isShCpd) {
                item.trackerBean?.let { cpdHelper?.reportTracker(it, "SYD_CMT_IMP_SHOW") }
            }
        }
    }

    override fun onBannerSuccess(bean: BannerBean?) {
        // The grid is made visible before the checks, so a null bean still shows whatever grid
        // content is already there.
        vp_grid.visibility = View.VISIBLE
        if (activity == null || activity!!.isFinishing || bean == null){
            return
        }
        // Both the click lookups and the rendering read bannerList, so it is replaced in full
        // before the grid is rebuilt.
        bannerList.clear()
        bannerList.addAll(bean.list)
        renderBannerGrid(bannerList, activity!!)

    }

    override fun onUserTaskMsgSuccess(data: UserTaskMsgBean) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        // The video surplus is written only when both nested rule objects are present. The other
        // settings below are always overwritten.
        data.vedioRules?.gromorE_VEDIO?.apply {
            AppSettings.videoSurplus = surplus
        }
        AppSettings.fullToastFlag = data.isFullToastFlag
        AppSettings.fullToastFlagCity = data.isFullToastFlagCity
        //视频导入的全屏广告概率
        AdSlotConfig.videoRateInVideoAndFull = data.vedioRateInVedioAndFull
        //提现时全屏广告展示概率
        AdSlotConfig.cashOutInsertRate = data.cashOutInsertScreenRate
        //gromore
        AdSlotConfig.saveAdConfig(data.gromoreAppid, data.gromoreAdcodes)
        AdSlotConfig.saveGromoreFlags(data.gromoreFlagBean)

        // These ad flags are saved in ConfigHolder under fixed keys, so any code that reads
        // them must use the same key strings.
        ConfigHolder.getInstance().putBoolean("SCENE_FLAG", data.isSceneFlag)

        ConfigHolder.getInstance().putBoolean("SCENE_ALL_FLAG", data.isAllSceneFlag)

        ConfigHolder.getInstance().putInt("SPLASH_HAIR_MIN", data.showClickSeconds)


    }

    /**
     * A null result clears the cached info without redrawing the header. A real result triggers
     * the banner and task-setting requests, then updates the header.
     */
    override fun onMyInfoSuccess(info: MyInfo?) {
        if (info == null) {
            myInfo = null
            return
        }
        myPresenter.getBanner()
        myPresenter.getUserTaskMsg()
        myInfo = info
        refreshUserInfo()
    }

    override fun onGuestLoginSuccess() {
        myPresenter.getMyInfo()
        myPresenter.getUserTaskMsg()
    }

    /**
     * With myInfo cleared, refreshUserInfo shows a coin count of "0", and the banner grid is
     * hidden until the next banner success.
     */
    override fun onMyInfoFail() {
        myInfo = null
        vp_grid.visibility = View.GONE
        refreshUserInfo()
    }

    /**
     * Chooses one of three header states. A temp user with a WeChat openid gets the remote avatar
     * and the WeChat name, or a masked phone number when that name is empty. A temp user without
     * an openid gets the masked phone and the default icon. Anyone else gets a guest label.
     */
    private fun refreshUserInfo() {
        if (userManager.hasTempUser() && userManager.wxOpenid.isNotEmpty()) {
            ImageLoader.loadImage(
                context,
                userManager.wxHeader,
                item_title_avatar,
                R.mipmap.icon_my,
                R.mipmap.icon_my
            )
            if (userManager.wxName.isEmpty()) {
                var phone = userManager.mobile
                if (phone.isNotEmpty()) {
                    // The masking keeps the first three and last four characters with four
                    // asterisks between them, so an 11-digit number shows as 3 digits, ****, then
                    // 4 digits.
                    val prefix: String = phone.substring(0, 3)
                    val suffix: String = phone.substring(phone.length - 4, phone.length)
                    phone = prefix + "****" + suffix
                }
                item_title_id.text = "手机:$phone"
            } else {
                item_title_id.text = userManager.wxName
            }
        } else {
            if (userManager.hasTempUser() && userManager.wxOpenid.isEmpty()) {
                var phone = userManager.mobile
                if (phone.isNotEmpty()) {
                    val prefix: String = phone.substring(0, 3)
                    val suffix: String = phone.substring(phone.length - 4, phone.length)
                    phone = prefix + "****" + suffix
                }
                item_title_id.text = "手机:$phone"
                item_title_avatar.setImageResource(R.mipmap.icon_my)
            } else {
                val userId = userManager.userId
                // Only ids longer than 11 characters show a suffix. A 12-character id, for
                // example, shows its last 10 characters after the guest label.
                if (userId.isNotEmpty() && userId.length > 11) {
                    val name = userId.substring(userId.length - 10)
                    item_title_id.text = "游客$name 去登录"
                } else {
                    item_title_id.text = "游客 去登录"
                }
                item_title_avatar.setImageResource(R.mipmap.icon_my)
            }
        }
        // The coin text defaults to "0" when no info is loaded. When info is present, the raw coin
        // value is also stored on the UserManager.
        var coinText = "0"
        myInfo?.let {
            val userMsg = it.getUserMsg()
            coinText = CommonUtils.formatString(userMsg.coin.toString())
            userManager.setUserCash(userMsg.coin.toString())
        }
        item_title_gold_count.text = coinText
    }

    override fun onFlush(flag: Boolean) {

    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun initView() {
        tv_title.text = "个人中心"
        // requireContext is safe here because initView runs from initViewsAndEvents while the
        // fragment is attached.
        tv_title.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        v_line.visibility = View.GONE
        view_bg.visibility = View.GONE
        view_bg.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.D5655))
        item_title_id.setOnClickListener(this)
        iv_set_icon.setOnClickListener(this)
        btn_withdraw.setOnClickListener(this)
        btn_coinRecord.setOnClickListener(this)
        ll_my_login.setOnClickListener(this)
        tv_friends_share.setOnClickListener(this)
        // view_bg starts hidden. The header-scroll helper is given the scroll view and this
        // background to control.
        ScrollHeaderUtils.setupHeaderScroll(scrollviewMy, view_bg)

        /**-------轮播动态图---------*/
        vp_grid.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the tracked page and the indicator in step with swipes. onItemClick depends on
            // currentGridPage to compute the banner index.
            override fun onPageSelected(position: Int) {
                currentGridPage = position
                piv_grid.selection = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun openWrapperActivity() {
        val bundle = Bundle()
        // Wrapper type 2 is the value used for the share entry. TO_RUISHI opens the same activity
        // with type 0.
        bundle.putInt("wrapper_type", 2)
        openActivity(WrapperActivity::class.java, bundle)
    }

    override fun onClick(view: View?) {
        // Every header click is first throttled and then needs a network connection, before any
        // branch runs.
        if (ClickUtils.isFastClick(this.view?.id)) {
            return
        }
        if (NetUtils.isNetConnected(context) == false) {
            showToast("网络异常,请检测网络")
            return
        }
        when (view?.id) {
            R.id.iv_set_icon -> {
                openActivity(SettingsActivity::class.java)
            }
            R.id.item_title_id -> {
                if (!userManager.hasTempUser()) {
                    openActivity(WxLoginActivity::class.java)
                }
            }
            R.id.btn_withdraw -> {
                val bundle = Bundle()
                bundle.putBoolean("WITHDRAW_CASH_SHOW", true)
                openActivity(WithdrawActivity::class.java, bundle)
            }
            R.id.btn_coinRecord -> {
                // Coin records need loaded user info. Without it, a toast is shown and the info is
                // requested again instead of opening the activity.
                if (myInfo == null) {
                    showToast("网络异常,请检测网络！")
                    myPresenter.getMyInfo()
                    return
                }
                openActivity(CoinRecordActivity::class.java)
            }
            R.id.ll_my_login -> {
                if (!userManager.hasTempUser()) {
                    openActivity(WxLoginActivity::class.java)
                }
            }
            R.id.tv_friends_share -> {
                openActivity(IntviteFriendsActivity::class.java)
            }
        }
    }

    /**
     * Releases the helper and empties the ad container before the presenter is detached.
     */
    override fun onDestroy() {
        super.onDestroy()
        cpdHelper?.release()
        cpdHelper = null
        fl_my_banner?.removeAllViews()
        myPresenter.detachView()
    }

    /**
     * A granted reward consumes the trial list, so the grid is cleared. The carrier type is then
     * set globally and passed to the award screen along with the coin amount.
     */
    override fun onGetReward(isSh: Boolean, coin: Int, extra: String?) {
        taskList.clear()
        taskAdapter?.notifyDataSetChanged()
        val carrier = if (isSh) "CPD_SH" else "CPD_SYD"
        AdExpressTracker.carrierType = carrier
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", coin)
        bundle.putString("main_carrier_type", carrier)
        openActivity(AwardActivity::class.java, bundle)
    }

    /**
     * onLoadStart and the listener methods below only forward to the current dialog. If no dialog
     * has been opened yet, they have no effect.
     */
    override fun onLoadStart() {
        newPeopleDialog?.onGdtDownloadStart()
    }

    override fun onLoadEnd() {
        newPeopleDialog?.onGdtActive()
    }

    override fun onLoadError(msg: String?) {
        newPeopleDialog?.onGdtDownloaded(msg)
    }

    override fun onDownloadProcess(process: DownloadProcess?) {
        newPeopleDialog?.getDownloadProcess(process)
    }

    override fun onLoadCancel() {
        newPeopleDialog?.onGdtInstalled()
    }

    /**
     * When the fragment is shown or hidden rather than replaced, the system does not call onResume
     * or onPause, so they are called here to run the refresh logic. The call happens before super.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        // Data is only refreshed when AppSettings.currentTab equals 4. The fast-click check keyed
        // on the banner id then throttles repeated resumes.
        if (AppSettings.currentTab == 4) {
            if (ClickUtils.isFastClick(fl_my_banner?.id)) {
                return
            }
            if (!TextUtils.isEmpty(userManager.userId)) {
                myPresenter.getMyInfo()
                // CPD data is not refetched while a trial dialog is showing, because a successful
                // response clears the task list and replaces cpdHelper.
                if (newPeopleDialog == null || newPeopleDialog?.isShowing == false) {
                    myPresenter.getCpdData()
                }
                newPeopleDialog?.activityResume()
            } else {
                myPresenter.loginAsGuest()
            }
            AdExpressTracker.carrierType = "CARRIER_HOME_MY"
            loadExpressAd()
        }

    }

    /**
     * A new dialog is built on each call, and its callback is registered before it is shown.
     */
    private fun showNewPeopleDialog(activity: Activity) {
        newPeopleDialog = NewPeopleDialog(activity)
        newPeopleDialog?.setOnTryPlayCallback(this)
        newPeopleDialog?.showWithMy()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        if (!bannerList.isNullOrEmpty()){
            // Converts a position on the current page back to a list index. For example, position
            // 3 on the second page (currentGridPage 1) reads bannerList[3 + 1 * 8] =
            // bannerList[11].
            val indexBean = bannerList[position + this.currentGridPage * 8]
            if (!TextUtils.isEmpty(indexBean.toUrl)) {
                // Known toUrl keys open native screens and return. Some of them also set the ad
                // carrier type first. Any other non-empty key falls through to the web fallback
                // below.
                when (indexBean.toUrl) {
                    "TO_SHARE_NEWS" -> {
                        if (!UserManager.getInstance().hasTempUser()){
                            openActivity(WxLoginActivity::class.java)
                            return
                        }
                        openWrapperActivity()
                        return
                    }
                    "TO_QUESTION" -> {
                        MiniProgramUtils.openQuestion()
                        return
                    }
                    "TO_GUESSRIDDLES" -> {
                        MiniProgramUtils.openGuessRiddles()
                        return
                    }
                    "TO_RUISHI" -> {
                        val bundle = Bundle()
                        bundle.putInt("wrapper_type", 0)
                        openActivity(WrapperActivity::class.java, bundle)
                        return
                    }
                    "card" -> {
                        openActivity(EraseActivity::class.java)
                        return
                    }
                    "water" -> {
                        AdExpressTracker.carrierType = "HOMEWATER"
                        openActivity(WaterActivity::class.java)
                        return
                    }
                    "eat" -> {
                        AdExpressTracker.carrierType = "EATMEAL"
                        openActivity(FoodSubsidyActivity::class.java)
                        return
                    }
                    "walk" -> {
                        AdExpressTracker.carrierType = "WALK"
                        openActivity(WalkActivity::class.java)
                        return
                    }
                }
                // The web page opens only when both a URL and a title are present. Otherwise the
                // click does nothing.
                if (!TextUtils.isEmpty(indexBean.url) && !TextUtils.isEmpty(indexBean.title)) {
                    val bundle = Bundle()
                    bundle.putString("web_title", indexBean.title)
                    bundle.putString("web_url", indexBean.url)
                    openActivity(WebActivity::class.java, bundle)
                }
            }
        }

    }

    /**
     * Task taps first require usage-access permission. Without it, the settings screen is opened
     * and no dialog is shown, so the user must tap again after granting access.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        if (!AppUsageUtils.hasUsageAccess()) {
            AppUsageUtils.openUsageAccessSettings(activity!!)
        } else {
            // The dialog is created before either branch, so the newPeopleDialog calls below
            // always reach the new instance.
            showNewPeopleDialog(activity!!)
            if (taskList[position].isShCpd) {
                newPeopleDialog?.loadSuccess(taskList[position], shCpdNeedSeconds)
                // The downloads stay paused; the chosen task's own reaches the dialog.
                cpdHelper?.chooseDownload(taskList[position].coralAd)
            } else {
                // Only the SYD branch gives the helper to the dialog, and it does so before
                // loadSuccess, using the SYD countdown instead of the Sh one.
                newPeopleDialog?.setCpdHelper(cpdHelper)
                newPeopleDialog?.loadSuccess(taskList[position], sydCpdNeedSeconds)
            }
        }
    }
}
