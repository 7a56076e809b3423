package com.seltalia.hplanet.join

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.backend.Store
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.join.Shell.click
import com.seltalia.hplanet.join.Shell.started
import com.seltalia.hplanet.join.Shell.text
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.widgets.NewPeopleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.seltalia.hplanet.ui.fragment.WelfareFragment

/** The welfare tab, MainActivity's first tab for a user: its list, sign-in, piggy bank and CPD load. */
@RunWith(RobolectricTestRunner::class)
class WelfareTabJoinTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    @Before
    fun setUp() {
        // Usage access is granted: the usage stats hold some app's use.
        Backend.useApp("com.android.settings", 1)
    }

    @Test
    fun theListSignInPiggyBankAndTryPlayTaskWorkFromTheFirstTab() {
        // The controller is kept so the test can pause, resume and destroy MainActivity later.
        val (user, shell) = Shell.start(server)
        val main = shell.get()
        // The welfare tab is the first tab, so no tab is clicked before its page is read.
        val tab = Shell.page(main, WelfareFragment::class.java)
        val list = tab.findViewById<RecyclerView>(R.id.recy_list)
        // The first load signs in today, so the button already shows one day signed.
        Backend.await("the auto list and the week") { list.adapter!!.itemCount > 0 && text(tab, R.id.bu_signIn) == "已签到1天" }
        assertEquals("3", text(tab, R.id.tv_count))
        // The server asks for the try-play tip: it opens once, on the first load, and the user closes it.
        Backend.await("the try-play tip") { (ShadowDialog.getLatestDialog() as? NewPeopleDialog)?.isShowing == true }
        // The tip is closed first, so the latest dialog found later is the one the new-people row
        // opens.
        click(ShadowDialog.getLatestDialog().window!!.decorView, R.id.iv_new_people_close)
        click(tab, R.id.bu_signIn)
        val signAward = started(main, AwardActivity::class.java)
        assertEquals("WITHDRAW_TASK_PROGRESS", signAward.getStringExtra("main_carrier_type"))

        // The piggy bank is open: five taps play its video, whose reward pays the bank.
        Backend.await("the piggy bank") { tab.findViewById<View>(R.id.fl_luckybag).visibility == View.VISIBLE }
        repeat(5) { click(tab, R.id.iv_luckybag) }
        // The bank pays 200 coins for its video.
        Backend.await("the bank's coins") { user.coin == 200 }

        // The new-people row loads a try-play task through the shell into the new-people dialog.
        Shell.rows(list).single { text(it, R.id.item_task_title) == "新人专享" }.performClick()
        // Some try-play task must come from the server's ad list before the dialog opens.
        Backend.await("the try-play task") { (ShadowDialog.getLatestDialog() as? NewPeopleDialog)?.isShowing == true }
        assertTrue(server.hits().any { it.startsWith("/api/getSydAds") })

        // Downloaded, installed and played long enough, it opens the new-consumer award, which is paid once.
        val award = Shell.tryPlay(shell, "com.trial.puzzle")
        assertEquals("NEWCONSUMER_ZS", award.getStringExtra("main_carrier_type"))
        Robolectric.buildActivity(AwardActivity::class.java, award).setup()
        // 200 from the bank plus 500 for the new consumer.
        Backend.await("the new-consumer coins") { user.coin == 700 }
        // The same award is set up again: its claim reaches the server, and the coins must not
        // change.
        Robolectric.buildActivity(AwardActivity::class.java, award).setup()
        Backend.await("the second claim") { Shell.claims(server, "NEWCONSUMER_ZS") == 2 }
        assertEquals(700, user.coin)

        // The bank then waits its two minutes: taps before do nothing, taps after pay it again.
        click(main, R.id.tab_rl_one)
        // Coming back to the tab reloads the bank, now in its wait.
        click(main, R.id.tab_rl_three)
        Backend.await("the bank's wait") { text(tab, R.id.tv_luckybag_title) != "连续点击" }
        // The wait shows 02:00 or a few seconds less, since the countdown may already have ticked.
        assertTrue(text(tab, R.id.tv_luckybag_title), Regex("01:5\\d|02:00").matches(text(tab, R.id.tv_luckybag_title)))
        repeat(5) { click(tab, R.id.iv_luckybag) }
        // The server's clock and the tab's countdown both pass 121 seconds, just past the two
        // minutes, so both agree the wait is over.
        Store.passTime(Duration.ofSeconds(121))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertEquals("连续点击", text(tab, R.id.tv_luckybag_title))
        // The five taps during the wait paid nothing.
        assertEquals(700, user.coin)
        repeat(5) { click(tab, R.id.iv_luckybag) }
        // 700 plus the bank's 200 again.
        Backend.await("the bank's coins again") { user.coin == 900 }

        // The sign-in award shows the days signed and what the week leads to.
        val sign = Robolectric.buildActivity(AwardActivity::class.java, signAward).setup().get()
        assertEquals("已签到1天，签满7天可提现1.0元", text(sign.window.decorView, R.id.tv_award_tip))

        // Leaving while the bank counts down ends its countdown with the tab.
        click(main, R.id.tab_rl_one)
        click(main, R.id.tab_rl_three)
        Backend.await("the bank's next wait") { text(tab, R.id.tv_luckybag_title) != "连续点击" }
        // Two hundred milliseconds let the countdown start ticking before MainActivity is
        // destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        shell.pause().stop().destroy()
        // Any tick the countdown left would run during these two seconds, against the destroyed
        // tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }
}
