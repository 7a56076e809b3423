/*
 * Robolectric tests that run the withdraw screen against the in-process server of the
 * Backend.Fresh rule and check results on the server's user record, on started intents and on
 * toasts. Each test starts from a user that setUp logs in with 5000 coins. A test changes the
 * coin, cash or mobile it needs before open() builds the screen, then taps a cash unit.
 * Robolectric only records started activities, so awaitStarted pops each recorded intent in turn,
 * and award or the test builds the next screen from it by hand. Every wait for asynchronous work
 * goes through Backend.await with a predicate.
 */
package com.seltalia.hplanet.ui

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.seltalia.backend.Store
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.activitys.BindMobileActivity
import com.seltalia.hplanet.ui.activitys.DrawcashRecordActivity
import com.seltalia.hplanet.ui.activitys.WithdrawActivity
import com.seltalia.hplanet.ui.widgets.BonusDialog
import com.seltalia.umeng.UmengReporter
import kotlinx.android.synthetic.main.activity_withdraw.pb_withdraw
import kotlinx.android.synthetic.main.activity_withdraw.recy_view
import kotlinx.android.synthetic.main.activity_withdraw.tv_gold
import kotlinx.android.synthetic.main.activity_withdraw.tv_money
import kotlinx.android.synthetic.main.activity_withdraw.tv_withdraw_progress
import kotlinx.android.synthetic.main.activity_withdraw.tv_withdraw_rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The withdraw job against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class WithdrawTest {
    @get:Rule
    val backend = Backend.Fresh()
    /**
     * This is a getter rather than a stored copy, so each use reads whatever server the rule holds
     * at that moment.
     */
    private val server get() = backend.server
    private lateinit var user: Store.User
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The same number logs the user in and is bound again in the bind test, whose assertions
     * compare against it.
     */
    private val mobile = "13800001234"

    @Before
    fun setUp() {
        user = Backend.logIn(server, mobile)
        user.coin = 5000
        Backend.freshAds()
        AdManager.setAdType(0)
    }

    /** Opens the screen as the my tab's withdraw button does, and waits for the cash list. */
    private fun open(): WithdrawActivity {
        val intent = Intent(app, WithdrawActivity::class.java).putExtra("WITHDRAW_CASH_SHOW", true)
        val activity = Robolectric.buildActivity(WithdrawActivity::class.java, intent).setup().get()
        // The list holds four units and the tests tap positions 0 and 1, so taps wait until all of
        // them are bound.
        Backend.await("the cash list") { activity.recy_view.adapter?.itemCount == 4 }
        return activity
    }

    private fun tapUnit(activity: WithdrawActivity, position: Int) {
        // A RecyclerView creates view holders only during a layout pass, and nothing lays it out
        // in a test, so it is measured at a fixed 1080 x 1920 and laid out by hand. Without this,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        activity.recy_view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        activity.recy_view.layout(0, 0, 1080, 1920)
        activity.recy_view.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun awaitStarted(what: String): Intent {
        var started: Intent? = null
        Backend.await(what) {
            // nextStartedActivity removes the intent it returns, so the first one found is kept
            // instead of popping a later start on the next poll; successive calls therefore see
            // successive starts.
            started = started ?: shadowOf(app).nextStartedActivity
            started != null
        }
        return started!!
    }

    /** Taps the unit and opens the award screen it asks for; returns the screen. */
    private fun award(activity: WithdrawActivity, position: Int): AwardActivity {
        tapUnit(activity, position)
        val award = awaitStarted("the award screen")
        assertEquals(AwardActivity::class.java.name, award.component!!.className)
        assertEquals("WITHDRAWAL_WELFARE_SUCCEED", award.getStringExtra("main_carrier_type"))
        // The intent is only recorded, not run, so the award screen is built from it here.
        return Robolectric.buildActivity(AwardActivity::class.java, award).setup().get()
    }

    @Test
    fun aCoinUnitIsWithdrawnFromTheAwardScreenOrRefused() {
        val activity = open()
        // The coin panel is bound by the active-cash reply, which is asked for after the list lands.
        Backend.await("the coin panel") { activity.tv_gold.text.isNotEmpty() }
        assertEquals("5000", activity.tv_gold.text.toString())
        assertEquals("≈约等于0.5元", activity.tv_money.text.toString())
        // 5000 coins do not pay the 1.00 yuan unit (10000 coins): the server's refusal shows.
        var screen = award(activity, 1)
        assertEquals("1.00元", screen.findViewById<TextView>(R.id.tv_award_coin).text.toString())
        // The screen shows the express ad for the carrier type the withdraw screen recorded.
        Backend.await("the express ad") { UmengReporter.getEvents().any { it.startsWith("AD_EVENT adType=1 event=3 carrierType=CARRIER_WITH_CASH ") } }
        screen.findViewById<View>(R.id.btn_award_ok).performClick()
        Backend.await("the refusal") { ShadowToast.getTextOfLatestToast() == "金币不足，无法提现" }
        assertTrue(user.withdrawals.isEmpty())

        // Coins are raised on the server's record and the same unit is tapped again; the first
        // award intent was already consumed, so award sees the new one.
        user.coin = 15000
        screen = award(activity, 1)
        screen.findViewById<View>(R.id.btn_award_ok).performClick()
        // 15000 - 10000 leaves 5000, and exactly one withdrawal is recorded.
        Backend.await("the withdrawal") { user.withdrawals.size == 1 && user.coin == 5000 }
        val success = awaitStarted("the success screen")
        assertEquals("WITHDRAW_SUCCESSFULLY", success.getStringExtra("main_carrier_type"))
        val shown = Robolectric.buildActivity(AwardActivity::class.java, success).setup().get()
        assertEquals("提现成功", shown.findViewById<TextView>(R.id.tv_award_tip).text.toString())
        // The record screen is built on its own and filled from the server, so a single row shows
        // that the earlier refusal left no record.
        val record = Robolectric.buildActivity(DrawcashRecordActivity::class.java).setup().get()
        val rows = record.findViewById<ListView>(R.id.lv_record)
        Backend.await("the withdraw record") { rows.adapter?.count == 1 }
        assertTrue(rows.adapter.getItem(0).toString().startsWith("提现1.00元"))
    }

    @Test
    fun theRegisterUnitPlaysTheRewardedAdThenWithdraws() {
        val activity = open()
        tapUnit(activity, 0)
        // The ad's reward (100 coins) lands first, then the unit's 3000 coins are paid out.
        Backend.await("the withdrawal") { user.withdrawals.size == 1 && user.coin == 2100 }
        val award = awaitStarted("the success screen")
        assertEquals(AwardActivity::class.java.name, award.component!!.className)
        assertEquals("WITHDRAW_SUCCESSFULLY", award.getStringExtra("main_carrier_type"))
        // The reward reached the server as a request to /api/getCoin.
        assertTrue(server.hits().any { it.startsWith("/api/getCoin ") })
        val record = Robolectric.buildActivity(DrawcashRecordActivity::class.java).setup().get()
        val rows = record.findViewById<ListView>(R.id.lv_record)
        Backend.await("the withdraw record") { rows.adapter?.count == 1 }
        assertTrue(rows.adapter.getItem(0).toString().startsWith("提现0.30元"))
    }

    @Test
    fun tooFewCoinsShowsTheServersMessage() {
        // Zero coins cannot pay the 3000-coin unit at position 0, so the server refuses and
        // nothing is withdrawn.
        user.coin = 0
        val activity = open()
        tapUnit(activity, 0)
        Backend.await("the refusal") { ShadowToast.getTextOfLatestToast() == "金币不足，无法提现" }
        assertTrue(user.withdrawals.isEmpty())
    }

    @Test
    fun anAccountWithoutMobileIsSentToBindOne() {
        // The cleared mobile is saved so the server holds it; the tap then goes to
        // BindMobileActivity before any withdrawal.
        user.mobile = null
        Backend.save(user)
        val activity = open()
        tapUnit(activity, 0)
        val bind = awaitStarted("the bind screen")
        assertEquals(BindMobileActivity::class.java.name, bind.component!!.className)
        assertTrue(user.withdrawals.isEmpty())
    }

    @Test
    fun theActiveCashShowsItsPercentageAndTheRule() {
        user.cash = 2.9
        val activity = open()
        Backend.await("the active cash") { activity.tv_withdraw_progress.text.isNotEmpty() }
        // 2.9 of the 10 yuan line in the rule is 29%, while the bar's progress holds 2, the whole
        // part of 2.9.
        assertEquals("29%", activity.tv_withdraw_progress.text.toString())
        assertEquals(2, activity.pb_withdraw.progress)
        activity.tv_withdraw_rule.performClick()
        // The rule text opens a BonusDialog; the cast fails if the latest dialog is of another
        // kind.
        val dialog = ShadowDialog.getLatestDialog() as BonusDialog
        assertTrue(dialog.findViewById<TextView>(R.id.tv_dialog_content).text.contains("当现金额度满10元时"))
    }

    @Test
    fun bindingAMobileWithTheSmsCodeStoresItOnTheAccount() {
        user.mobile = null
        Backend.save(user)
        val activity = Robolectric.buildActivity(BindMobileActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_mobile).setText(mobile)
        activity.findViewById<View>(R.id.btn_get_code).performClick()
        // The code is read from the server's store instead of from a message, and typed in as a
        // user would.
        Backend.await("the SMS code") { server.store.smsCode(mobile) != null }
        activity.findViewById<EditText>(R.id.et_code).setText(server.store.smsCode(mobile))
        activity.findViewById<View>(R.id.btn_bind).performClick()
        // The screen finishing is the sign that the bind succeeded; after that, both the server's
        // record and the UserManager singleton must hold the number.
        Backend.await("the bind") { activity.isFinishing }
        assertEquals(mobile, user.mobile)
        assertEquals(mobile, UserManager.getInstance().mobile)
    }
}
