/*
 * Drives the turntable tab end to end through the shell. It launches MainActivity against a fresh
 * backend, switches to the fourth tab, and waits for the page text and the server's user record to
 * agree. The spin test links the draw the server prepared to the extras AwardActivity is started
 * with and to the coins credited. It then goes through the download rows: an install report, a
 * claim paid once though sent twice, and a new install watched after that. The second test empties
 * the spins, checks the server's message, then moves the store clock a day and reloads the tab by
 * switching away and back.
 */
package com.seltalia.hplanet.join

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.backend.Store
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.join.Shell.click
import com.seltalia.hplanet.join.Shell.started
import com.seltalia.hplanet.join.Shell.text
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.fragment.TurnTableFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The turntable tab inside MainActivity: a spin plays the ad, the award gets the draw's key, the coins are credited. */
@RunWith(RobolectricTestRunner::class)
class TurnTableTabJoinTest {
    @get:Rule
    val backend = Backend.Fresh()
    /**
     * A getter rather than a stored value, so each read returns the server the rule holds for the
     * running test.
     */
    private val server get() = backend.server

    @Test
    fun aSpinPlaysTheAdAndTheAwardCreditsTheDrawsCoins() {
        val (user, main) = Shell.launch(server)
        click(main, R.id.tab_rl_four)
        // Both conditions are awaited together because the spin needs a draw already prepared, and
        // single() below fails if the server prepared none or more than one.
        Backend.await("the turntable and its next draw") { text(Shell.page(main, TurnTableFragment::class.java), R.id.tvTurntableTimes) == "剩余次数20次" && user.turnDraws.isNotEmpty() }
        val (key, draw) = user.turnDraws.entries.single()
        click(Shell.page(main, TurnTableFragment::class.java), R.id.turnTableView)
        val award = started(main, AwardActivity::class.java)
        assertEquals(key, award.getStringExtra("main_extra_id"))
        assertEquals("CHALLENGE_TURN", award.getStringExtra("main_carrier_type"))
        Backend.await("the draw's coins") { user.coin == draw.coin }

        // A download's install is reported; once installed, its 领取奖励 opens its award, which the server pays once.
        val downloads = Shell.page(main, TurnTableFragment::class.java).findViewById<RecyclerView>(R.id.recy_turn)
        // Each lookup measures and lays the list out at 1080x1920 first. Rows not yet laid out
        // have no view holder, and the !! would throw. Repeating the pass also rebinds rows whose
        // status the server has changed since.
        val row = { i: Int ->
            downloads.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            downloads.layout(0, 0, 1080, 1920)
            downloads.findViewHolderForAdapterPosition(i)!!.itemView
        }
        val tapDownload = { i: Int -> Shell.forgetLastTap(); row(i).performClick() }
        tapDownload(0)
        Shell.install(main, "com.seltalia.weather")
        Backend.await("the installed download") { text(row(0), R.id.tv_download_status) == "领取奖励" }
        tapDownload(0)
        val download = started(main, AwardActivity::class.java)
        assertEquals("FIRSTDOWNLOADS", download.getStringExtra("main_carrier_type"))
        Robolectric.buildActivity(AwardActivity::class.java, download).setup()
        // The first setup of the award intent pays 300 on top of the draw's coins, so the balance
        // reaches draw.coin + 300.
        Backend.await("the download's coins") { user.coin == draw.coin + 300 }
        Robolectric.buildActivity(AwardActivity::class.java, download).setup()
        // The second setup is awaited by the server's claim count and not by coins, since a
        // correct second claim leaves the balance unchanged.
        Backend.await("the second claim") { Shell.claims(server, "FIRSTDOWNLOADS") == 2 }
        assertEquals(draw.coin + 300, user.coin)

        // The claim stopped watching installs; the next download watches again.
        tapDownload(1)
        Shell.install(main, "com.seltalia.steps")
        // The second install is awaited on the user's install reports, which shows the claim did
        // not stop later installs being reported.
        Backend.await("the second install report") { user.turnInstalls.contains("com.seltalia.steps") }
    }

    @Test
    fun withNoSpinsLeftTheServersMessageIsShown() {
        val (user, main) = Shell.launch(server)
        user.turnSurplus = 0
        click(main, R.id.tab_rl_four)
        Backend.await("the turntable") { text(Shell.page(main, TurnTableFragment::class.java), R.id.tvTurntableTimes) == "剩余次数0次" }
        click(Shell.page(main, TurnTableFragment::class.java), R.id.turnTableView)
        Backend.await("the message") { ShadowToast.getTextOfLatestToast() == "抽奖次数已用完" }

        // The next day starts with a new day's draws.
        Store.passTime(Duration.ofDays(1))
        click(main, R.id.tab_rl_one)
        click(main, R.id.tab_rl_four)
        // Leaving for tab one and coming back makes the page load again; after the one-day jump it
        // shows a fresh 20 spins.
        Backend.await("the next day's draws") { text(Shell.page(main, TurnTableFragment::class.java), R.id.tvTurntableTimes) == "剩余次数20次" }
    }
}
