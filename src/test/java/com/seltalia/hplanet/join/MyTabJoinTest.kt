/*
 * Follows a user from MainActivity's fifth tab into MyFragment. The coin total shows with a
 * thousands separator, then two try-play tasks from the grid are played to their award through
 * Shell.tryPlay. The first is a SYD task paying 300, and the second is one of three Coral tasks
 * paying another 300. The server must log exactly one CPD_SH claim. Between the two tasks, the
 * last tap is cleared and the activity paused and resumed so the grid fills again.
 */
package com.seltalia.hplanet.join

import android.os.Looper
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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The my tab reached through MainActivity's fifth tab. */
@RunWith(RobolectricTestRunner::class)
class MyTabJoinTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    @Test
    fun theFifthTabShowsTheUsersCoinsAndItsTryPlayTasksPay() {
        Backend.useApp("com.android.settings", 1)
        val (user, shell) = Shell.start(server)
        val main = shell.get()
        // The coins are set after start; the await passes once the tab's load shows them,
        // formatted as 12,345.
        user.coin = 12345
        click(main, R.id.tab_rl_five)
        val page = Shell.page(main, MyFragment::class.java)
        Backend.await("the coins") { text(page, R.id.item_title_gold_count) == "12,345" }
        assertTrue(main.findViewById<View>(R.id.tab_iv_five).isSelected)

        // The try-play grid fills; a SYD task is downloaded, installed, played and paid.
        val grid = page.findViewById<RecyclerView>(R.id.recy_task)
        // Each lookup measures and lays out the grid at 1080 by 400 first so rows are bound, then
        // returns the first bound row whose title passes the test.
        val task = { title: (String) -> Boolean -> grid.measure(0, 0); grid.layout(0, 0, 1080, 400)
            Shell.rows(grid).firstOrNull { title(text(it, R.id.tv_task_title)) } }
        Backend.await("the try-play tasks") { task { it == "拼图大师" } != null }
        task { it == "拼图大师" }!!.performClick()
        val award = Shell.tryPlay(shell, "com.trial.puzzle")
        assertEquals("CPD_SYD", award.getStringExtra("main_carrier_type"))
        Robolectric.buildActivity(AwardActivity::class.java, award).setup()
        Backend.await("the task's coins") { user.coin == 12345 + 300 }

        // Back on the tab the grid fills again; a Coral task's held download reaches its dialog, and it pays once.
        val coral = mapOf("开心消消乐" to "com.coral.match", "头条快讯" to "com.coral.news", "走路宝" to "com.coral.walk")
        // Clears the tap on the first task so the next tap is not measured against it.
        Shell.forgetLastTap()
        shell.pause().resume()
        Backend.await("the Coral tasks", Duration.ofMillis(200)) { task { it in coral } != null }
        // Any of the three Coral titles may come up, so the package is looked up from the clicked
        // row's title.
        val coralTask = task { it in coral }!!
        coralTask.performClick()
        // A second of looper time lets the held download go on until its dialog opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val shAward = Shell.tryPlay(shell, coral.getValue(text(coralTask, R.id.tv_task_title)))
        assertEquals("CPD_SH", shAward.getStringExtra("main_carrier_type"))
        Robolectric.buildActivity(AwardActivity::class.java, shAward).setup()
        // A second 300 on top of the first task's coins.
        Backend.await("the Coral task's coins") { user.coin == 12345 + 600 }
        // Exactly one CPD_SH claim, so a repeated award request fails.
        assertEquals(1, Shell.claims(server, "CPD_SH"))
    }
}
