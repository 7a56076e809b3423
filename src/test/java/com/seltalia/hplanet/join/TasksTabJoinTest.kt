package com.seltalia.hplanet.join

import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.join.Shell.click
import com.seltalia.hplanet.join.Shell.started
import com.seltalia.hplanet.join.Shell.text
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.activitys.IntviteFriendsActivity
import com.seltalia.hplanet.ui.activitys.MainActivity
import com.seltalia.hplanet.ui.fragment.TasksFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tasks tab inside MainActivity: the server's coins and tasks, the hot task's claim and todo button. */
@RunWith(RobolectricTestRunner::class)
class TasksTabJoinTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    @Test
    fun theTabShowsTheServersCoinsAndTasksClaimsTheLanternAndEachHotTaskLeadsToItsScreen() {
        val (user, main) = Shell.launch(server)
        user.coin = 12345
        click(main, R.id.tab_rl_two)
        val tab = Shell.page(main, TasksFragment::class.java)
        val list = tab.findViewById<RecyclerView>(R.id.recy_tasks)
        Backend.await("the coins and the tasks") { text(tab, R.id.tv_my_gold_num) == "12345" && list.adapter!!.itemCount == 7 }
        assertEquals("1.23", text(tab, R.id.tv_my_money))

        // The first hot task is the reward video: its todo plays the ad, and the reward opens the award.
        Backend.await("the hot task") { text(tab, R.id.tv_name) == "看视频赚金币" }
        click(tab, R.id.tv_todo_task)
        started(main, AwardActivity::class.java)
        Backend.await("the video counted") { user.tasks.videoRewards == 1 }
        val coins = user.coin

        // The next hot task lights the lantern: the claim pays its coins, then the turntable's todo.
        user.tasks.hotIndex = 1
        click(main, R.id.tab_rl_one)
        click(main, R.id.tab_rl_two)
        Backend.await("the turntable task") { text(tab, R.id.tv_name) == "幸运大转盘" }
        click(tab, R.id.tv_lantern)
        // The claim's reload shows the lantern's next countdown; no older answer is left to arrive.
        Backend.await("the lantern's coins") { user.coin == coins + 50 && text(tab, R.id.tv_lantern).isNotEmpty() }
        click(tab, R.id.tv_todo_task)
        assertEquals("FRAGMENT_TAG_FOUR", started(main, MainActivity::class.java).getStringExtra("type"))

        user.tasks.hotIndex = 2
        click(main, R.id.tab_rl_one)
        click(main, R.id.tab_rl_two)
        Backend.await("the invite task") { text(tab, R.id.tv_name) == "邀请好友" }
        click(tab, R.id.tv_todo_task)
        started(main, IntviteFriendsActivity::class.java)
    }

    @Test
    fun aDownloadRowDownloadsTheAppAndItsInstallPaysItsCoinsOnce() {
        Backend.useApp("com.android.settings", 1)
        val (user, main) = Shell.launch(server)
        click(main, R.id.tab_rl_two)
        val tab = Shell.page(main, TasksFragment::class.java)
        val list = tab.findViewById<RecyclerView>(R.id.recy_tasks)
        val row = { (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .singleOrNull { text(it, R.id.item_task_title) == "下载资讯快报" } }
        Backend.await("the download row") { row()?.let { text(it, R.id.item_task) } == "去下载" }
        click(row()!!, R.id.item_task)
        Backend.await("the installer") { shadowOf(main).nextStartedActivity?.type == "application/vnd.android.package-archive" }
        Backend.install("com.seltalia.news", true)

        // The install pays the coins, and the row offers its award, already paid.
        Backend.await("the download's coins and the claim") { user.coin == 500 && row()?.let { text(it, R.id.item_task) } == "领取" }
        click(row()!!, R.id.item_task)
        Robolectric.buildActivity(AwardActivity::class.java, started(main, AwardActivity::class.java)).setup()
        Backend.await("the award's claim") { server.hits().any { it.startsWith("/api/getCoin ") && it.contains("FIRSTDOWNLOADS") } }
        assertEquals(500, user.coin)
    }
}
