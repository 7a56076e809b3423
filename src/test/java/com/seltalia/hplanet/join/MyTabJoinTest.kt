package com.seltalia.hplanet.join

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.join.Shell.click
import com.seltalia.hplanet.join.Shell.text
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.fragment.MyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The my tab reached through MainActivity's fifth tab. */
@RunWith(RobolectricTestRunner::class)
class MyTabJoinTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    @Test
    fun theFifthTabShowsTheUsersCoinsAndATryPlayTaskPays() {
        Backend.useApp("com.android.settings", 1)
        val (user, shell) = Shell.start(server)
        val main = shell.get()
        user.coin = 12345
        click(main, R.id.tab_rl_five)
        val page = Shell.page(main, MyFragment::class.java)
        Backend.await("the coins") { text(page, R.id.item_title_gold_count) == "12,345" }
        assertTrue(main.findViewById<View>(R.id.tab_iv_five).isSelected)

        // The try-play grid fills; a SYD task is downloaded, installed, played and paid.
        val grid = page.findViewById<RecyclerView>(R.id.recy_task)
        val task = { grid.measure(0, 0); grid.layout(0, 0, 1080, 400)
            (0 until (grid.adapter?.itemCount ?: 0)).mapNotNull { grid.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { text(it, R.id.tv_task_title) == "拼图大师" } }
        Backend.await("the try-play tasks") { task() != null }
        task()!!.performClick()
        val award = Shell.tryPlay(shell, "com.trial.puzzle")
        assertEquals("CPD_SYD", award.getStringExtra("main_carrier_type"))
        Robolectric.buildActivity(AwardActivity::class.java, award).setup()
        Backend.await("the task's coins") { user.coin == 12345 + 300 }
    }
}
