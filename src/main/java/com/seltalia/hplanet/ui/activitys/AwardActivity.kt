package com.seltalia.hplanet.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.express.AdExpressTracker
import com.seltalia.hplanet.ad.express.ExpressAdCallback
import com.seltalia.hplanet.ad.express.InPiggyExpress
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.mvp.model.WeekSignMsgBean
import com.seltalia.hplanet.ui.activitys.base.BaseActivity
import com.seltalia.hplanet.utils.JumpActivityUtils
import com.seltalia.hplanet.utils.UiUtils

/**
 * The award of a finished task, from the extras: main_cur_coin coins for main_carrier_type, with
 * the task's main_extra_id or main_aid; -1 leaves the amount to the server; 0 is no award, which
 * for a try-play task means the app was not used long enough. The try-play, new-consumer and
 * download awards are claimed here through the reward request, and the server pays each once;
 * every other award was already paid by the flow that opened this screen (the ad's reward request
 * or the task's own claim). A withdraw unit (mUnitId, mCash) is asked for from the withdraw screen
 * when the button is tapped; the week's sign-in (weekSignMsgBean) shows its days. The express ad
 * is shown for the carrier type the opening screen recorded in AdExpressTracker.
 */
class AwardActivity : BaseActivity() {

    private var coin = 0
    private var carrierType: String? = null
    private var extraId: String? = null
    private var aid: String? = null
    private var unitId: String? = null
    private var cash = 0.0
    private var weekSign: WeekSignMsgBean? = null

    override fun getLayoutId(): Int = R.layout.activity_award

    override fun getBundleExtras(bundle: Bundle?) {
        coin = bundle?.getInt("main_cur_coin", 0) ?: 0
        carrierType = bundle?.getString("main_carrier_type")
        extraId = bundle?.getString("main_extra_id")
        aid = bundle?.getString("main_aid")
        unitId = bundle?.getString("mUnitId")
        cash = bundle?.getDouble("mCash", 0.0) ?: 0.0
        weekSign = bundle?.getSerializable("weekSignMsgBean") as? WeekSignMsgBean
    }

    override fun initViews() {
        setTitle(R.string.award_title)
        val coinView = findViewById<TextView>(R.id.tv_award_coin)
        val tipView = findViewById<TextView>(R.id.tv_award_tip)
        val okButton = findViewById<Button>(R.id.btn_award_ok)
        val sign = weekSign
        when {
            !TextUtils.isEmpty(unitId) -> {
                coinView.visibility = View.VISIBLE
                coinView.text = getString(R.string.award_cash, cash)
                okButton.setText(R.string.award_withdraw)
            }
            sign != null -> tipView.text = if (carrierType == "CONFIRM_WITHDRAWAL_OF_WECHAT") {
                getString(R.string.award_sign_done, sign.list?.size ?: 0, sign.topCash)
            } else {
                getString(R.string.award_sign_days, sign.list?.count { it.isSign } ?: 0,
                    sign.list?.size ?: 0, sign.topCash)
            }
            carrierType == "WITHDRAW_SUCCESSFULLY" -> tipView.setText(R.string.award_withdrawn)
            coin > 0 -> {
                coinView.visibility = View.VISIBLE
                coinView.text = getString(R.string.task_coin, coin)
                if (carrierType in CLAIMED) claim()
            }
            coin < 0 -> tipView.setText(R.string.award_granted)
            carrierType in CLAIMED ->
                tipView.setText(R.string.award_keep_playing)
        }
        okButton.setOnClickListener {
            if (!TextUtils.isEmpty(unitId)) {
                JumpActivityUtils.jump("NEWCASH_CLICK", this, unitId)
            }
            finish()
        }
        showExpressAd()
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

    private fun showExpressAd() {
        val container = findViewById<FrameLayout>(R.id.fl_award_ad)
        val show = { layout: FrameLayout? ->
            val shown = layout != null && !isFinishing
            if (shown) {
                UiUtils.removeFromParent(layout!!)
                container.removeAllViews()
                container.addView(layout)
            }
            shown
        }
        AdExpressTracker.loadExpress(AdExpressTracker.carrierType)
        InPiggyExpress.instance.showAd(object : ExpressAdCallback {
            override fun loadSuccess(layout: FrameLayout?) {
                show(layout)
            }

            override fun loadFail() {}

            override fun renderSuccess(layout: FrameLayout?): Boolean = show(layout)
        }, AdExpressTracker.carrierType, "")
    }

    override fun onDestroy() {
        InPiggyExpress.instance.onAdClosed()
        super.onDestroy()
    }

    companion object {
        private val CLAIMED = setOf("CPD", "CPD_SYD", "CPD_SH", "CPD_USEAPP", "NEWCONSUMER_ZS", "FIRSTDOWNLOADS")
    }
}
