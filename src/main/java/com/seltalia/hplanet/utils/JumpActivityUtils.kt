/*
 * Routes a carrier-type string to one in-app action: opening MainActivity tabs, the task, invite,
 * withdraw or award screens, playing a reward video with a fallback ad, checking a trial app's
 * play time, or starting the Moku and Doudou SDKs. jump tests the string against CarrierType names
 * in one if-else chain. Nearly every branch acts on ActivityHolder's current activity rather than
 * the Context passed in. The shared state is a lazily created AppPreferences store holding the
 * Moku guide flag, plus AdExpressTracker.carrierType, which the high-activity branches set before
 * opening AwardActivity. The Moku path runs in order: a storage permission request, then
 * PermissionResultAction, then OaidHelper.initOaid, then MokuGuideConsumer.
 */
package com.seltalia.hplanet.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.hjq.toast.ToastUtils
import lib.base.common.utils.click.ClickUtils
import com.fendasz.moku.liulishuo.okdownload.OkDownloadProvider
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.ad.NoPreAdManager
import com.seltalia.hplanet.ad.express.AdExpressTracker
import com.seltalia.hplanet.device.AppSettings
import com.seltalia.hplanet.manager.DdfunSdkHelper
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.manager.OaidHelper
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.activitys.IntviteFriendsActivity
import com.seltalia.hplanet.ui.activitys.MainActivity
import com.seltalia.hplanet.ui.activitys.MokuGuideActivity
import com.seltalia.hplanet.ui.activitys.TaskCpdActivity
import com.seltalia.hplanet.ui.activitys.WithdrawActivity
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.tanzhi.AdCallback
import com.tbruyelle.rxpermissions.RxPermissions
import io.reactivex.functions.Consumer
import net.grandcentrix.tray.AppPreferences
import rx.functions.Action1

/**
 * The class has no instance state; everything lives in the companion, so callers use
 * JumpActivityUtils.jump directly.
 */
class JumpActivityUtils {
    companion object {

        /**
         * The AppPreferences store is built on the first read of prefs rather than when the class
         * loads, so OkDownloadProvider.context only has to be ready by the time the Moku guide
         * flag is first checked.
         */
        private val prefsLazy = lazy {
            AppPreferences(OkDownloadProvider.context)
        }

        private val prefs by prefsLazy

        /**
         * carrier_type picks the action and must match a CarrierType name. extra is a
         * withdraw unit id or, for APP_HIGH_ACTIVITY, a sub-action code; mainCurCoin goes to
         * AwardActivity or selects the welfare page.
         */
        fun jump(
            carrier_type: String?,
            mContext: Context,
            extra: String? = "",
            mainCurCoin:Int =0,
        ) {
            // Each branch compares carrier_type with an enum constant's string, which is its name
            // because CarrierType does not override toString. A null or unknown carrier_type
            // matches no branch and falls through to the final error toast.
            if (carrier_type == CarrierType.CHALLENGE_TURN.toString()) { // 前往首页第四个标签页
                val intent = Intent(
                    ActivityHolder.getCurrentActivity(),
                    MainActivity::class.java
                )
                intent.putExtra("type", "FRAGMENT_TAG_FOUR")
                // The safe call means nothing starts when ActivityHolder reports no current
                // activity.
                ActivityHolder.getCurrentActivity()?.startActivity(intent)
            } else if (carrier_type == CarrierType.TO_CPD.toString()) { // 前往 CPD 任务页
                ActivityHolder.getCurrentActivity()?.startActivity(
                    Intent(
                    ActivityHolder.getCurrentActivity(),
                    TaskCpdActivity::class.java
                ))
            } else if (carrier_type == CarrierType.CPD_SYD.toString()) { // 加载福利数据，失败时先打开主页
                // The cast succeeds only when the top activity is a MainActivity. Any other top
                // activity, or none, throws, and the catch opens MainActivity and retries through
                // a delayed path.
                try {
                    (ActivityHolder.getCurrentActivity() as MainActivity).loadWelfareData()
                } catch (e:Exception){
                    val intent = Intent(
                        ActivityHolder.getCurrentActivity(),
                        MainActivity::class.java
                    )
                    ActivityHolder.getCurrentActivity()?.startActivity(intent)

                    // ref is the first MainActivity met in getStack order at this moment. If none
                    // is found, both delayed calls below do nothing.
                    var ref: MainActivity? = null
                    for (activity in  ActivityHolder.getStack()) {
                        if (activity is MainActivity) {
                            ref = activity
                            break
                        }
                    }
                    // The delays order the work: the welfare tab is selected at 200 ms and its
                    // data loaded at 400 ms, so loading happens after the tab switch.
                    Handler(Looper.getMainLooper())
                        .postDelayed({
                            ref?.selectWelfareTab()
                        }, 200)
                    Handler(Looper.getMainLooper())
                        .postDelayed({
                            ref?.loadWelfareData()
                        }, 400)
                }
            } else if (carrier_type == CarrierType.CPD_SH.toString()) { // 重新加载福利，失败时先打开主页
                // Same recovery as CPD_SYD, except that reloadWelfare is called instead of
                // loadWelfareData, both directly and after the 400 ms delay.
                try {
                    (ActivityHolder.getCurrentActivity() as MainActivity).reloadWelfare()
                } catch (e:Exception){
                    val intent = Intent(
                        ActivityHolder.getCurrentActivity(),
                        MainActivity::class.java
                    )
                    ActivityHolder.getCurrentActivity()?.startActivity(intent)

                    var ref: MainActivity? = null
                    for (activity in  ActivityHolder.getStack()) {
                        if (activity is MainActivity) {
                            ref = activity
                            break
                        }
                    }
                    Handler(Looper.getMainLooper())
                        .postDelayed({
                            ref?.selectWelfareTab()
                        }, 200)
                    Handler(Looper.getMainLooper())
                        .postDelayed({
                            ref?.reloadWelfare()
                        }, 400)
                }
            } else if (carrier_type == CarrierType.CHALLENGE_VEDIO.toString() || carrier_type == CarrierType.MEND_CLICK.toString()) { // 观看视频
                // A zero or negative videoSurplus means the daily video quota is spent; no ad is
                // requested.
                if (AppSettings.videoSurplus <= 0) {
                    ToastUtils.show("今日视频已看完，请明天再来吧")
                    return
                }

                // While the ad wall is showing, no second ad is requested.
                if (AdManager.instance.getShowAdWallStatus()) {
                    ToastUtils.show("活动太火爆了，请稍候再试~~")
                    return
                }
                // The debounce key is the carrier type's hash, so CHALLENGE_VEDIO and MEND_CLICK
                // are throttled separately from each other.
                if (ClickUtils.isFastClick(carrier_type.hashCode())) return

                // The !! throws if there is no current activity. The callback decides what
                // follows: a fallback ad on failure and the award screen on close.
                AdManager.instance
                    .showAd(ActivityHolder.getCurrentActivity()!!, carrier_type,
                        object : AdCallback() {
                            // rewarded is per callback instance, that is per jump call. It stops a
                            // failure reported after the reward from starting a second ad.
                            private var rewarded = false

                            override fun onAdReward() {
                                rewarded = true
                            }

                            override fun onAdFailed() {
                                if (rewarded) return
                                // The fallback ad passes coinAmount -1 and an empty extraId, and
                                // has its own callback whose close handling matches the primary
                                // one.
                                NoPreAdManager.showAdWithLoading(
                                    ActivityHolder.getCurrentActivity()!!,
                                    carrier_type,
                                    coinAmount = -1,
                                    extraId = "",
                                    object : com.seltalia.tanzhi.AdCallback() {
                                        override fun onAdReward() {
                                        }

                                        override fun onAdFailed() {
                                            // When the fallback also fails, the toast is
                                            // suppressed if the ad wall is showing.
                                            if (AdManager.instance.getShowAdWallStatus()) {
                                                return
                                            }
                                            ToastUtils.show("活动太火爆了，请稍候再试。")
                                        }

                                        override fun onAdClosed() {
                                            // MEND_CLICK watches the video without being taken to
                                            // AwardActivity. Every other video type gets the award
                                            // screen with the coin value and its own carrier type.
                                            if (carrier_type == "MEND_CLICK") {
                                                return
                                            }
                                            val bundle = Bundle()
                                            bundle.putInt("main_cur_coin", mainCurCoin)
                                            bundle.putString("main_carrier_type", carrier_type)
                                            ActivityHolder.getCurrentActivity()?.let { topAct ->
                                                val intent = Intent(topAct, AwardActivity::class.java)
                                                intent.putExtras(bundle)
                                                topAct.startActivity(intent)
                                            }
                                        }

                                    })
                            }

                            // This close path mirrors the fallback's. AwardActivity receives
                            // mainCurCoin under "main_cur_coin" and the carrier type under
                            // "main_carrier_type".
                            override fun onAdClosed() {
                                if (carrier_type == "MEND_CLICK") {
                                    return
                                }
                                val bundle = Bundle()
                                bundle.putInt("main_cur_coin", mainCurCoin)
                                bundle.putString("main_carrier_type", carrier_type)
                                ActivityHolder.getCurrentActivity()?.let { topAct ->
                                    val intent = Intent(topAct, AwardActivity::class.java)
                                    intent.putExtras(bundle)
                                    topAct.startActivity(intent)
                                }
                            }
                        }, 0, "")
            } else if (carrier_type == CarrierType.SONCASHOUT_COMPLETE.toString()) { // 打开邀请好友页面
                // SONCASHOUT_COMPLETE opens the invite-friends screen with no extras.
                val intent = Intent(
                    ActivityHolder.getCurrentActivity(),
                    IntviteFriendsActivity::class.java
                )
                ActivityHolder.getCurrentActivity()?.startActivity(intent)
            } else if (carrier_type == CarrierType.HOMEVEDIO_DOUBLE.toString()) { // 前往首页第一个标签页
                // Same as CHALLENGE_TURN, but MainActivity is asked for "FRAGMENT_TAG_ONE".
                val intent = Intent(
                    ActivityHolder.getCurrentActivity(),
                    MainActivity::class.java
                )
                intent.putExtra("type", "FRAGMENT_TAG_ONE")
                ActivityHolder.getCurrentActivity()?.startActivity(intent)
            } else if (carrier_type == CarrierType.WITHDRAW.toString()) { // 金额提现
                val intent = Intent(
                    ActivityHolder.getCurrentActivity(),
                    WithdrawActivity::class.java
                )
                // An empty or null extra leaves WITHDRAW_UNIT_ID unset, so WithdrawActivity opens
                // without a preselected unit.
                if (!TextUtils.isEmpty(extra)) {
                    intent.putExtra("WITHDRAW_UNIT_ID", extra)
                }
                ActivityHolder.getCurrentActivity()?.startActivity(intent)
            } else if (carrier_type == CarrierType.NEWCASH_CLICK.toString()) { // 通知已打开的提现页
                // Every WithdrawActivity on the stack gets the unit, not just the top one; a null
                // extra is passed as an empty string.
                for (activity in  ActivityHolder.getStack()) {
                    if (activity is WithdrawActivity) {
                        activity.withdrawUnit(extra?:"")
                    }
                }
            } else if (carrier_type == CarrierType.HIGH_ACTIVITY.toString()) { // 高活跃活动
                // The shared tracker value is set before the award screen opens and stays set
                // after this call returns.
                AdExpressTracker.carrierType = "HIGH_ACTIVITY"
                val intent = Intent(
                    ActivityHolder.getCurrentActivity(),
                    AwardActivity::class.java
                )
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", mainCurCoin)
                // HIGH_ACTIVITY is tracked under its own name but sent to AwardActivity as
                // TEMP_HIGH_ACTIVITY, the same as APP_HIGH_ACTIVITY with extra "0".
                bundle.putString("main_carrier_type", "TEMP_HIGH_ACTIVITY")
                intent.putExtras(bundle)
                ActivityHolder.getCurrentActivity()?.startActivity(intent)
            } else if (carrier_type == CarrierType.APP_HIGH_ACTIVITY.toString()) { // 高活跃活动
                // For this type extra carries a sub-action code, not a link: "0" and "1" differ only
                // in the carrier type passed to AwardActivity, "2" does nothing, and any other
                // value is ignored with no toast.
                when (extra) {
                    "0" -> { // 领奖
                        // Identical to the HIGH_ACTIVITY branch: tracker value "HIGH_ACTIVITY",
                        // award carrier "TEMP_HIGH_ACTIVITY".
                        AdExpressTracker.carrierType = "HIGH_ACTIVITY"
                        val intent = Intent(
                            ActivityHolder.getCurrentActivity(),
                            AwardActivity::class.java
                        )
                        val bundle = Bundle()
                        bundle.putInt("main_cur_coin", mainCurCoin)
                        bundle.putString("main_carrier_type", "TEMP_HIGH_ACTIVITY")
                        intent.putExtras(bundle)
                        ActivityHolder.getCurrentActivity()?.startActivity(intent)
                    }
                    "1" -> { // 高活跃领奖
                        AdExpressTracker.carrierType = "HIGH_ACTIVITY"
                        val intent = Intent(
                            ActivityHolder.getCurrentActivity(),
                            AwardActivity::class.java
                        )
                        val bundle = Bundle()
                        bundle.putInt("main_cur_coin", mainCurCoin)
                        // Only this sub-action passes the untouched "HIGH_ACTIVITY" carrier type
                        // to AwardActivity. The tracker value is the same as for "0".
                        bundle.putString("main_carrier_type", "HIGH_ACTIVITY")
                        intent.putExtras(bundle)
                        ActivityHolder.getCurrentActivity()?.startActivity(intent)
                    }
                    "2" -> {
                    }
                    "3" -> { // 检查试玩应用
                        // Sub-action "3" checks the trial app whose package is stored under
                        // HIGH_ACTIVITY_PKG. This is the only branch that uses mContext instead of
                        // the current activity. A null extra matches no when branch.
                        val localPkg =
                            SPUtil.getInstance().getString("HIGH_ACTIVITY_PKG")
                        if (!TextUtils.isEmpty(localPkg))
                        {
                            val installed = AppUsageUtils.isAppInstalled(mContext, localPkg)
                            if (installed)
                            {
                                // The threshold is 30 foreground seconds. For example, 25 seconds
                                // gives the "not long enough" toast and relaunches the app, while
                                // 30 or more returns silently.
                                val playedLongEnough = AppUsageUtils.getForegroundSeconds(mContext, localPkg) >= 30
                                if (!playedLongEnough)
                                {
                                    ToastUtils.show("试玩时间不够，请继续试玩~")
                                    AppUsageUtils.launchApp(mContext, localPkg)
                                }
                                // Once the app is found installed, the branch ends here whatever
                                // the play time, so the "app not found" toast and the "0" report
                                // below are skipped.
                                return
                            }
                        }
                        // Reached when no package is stored or it is no longer installed; the
                        // HIGH_ACTIVITY value is reported as "0".
                        ToastUtils.show("未找到当前APP、可能被卸载，请重试~")
                        AppReporter.getInstance().reportActivityValue("0")
                    }
                }
            }else if (carrier_type == CarrierType.TO_MOKU.toString() ||
                    carrier_type == CarrierType.MOKU.toString()) { // 打开墨库
                // RxPermissions asks for read and write storage together. request emits true only
                // when every requested permission is granted, and that single result goes to
                // PermissionResultAction.
                RxPermissions(ActivityHolder.getCurrentActivity())
                    .request(
                        *arrayOf(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                    .subscribe(PermissionResultAction)
            } else if (carrier_type == CarrierType.DDQW_ACTIVITY.toString() || carrier_type == CarrierType.TO_DOUDOU.toString()) { // 打开豆豆
                // DDQW_ACTIVITY and TO_DOUDOU share this launch, which passes the current user id
                // and the application-level OAID. The !! throws if no activity is current.
                val userId = UserManager.getInstance().userId
                DdfunSdkHelper.launch(
                    ActivityHolder.getCurrentActivity()!!,
                    userId,
                    WenshuApplication.oaid
                )
            } else if (carrier_type == CarrierType.NEWCONSUMER_ZS.name) { // 切换福利页
                // Unlike the CPD branches, a top activity that is not MainActivity is ignored
                // silently: no screen opens and no toast appears. The page is chosen by
                // mainCurCoin.
                try {
                    (ActivityHolder.getCurrentActivity() as MainActivity).setWelfarePage(mainCurCoin)
                }catch (e:Exception){

                }
            }else {
                ToastUtils.show("操作异常")
            }
        }

        /**
         * A stateless singleton, so every Moku jump reuses the same subscriber. It runs with
         * whatever activity is current when the permission result arrives, not the one that made
         * the request.
         */
        private object PermissionResultAction : Action1<Boolean> {
            override fun call(granted: Boolean) {
                if (granted) {
                    // Once permission is granted, the OAID is fetched first, and MokuGuideConsumer
                    // receives it before the SDK starts.
                    OaidHelper.initOaid(ActivityHolder.getCurrentActivity()!!, MokuGuideConsumer)
                } else {
                    // The denial message is shown only when the top activity is a
                    // BaseActivity; otherwise a denial is silent.
                    if (ActivityHolder.getCurrentActivity() is BaseActivity)
                        (ActivityHolder.getCurrentActivity() as BaseActivity).showPermissionDenied("存储")
                }
            }

            // 打开墨库，首次进入时展示引导页
            private object MokuGuideConsumer : Consumer<String?> {
                /**
                 * A null OAID from the helper falls back to WenshuApplication.oaid, so
                 * startMokuSdk receives the helper's value when it has one.
                 */
                override fun accept(oaid: String?) {
                    OaidHelper.startMokuSdk(
                        ActivityHolder.getCurrentActivity()!!, oaid ?: WenshuApplication.oaid
                    )
                    // The guide flag defaults to true, so the guide opens on the first Moku entry.
                    // It is then written false, so later entries go straight to the SDK.
                    if (prefs.getBoolean("moku_flag_guide", true)) run {
                        val intent = Intent(
                            ActivityHolder.getCurrentActivity(),
                            MokuGuideActivity::class.java
                        )
                        ActivityHolder.getCurrentActivity()?.startActivity(intent)
                        prefs.put("moku_flag_guide", false)
                    }
                }
            }
        }

        /**
         * Constant names are the exact strings that jump compares carrier_type against, so
         * renaming a constant changes which incoming strings match. Pairs such as TO_MOKU and MOKU
         * share one branch.
         */
        public enum class CarrierType{
            CHALLENGE_TURN, // 首页第四个标签页
            CPD_SYD, // 加载福利数据
            CPD_SH, // 重新加载福利
            TO_CPD, // 前往 CPD 任务页
            CHALLENGE_VEDIO, // 观看视频
            MEND_CLICK, // 观看视频
            /**
             * NEWCASH_CLICK passes extra to every WithdrawActivity on the stack and opens no
             * screen.
             */
            NEWCASH_CLICK,
            SONCASHOUT_COMPLETE, // 邀请好友页面
            HOMEVEDIO_DOUBLE, // 首页第一个标签页
            WITHDRAW, // 金额提现
            APP_HIGH_ACTIVITY, // 高活跃活动
            HIGH_ACTIVITY, // 高活跃活动
            TO_MOKU, // 墨库
            MOKU, // 墨库
            /**
             * DDQW_ACTIVITY and TO_DOUDOU both start the Doudou SDK through DdfunSdkHelper.
             */
            DDQW_ACTIVITY,
            TO_DOUDOU,
            NEWCONSUMER_ZS, // 福利页切页
        }
    }
}
