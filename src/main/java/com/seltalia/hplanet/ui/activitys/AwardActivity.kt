package com.seltalia.hplanet.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.ui.activitys.base.BaseActivity

/**
 * The award of a finished task, from the extras: main_cur_coin coins for main_carrier_type, with
 * the task's main_extra_id or main_aid; -1 leaves the amount to the server; 0 is no award, which
 * for a try-play task means the app was not used long enough. A try-play award is claimed here
 * through the reward request; every other award was already paid by the flow that opened this
 * screen (the ad's reward request or the task's own claim).
 */
class AwardActivity : BaseActivity() {

    private var coin = 0
    private var carrierType: String? = null
    private var extraId: String? = null
    private var aid: String? = null

    override fun getLayoutId(): Int = R.layout.activity_award

    override fun getBundleExtras(bundle: Bundle?) {
        coin = bundle?.getInt("main_cur_coin", 0) ?: 0
        carrierType = bundle?.getString("main_carrier_type")
        extraId = bundle?.getString("main_extra_id")
        aid = bundle?.getString("main_aid")
    }

    override fun initViews() {
        setTitle(R.string.award_title)
        val coinView = findViewById<TextView>(R.id.tv_award_coin)
        val tipView = findViewById<TextView>(R.id.tv_award_tip)
        when {
            coin > 0 -> {
                coinView.visibility = View.VISIBLE
                coinView.text = getString(R.string.task_coin, coin)
                if (carrierType in TRY_PLAY) claim()
            }
            coin < 0 -> tipView.setText(R.string.award_granted)
            carrierType in TRY_PLAY ->
                tipView.setText(R.string.award_keep_playing)
        }
        findViewById<View>(R.id.btn_award_ok).setOnClickListener { finish() }
    }

    private fun claim() {
        val map = HashMap<String, Any>()
        map["carrierType"] = carrierType ?: ""
        map["coin"] = coin
        if (!TextUtils.isEmpty(extraId)) {
            map["extraId"] = extraId!!
        }
        if (!TextUtils.isEmpty(aid)) {
            map["aid"] = aid!!
        }
        AppReporter.getInstance().fetchCoin(this, map)
    }

    companion object {
        private val TRY_PLAY = setOf("CPD", "CPD_SYD", "CPD_USEAPP")
    }
}
