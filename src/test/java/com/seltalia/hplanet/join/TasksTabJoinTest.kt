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
import org.robolectric.shadows.ShadowToast

/** The tasks tab inside MainActivity: the server's coins and tasks, the hot task's claim and todo button. */
@RunWith(RobolectricTestRunner::class)
class TasksTabJoinTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    @Test
    fun theTabShowsTheServersCoinsAndTasksClaimsTheLanternAndEachHotTaskLeadsToItsScreen() {
        val (user, main) = Shell.launch(server)
        // The coins are set before the tab is opened, so the tab's first load already reads 12345.
        user.coin = 12345
        click(main, R.id.tab_rl_two)
        val tab = Shell.page(main, TasksFragment::class.java)
        val list = tab.findViewById<RecyclerView>(R.id.recy_tasks)
        Backend.await("the coins and the tasks") { text(tab, R.id.tv_my_gold_num) == "12345" && list.adapter!!.itemCount == 7 }
        // The money is the coins divided by 10000 to two decimals: 12345 coins show as 1.23.
        assertEquals("1.23", text(tab, R.id.tv_my_money))

        // The first hot task is the reward video: its todo plays the ad, and the reward opens the award.
        Backend.await("the hot task") { text(tab, R.id.tv_name) == "看视频赚金币" }
        click(tab, R.id.tv_todo_task)
        started(main, AwardActivity::class.java)
        Backend.await("the video counted") { user.tasks.videoRewards == 1 }
        // Coins are taken after the video's reward, so the lantern's 50 is measured from here.
        val coins = user.coin

        // The next hot task lights the lantern: the claim pays its coins, then the turntable's todo.
        user.tasks.hotIndex = 1
        // Leaving the tab and coming back makes it load the hot task again, now at the new index.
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
    fun aDownloadRowDownloadsTheAppAndItsInstallOrUsePaysItsCoinsOnce() {
        // The usage stats must hold some app's use, or the tab sees no usage access.
        Backend.useApp("com.android.settings", 1)
        val (user, shell) = Shell.start(server)
        val main = shell.get()
        click(main, R.id.tab_rl_two)
        val tab = Shell.page(main, TasksFragment::class.java)
        val list = tab.findViewById<RecyclerView>(R.id.recy_tasks)
        // Null while no bound row has the title, or while more than one does.
        val row = { title: String -> Shell.rows(list).singleOrNull { text(it, R.id.item_task_title) == title } }
        val button = { title: String -> row(title)?.let { text(it, R.id.item_task) } }
        val download = { title: String, pkg: String ->
            Backend.await("the download row") { button(title) == "去下载" }
            click(row(title)!!, R.id.item_task)
            Shell.install(main, pkg)
        }
        download("下载资讯快报", "com.seltalia.news")

        // The install pays the coins, and the row offers its award, already paid.
        Backend.await("the download's coins and the claim") { user.coin == 500 && button("下载资讯快报") == "领取" }
        click(row("下载资讯快报")!!, R.id.item_task)
        // The award is built from the intent the row started, so its claim is the one the row
        // asked for.
        Robolectric.buildActivity(AwardActivity::class.java, started(main, AwardActivity::class.java)).setup()
        Backend.await("the award's claim") { server.hits().any { it.startsWith("/api/getCoin ") && it.contains("FIRSTDOWNLOADS") } }
        // The claim reaches the server, yet the coins stay at the install's 500.
        assertEquals(500, user.coin)

        // The next app asks for 30 seconds of use, which the high-activity task asks for too.
        click(main, R.id.tab_rl_one)
        click(main, R.id.tab_rl_two)
        download("下载小说阅读", "com.seltalia.novel")
        Backend.await("the trial") { button("下载小说阅读") == "去试玩" }
        click(row("高活跃奖励")!!, R.id.item_task)
        // The high-activity task also needs the 30 seconds, so a tap before then only shows the
        // message.
        assertEquals("试玩时间不够，请继续试玩~", ShadowToast.getTextOfLatestToast())
        // Back before 30 seconds of use, nothing is reported.
        val reloads = server.hits().count { it.startsWith("/api/getMyInfo") }
        shell.pause().resume()
        Backend.await("the reload") { server.hits().count { it.startsWith("/api/getMyInfo") } > reloads }
        // Still 3: the resume with under 30 seconds of use reported nothing.
        assertEquals(3, user.tasks.drainages["com.seltalia.novel"])
        // 31 seconds is just past the 30 asked.
        Backend.useApp("com.seltalia.novel", 31)
        shell.pause().resume()
        Backend.await("the use's reports") { user.tasks.drainages["com.seltalia.novel"] == 1 && user.carrierValues["HIGH_ACTIVITY"] != null }
        click(main, R.id.tab_rl_one)
        click(main, R.id.tab_rl_two)
        // 500 from the download plus 800 and 300 for the use and the high activity.
        Backend.await("the use's and the high activity's coins") { user.coin == 500 + 800 + 300 }
    }
}
