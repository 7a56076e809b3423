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
 * the task's main_extra_id or main_aid. Coins above 0 are claimed from the server through the
 * reward request and shown; -1 leaves the amount to the server; 0 is no award, which for a try-play
 * task means the app was not used long enough.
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
                claim()
            }
            coin < 0 -> {
                tipView.setText(R.string.award_granted)
                claim()
            }
            carrierType == "CPD" || carrierType == "CPD_SYD" || carrierType == "CPD_USEAPP" ->
                tipView.setText(R.string.award_keep_playing)
        }
        findViewById<View>(R.id.btn_award_ok).setOnClickListener { finish() }
    }

    private fun claim() {
        val map = HashMap<String, Any>()
        map["carrierType"] = carrierType ?: ""
        if (coin > 0) {
            map["coin"] = coin
        }
        if (!TextUtils.isEmpty(extraId)) {
            map["extraId"] = extraId!!
        }
        if (!TextUtils.isEmpty(aid)) {
            map["aid"] = aid!!
        }
        AppReporter.getInstance().fetchCoin(this, map)
    }
}
