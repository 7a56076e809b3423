/*
 * Hosts a five-tab bottom navigation that shows one tab fragment at a time in content_layout. Each
 * fragment is created the first time its tab is needed and kept in a field, so later switches only
 * hide and show it. The first tab is welfare when UserManager.hasTempUser() is true and money
 * otherwise; every tab except money sends users without that state to WxLoginActivity. Each select
 * method writes AppSettings.currentTab, calls setTabSelected on every existing fragment, switches
 * through switchFragment and updates the selected state of the tab icons and labels. Fragments
 * given tabSwitchListener can ask for a MaskPierceView over a target view; dispatchTouchEvent then
 * uses the next touch-down to close the mask or move it to a queued target.
 */
package com.seltalia.hplanet.ui.activitys

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.seltalia.hplanet.R
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.device.AppSettings
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.hplanet.ui.fragment.MoneyMainFragment
import com.seltalia.hplanet.ui.fragment.MyFragment
import com.seltalia.hplanet.ui.fragment.TasksFragment
import com.seltalia.hplanet.ui.fragment.TurnTableFragment
import com.seltalia.hplanet.ui.fragment.WelfareFragment
import com.seltalia.hplanet.ui.fragment.base.BaseFragment
import com.seltalia.hplanet.ui.widgets.MaskPierceView
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.hplanet.manager.OaidHelper
import io.reactivex.functions.Consumer
import com.seltalia.tanzhi.callback.ActionCallback
import lib.base.common.utils.click.ClickUtils

class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Each tab fragment stays null until its tab is first selected (or initViews picks it as the
     * start tab), then is reused so its state survives tab switches.
     */
    private var moneyFragment: BaseFragment? = null
    private var tasksFragment: BaseFragment? = null
    private var welfareFragment: BaseFragment? = null
    private var turnTableFragment: BaseFragment? = null
    private var myFragment: BaseFragment? = null
    /**
     * Time in ms of the last back press that showed the exit toast; 0 until the first press.
     */
    private var lastBackPressTime: Long = 0
    /**
     * The fragment now visible. initViews sets it when it adds the start fragment, switchFragment
     * hides it with !! before showing the next one and then replaces it, and onDestroy clears it.
     */
    private var currentFragment: BaseFragment? = null
    /**
     * Queued follow-up mask target set through showMaskChain; while it is non-null, the next
     * touch-down moves the mask there instead of only closing it.
     */
    private var maskTargetView:View?=null

    // Shows or hides the mask around a highlighted view; type 1 means show
    private val tabSwitchListener = object :ActionCallback{
        override fun showMask(view: View?, type: Int) {
            if(type != 1){
                updateMask(null)
            }else{
                updateMask(view,true)
            }
        }

        // Shows the mask on view at once and stores nextView for dispatchTouchEvent to use on the
        // next touch. The incoming type is ignored: 1 is always passed, so this call never hides
        // the mask.
        override fun showMaskChain(view: View?, nextView: View?, type: Int, size: Int) {
            showMaskWithSize(view,1,size)
            setNextMaskTarget(nextView)
        }

        // Works like showMask but forwards size to MaskPierceView.setView. Any type other than 1
        // hides the mask, and the view is then not used.
        override fun showMaskWithSize(view: View?, type: Int, size: Int) {
            if (type != 1){
                updateMask(null,false,size)
            }else{
                updateMask(view,true,size)
            }
        }

    }

    /**
     * Passing null clears the queued target, so the next touch only closes the mask.
     */
    fun setNextMaskTarget(view: View?){
        maskTargetView = view
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
    private var audioManager: AudioManager? = null
    /**
     * The AudioManager kept here is the one onKeyDown uses for the volume keys; onDestroy sets it
     * back to null.
     */
    override fun initViews() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // fragment
        if (UserManager.getInstance().hasTempUser()) {
            // The start fragment is created and given the mask listener before any setTabSelected
            // calls, so it receives its own selected flag; the other fields are still null at this
            // point and their calls do nothing.
            if (welfareFragment == null) {
                welfareFragment = WelfareFragment().apply {
                    setTabSwitchListener(tabSwitchListener)
                }
            }
            // Each tab sets AppSettings.currentTab to its own value: 0 money, 1 tasks, 2 welfare,
            // 3 turntable, 4 my.
            AppSettings.currentTab = 2
            moneyFragment?.setTabSelected(false)
            tasksFragment?.setTabSelected(false)
            welfareFragment?.setTabSelected(true)
            turnTableFragment?.setTabSelected(false)
            myFragment?.setTabSelected(false)

            // The isAdded check prevents the same fragment from being added twice. In the welfare
            // start, iv_first_selected is the highlight set; the tab_iv_ and tab_tv_ pairs are all
            // cleared.
            if (!welfareFragment!!.isAdded) {
                findViewById<ImageView>(R.id.tab_iv_one).isSelected = false
                findViewById<TextView>(R.id.tab_tv_one).isSelected = false
                findViewById<ImageView>(R.id.tab_iv_two).isSelected = false
                findViewById<TextView>(R.id.tab_tv_two).isSelected = false
                findViewById<ImageView>(R.id.tab_iv_four).isSelected = false
                findViewById<TextView>(R.id.tab_tv_four).isSelected = false
                findViewById<ImageView>(R.id.tab_iv_five).isSelected = false
                findViewById<TextView>(R.id.tab_tv_five).isSelected = false
                findViewById<ImageView>(R.id.iv_first_selected).isSelected = true
                val transaction = supportFragmentManager.beginTransaction()
                // The fragment is added without a tag. switchFragment later reaches it through
                // isAdded, not through findFragmentByTag, and takes its show branch.
                transaction.add(R.id.content_layout, welfareFragment!!).commitAllowingStateLoss()
                currentFragment = welfareFragment
            }
        } else {
            if (moneyFragment == null) {
                moneyFragment = MoneyMainFragment().apply {
                    setHighlightListener(tabSwitchListener)
                }
            }
            AppSettings.currentTab = 0
            moneyFragment?.setTabSelected(true)
            tasksFragment?.setTabSelected(false)
            welfareFragment?.setTabSelected(false)
            turnTableFragment?.setTabSelected(false)
            myFragment?.setTabSelected(false)

            // In the money start, iv_first_selected is left as the layout defines it. The select
            // methods clear it for every tab except welfare.
            if (!moneyFragment!!.isAdded) {
                findViewById<ImageView>(R.id.tab_iv_one).isSelected = true
                findViewById<TextView>(R.id.tab_tv_one).isSelected = true
                findViewById<ImageView>(R.id.tab_iv_two).isSelected = false
                findViewById<TextView>(R.id.tab_tv_two).isSelected = false
                findViewById<ImageView>(R.id.tab_iv_four).isSelected = false
                findViewById<TextView>(R.id.tab_tv_four).isSelected = false
                findViewById<ImageView>(R.id.tab_iv_five).isSelected = false
                findViewById<TextView>(R.id.tab_tv_five).isSelected = false
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.content_layout, moneyFragment!!).commitAllowingStateLoss()
                currentFragment = moneyFragment
            }
        }

        // 按钮事件
        findViewById<LinearLayout>(R.id.tab_rl_one).setOnClickListener(this)
        // onClick maps tab_rl_three to welfare and tab_rl_four to turntable, so the id numbers do
        // not follow the order of AppSettings.currentTab.
        findViewById<LinearLayout>(R.id.tab_rl_three).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_rl_two).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_rl_four).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_rl_five).setOnClickListener(this)

        // The device and risk report (event 4) goes out only when a user id is present.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            AppReporter.getInstance().reportDeviceInfo("", "", 4)
        }
        // This runs on every initViews call, whatever the user state; any failure is logged inside
        // requestOaid.
        requestOaid()
    }

    /**
     * Touch hold-up on the mask is switched off on every call. The mask is shown only when there
     * is a target and masked is true, so with the defaults (masked false, size -1) the call always
     * hides it. The 10f and size values go to setView unchanged.
     */
    private fun updateMask(targetView: View?,masked: Boolean = false,size:Int = -1){
        findViewById<MaskPierceView>(R.id.mpv_bg).setHoldUpTouch(false)
        if (targetView != null && masked){
            findViewById<MaskPierceView>(R.id.mpv_bg).visibility = View.VISIBLE
            findViewById<MaskPierceView>(R.id.mpv_bg).setView(targetView,10f,size)
        }else{
            findViewById<MaskPierceView>(R.id.mpv_bg).visibility = View.GONE
        }
    }

    /**
     * This is the only tab with no hasTempUser gate and the only one that makes view_line visible;
     * the other tabs hide it.
     */
    fun selectMoneyTab() {
        findViewById<View>(R.id.view_line).visibility = View.VISIBLE
        AppSettings.currentTab = 0
        if (moneyFragment == null) {
            moneyFragment = MoneyMainFragment().apply {
                setHighlightListener(tabSwitchListener)
            }
        }
        moneyFragment?.setTabSelected(true)
        welfareFragment?.setTabSelected(false)
        tasksFragment?.setTabSelected(false)
        turnTableFragment?.setTabSelected(false)
        myFragment?.setTabSelected(false)

        // iv_first_selected is cleared before the switch because only the welfare tab keeps it
        // selected.
        findViewById<ImageView>(R.id.iv_first_selected).isSelected = false
        switchFragment(supportFragmentManager, moneyFragment!!, "FRAGMENT_TAG_ONE")
        findViewById<ImageView>(R.id.tab_iv_one).isSelected = true
        findViewById<TextView>(R.id.tab_tv_one).isSelected = true
        findViewById<ImageView>(R.id.tab_iv_two).isSelected = false
        findViewById<TextView>(R.id.tab_tv_two).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_four).isSelected = false
        findViewById<TextView>(R.id.tab_tv_four).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_five).isSelected = false
        findViewById<TextView>(R.id.tab_tv_five).isSelected = false
    }

    /**
     * 任务
     */
    fun selectTasksTab() {
        // Users without a temp user go to the login screen, and no tab state or selection changes.
        if (!UserManager.getInstance().hasTempUser()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        findViewById<View>(R.id.view_line).visibility = View.GONE
        AppSettings.currentTab = 1
        if (tasksFragment == null) {
            // The tasks fragment gets the same mask listener through setTaskListener, so it can
            // also request masks and chains.
            tasksFragment = TasksFragment().apply {
                setTaskListener(tabSwitchListener)
            }
        }
        moneyFragment?.setTabSelected(false)
        welfareFragment?.setTabSelected(false)
        tasksFragment?.setTabSelected(true)
        turnTableFragment?.setTabSelected(false)
        myFragment?.setTabSelected(false)

        findViewById<ImageView>(R.id.iv_first_selected).isSelected = false
        switchFragment(supportFragmentManager, tasksFragment!!, "FRAGMENT_TAG_TWO")
        findViewById<ImageView>(R.id.tab_iv_one).isSelected = false
        findViewById<TextView>(R.id.tab_tv_one).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_two).isSelected = true
        findViewById<TextView>(R.id.tab_tv_two).isSelected = true
        findViewById<ImageView>(R.id.tab_iv_four).isSelected = false
        findViewById<TextView>(R.id.tab_tv_four).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_five).isSelected = false
        findViewById<TextView>(R.id.tab_tv_five).isSelected = false
    }

    /**
     * 福利
     */
    fun selectWelfareTab() {
        if (!UserManager.getInstance().hasTempUser()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        findViewById<View>(R.id.view_line).visibility = View.GONE
        AppSettings.currentTab = 2
        if (welfareFragment == null) {
            welfareFragment = WelfareFragment().apply {
                setTabSwitchListener(tabSwitchListener)
            }
        }
        moneyFragment?.setTabSelected(false)
        welfareFragment?.setTabSelected(true)
        tasksFragment?.setTabSelected(false)
        turnTableFragment?.setTabSelected(false)
        myFragment?.setTabSelected(false)

        // This is the only tab that sets iv_first_selected, the same highlight initViews uses when
        // welfare is the start tab.
        findViewById<ImageView>(R.id.iv_first_selected).isSelected = true
        switchFragment(supportFragmentManager, welfareFragment!!, "FRAGMENT_TAG_THREE")
        findViewById<ImageView>(R.id.tab_iv_one).isSelected = false
        findViewById<TextView>(R.id.tab_tv_one).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_two).isSelected = false
        findViewById<TextView>(R.id.tab_tv_two).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_four).isSelected = false
        findViewById<TextView>(R.id.tab_tv_four).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_five).isSelected = false
        findViewById<TextView>(R.id.tab_tv_five).isSelected = false
    }

    /**
     * Does nothing until the welfare fragment exists. The cast holds because WelfareFragment is
     * the only type ever assigned to welfareFragment.
     */
    fun setWelfarePage(currentItem: Int) {
        if (welfareFragment != null) {
            (welfareFragment as WelfareFragment?)!!.loadTask(currentItem)
        }
    }

    /**
     * Same guard and cast as setWelfarePage; this passes true to loadCpd.
     */
    fun reloadWelfare() {
        if (welfareFragment != null) {
            (welfareFragment as WelfareFragment?)!!.loadCpd(true)
        }
    }

    /**
     * Same guard and cast; this calls loadSydCpd with no arguments.
     */
    fun loadWelfareData() {
        if (welfareFragment != null) {
            (welfareFragment as WelfareFragment?)!!.loadSydCpd()
        }
    }

    /**
     * 我的
     */
    private fun selectMyTab() {
        if (!UserManager.getInstance().hasTempUser()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        findViewById<View>(R.id.view_line).visibility = View.GONE
        AppSettings.currentTab = 4
        // MyFragment and TurnTableFragment are created without tabSwitchListener, so they have no
        // way to show the mask through this activity.
        if (myFragment == null) {
            myFragment = MyFragment()
        }
        moneyFragment?.setTabSelected(false)
        welfareFragment?.setTabSelected(false)
        tasksFragment?.setTabSelected(false)
        turnTableFragment?.setTabSelected(false)
        myFragment?.setTabSelected(true)

        switchFragment(supportFragmentManager, myFragment!!, "FRAGMENT_TAG_FIVE")
        findViewById<ImageView>(R.id.iv_first_selected).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_one).isSelected = false
        findViewById<TextView>(R.id.tab_tv_one).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_two).isSelected = false
        findViewById<TextView>(R.id.tab_tv_two).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_four).isSelected = false
        findViewById<TextView>(R.id.tab_tv_four).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_five).isSelected = true
        findViewById<TextView>(R.id.tab_tv_five).isSelected = true
    }

    /**
     * 转盘
     */
    private fun selectTurnTableTab() {
        if (!UserManager.getInstance().hasTempUser()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        findViewById<View>(R.id.view_line).visibility = View.GONE
        AppSettings.currentTab = 3

        if (turnTableFragment == null) {
            turnTableFragment = TurnTableFragment()
        }
        moneyFragment?.setTabSelected(false)
        welfareFragment?.setTabSelected(false)
        tasksFragment?.setTabSelected(false)
        turnTableFragment?.setTabSelected(true)
        myFragment?.setTabSelected(false)

        switchFragment(supportFragmentManager, turnTableFragment!!, "FRAGMENT_TAG_FOUR")
        findViewById<ImageView>(R.id.iv_first_selected).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_one).isSelected = false
        findViewById<TextView>(R.id.tab_tv_one).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_two).isSelected = false
        findViewById<TextView>(R.id.tab_tv_two).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_four).isSelected = true
        findViewById<TextView>(R.id.tab_tv_four).isSelected = true
        findViewById<ImageView>(R.id.tab_iv_five).isSelected = false
        findViewById<TextView>(R.id.tab_tv_five).isSelected = false
    }


    /**
     * Example: the first switch from money to tasks finds tasks not added and no FRAGMENT_TAG_TWO,
     * so it hides money and adds tasks with that tag. Any later switch to tasks finds it added, so
     * it hides the current fragment and shows tasks.
     */
    private fun switchFragment(manager: FragmentManager, baseFragment: BaseFragment, tag: String) {
        // Selecting the tab that is already showing returns here, so the same fragment is never
        // hidden and shown in one transaction.
        if (currentFragment == baseFragment) return
        val transaction = manager.beginTransaction()
        if (!baseFragment.isAdded && manager.findFragmentByTag(tag) == null) {
            transaction.hide(currentFragment!!)
                .add(R.id.content_layout, baseFragment, tag).commitAllowingStateLoss()
        } else {
            transaction.hide(currentFragment!!).show(baseFragment).commitAllowingStateLoss()
        }
        // This runs the commit immediately, so the fragment's added or shown state is already
        // current when currentFragment is updated and the caller continues.
        supportFragmentManager.executePendingTransactions()
        currentFragment = baseFragment
    }

    /**
     * A public entry point to the tasks tab; the hasTempUser login gate still applies.
     */
    fun showTasksTab() {
        selectTasksTab()
    }

    override fun onClick(view: View) {
        // Taps that ClickUtils reports as too fast for this view id are dropped before any tab
        // change.
        if (ClickUtils.isFastClick(view.id)) return
        when (view.id) {
            R.id.tab_rl_one -> selectMoneyTab()
            R.id.tab_rl_two -> selectTasksTab()
            R.id.tab_rl_four -> selectTurnTableTab()
            R.id.tab_rl_three -> selectWelfareTab()
            R.id.tab_rl_five -> selectMyTab()
            else -> {
            }
        }
    }

    /**
     * Returns true for every key code, including ones not listed, so no key event reaches
     * super.onKeyDown. The volume keys change STREAM_MUSIC one step and show the system volume UI.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // 在这里实现音量增加的功能
                audioManager?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI
                )
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // 在这里实现音量降低的功能
                audioManager?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI
                )
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                val currentTime = System.currentTimeMillis()
                // Example: presses at 0 ms and 1500 ms send the exit broadcast. Presses at 0 ms
                // and 2500 ms show the toast twice, because every slow press resets the timer.
                if (currentTime - lastBackPressTime < 2000) {
                    baseApplication.sendExitBroadcast()
                } else {
                    showToast("再次点击退出" + getString(R.string.app_name))
                    lastBackPressTime = currentTime
                }
            }
            else -> {
            }
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally does not call super, so no state is saved
    }

    /**
     * Each known type string runs the same select method a tab tap would, including the login
     * gate. FRAGMENT_TAG_FIVE and unknown values are ignored, as is a missing extra.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        val type = intent.getStringExtra("type")
        if (type != null) {
            when (type) {
                "FRAGMENT_TAG_ONE" -> selectMoneyTab()
                "FRAGMENT_TAG_TWO" -> selectTasksTab()
                "FRAGMENT_TAG_FOUR" -> selectTurnTableTab()
                "FRAGMENT_TAG_THREE" -> selectWelfareTab()

            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the references means a later switchFragment call would find no current
        // fragment.
        currentFragment = null
        audioManager = null
    }


    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked. When this returns true, the down event never reaches the
        // views, but the rest of that gesture still passes to super.
        if (ev?.action == MotionEvent.ACTION_DOWN){
            if (maskTargetView != null) {
                findViewById<MaskPierceView>(R.id.mpv_bg).visibility = View.GONE
                // With type 1 this shows the mask at the queued view with a fixed size of 292. It
                // does not queue a further target, so each chain step needs another showMaskChain
                // or setNextMaskTarget call.
                tabSwitchListener.showMaskWithSize(maskTargetView,1,292)
                maskTargetView = null
                return true
            }
            // With no queued target, a touch-down while the mask is visible only closes it and is
            // consumed. When the mask is hidden, touches pass through normally.
            if (findViewById<MaskPierceView>(R.id.mpv_bg).visibility == View.VISIBLE) {
                findViewById<MaskPierceView>(R.id.mpv_bg).visibility = View.GONE
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Stores the delivered id string in WenshuApplication.oaid for the rest of the app.
     */
    class OaidCallback : Consumer<String?> {

        /**
         * ids may be null, and it is stored as given.
         */
        override fun accept(ids: String?) {
            WenshuApplication.oaid = ids
        }
    }

    /**
     * Exceptions from OaidHelper.initOaid are printed and logged, not rethrown, so initViews still
     * finishes if the id request fails.
     */
    private fun requestOaid(){
        try {
            OaidHelper.initOaid(WenshuApplication.getContext(), OaidCallback())
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.error(e)
        }
    }
}
