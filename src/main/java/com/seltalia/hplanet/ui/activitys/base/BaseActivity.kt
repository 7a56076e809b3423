package com.seltalia.hplanet.ui.activitys.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.R
import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.ad.NoPreAdManager
import com.seltalia.hplanet.device.dismissLoadingExt
import com.seltalia.hplanet.device.showLoadingExt
import com.seltalia.tanzhi.AdCallback

/**
 * The app's screens: the layout of getLayoutId (under a title bar with a back button unless
 * isTitleBarEnabled says no), the Intent's extras handed to getBundleExtras before initViews, and
 * finishing on the app's "package.exit" broadcast.
 */
abstract class BaseActivity : AppCompatActivity() {

    val mContext: Context
        get() = this

    val baseApplication: WenshuApplication
        get() = application as WenshuApplication

    private val exitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras are read before the layout and initViews, so a subclass can build its views from
        // them; WebActivity takes its title this way.
        getBundleExtras(intent.extras)
        if (isTitleBarEnabled()) {
            setContentView(R.layout.activity_base_title)
            // The subclass layout is inflated into the title layout's content frame, so
            // findViewById still finds its views.
            layoutInflater.inflate(getLayoutId(), findViewById<ViewGroup>(R.id.fl_base_content), true)
            // A title set before the bar existed is copied into tv_title now.
            onTitleChanged(title, 0)
            findViewById<View>(R.id.iv_left_icon).setOnClickListener { finish() }
        } else {
            setContentView(getLayoutId())
        }
        // Any "package.exit" broadcast with the default category, sent through the app's broadcast
        // manager, finishes every created BaseActivity.
        val filter = IntentFilter("package.exit")
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        WenshuApplication.getBroadcastManager().registerReceiver(exitReceiver, filter)
        initViews()
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        if (isTitleBarEnabled()) {
            findViewById<TextView>(R.id.tv_title)?.text = title
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate. Without it, the manager would keep holding and
        // calling the finished screen.
        WenshuApplication.getBroadcastManager().unregisterReceiver(exitReceiver)
        super.onDestroy()
    }

    abstract fun getLayoutId(): Int

    open fun initViews() {}

    open fun getBundleExtras(bundle: Bundle?) {}

    open fun isTitleBarEnabled(): Boolean = true

    @JvmOverloads
    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    fun showToast(message: String?) {
        ToastUtils.show(message)
    }

    fun showLoading(message: String) {
        showLoadingExt(message)
    }

    fun hideLoading() {
        dismissLoadingExt()
    }

    /**
     * Plays the preloaded rewarded video under the carrier type; when it fails before any reward,
     * one plays with a loading dialog instead. callback hears the reward.
     */
    fun showRewardedAd(carrierType: String, callback: AdCallback) {
        AdManager.instance.showAd(this, carrierType, object : AdCallback() {
            // The flag is kept per show: once a reward has arrived, a later failure must not play
            // a second video.
            private var rewarded = false

            override fun onAdReward() {
                rewarded = true
                callback.onAdReward()
            }

            override fun onAdFailed() {
                // No fallback runs for a finishing screen. The fallback gets the caller's callback
                // directly.
                if (rewarded || isFinishing) return
                NoPreAdManager.showAdWithLoading(this@BaseActivity, carrierType, 0, "", callback)
            }
        }, 0, "")
    }

    /** Tells the user that the named permission (存储, 相机...) was refused and where to grant it. */
    fun showPermissionDenied(permission: String) {
        showToast("${permission}权限被拒绝，请在系统设置中开启")
    }
}
