package com.seltalia.hplanet.join

import android.app.usage.UsageStatsManager
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowUsageStatsManager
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
        val now = System.currentTimeMillis()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).addUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.android.settings")
                .setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setTotalTimeInForeground(1000).build()
        )
    }

    @Test
    fun theListSignInPiggyBankAndTryPlayTaskWorkFromTheFirstTab() {
        val (user, main) = Shell.launch(server)
        val tab = Shell.page(main, WelfareFragment::class.java)
        val list = tab.findViewById<RecyclerView>(R.id.recy_list)
        Backend.await("the auto list and the week") { list.adapter!!.itemCount > 0 && text(tab, R.id.bu_signIn) == "已签到1天" }
        assertEquals("3", text(tab, R.id.tv_count))
        click(tab, R.id.bu_signIn)
        assertEquals("WITHDRAW_TASK_PROGRESS", started(main, AwardActivity::class.java).getStringExtra("main_carrier_type"))

        // The piggy bank is open: five taps play its video, whose reward pays the bank.
        Backend.await("the piggy bank") { tab.findViewById<View>(R.id.fl_luckybag).visibility == View.VISIBLE }
        repeat(5) { click(tab, R.id.iv_luckybag) }
        Backend.await("the bank's coins") { user.coin == 200 }

        // The new-people row loads a try-play task through the shell into the new-people dialog.
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { text(it, R.id.item_task_title) == "新人专享" }.performClick()
        Backend.await("the try-play task") { (ShadowDialog.getLatestDialog() as? NewPeopleDialog)?.isShowing == true }
        assertTrue(server.hits().any { it.startsWith("/api/getSydAds") })
    }
}
