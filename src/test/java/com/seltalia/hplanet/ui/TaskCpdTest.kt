/*
 * Walks the try-play task flow on TaskCpdActivity against the fresh backend. It covers the grid of
 * three tasks, the terms dialog, the download up to the installer intent, the install and
 * activation trackers, claiming the reward in AwardActivity, a refused settings request, and the
 * history tab. setUp logs a user in and records usage for another app before any screen is built.
 * list measures and lays out the RecyclerView at a fixed 1080 by 1920 on each call, because view
 * holders exist only after a layout pass. tap and state then address rows by adapter position.
 * Progress is checked on the server's tracker hits and request log, awaited with Backend.await.
 */
package com.seltalia.hplanet.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.backend.Store
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.activitys.TaskCpdActivity
import com.seltalia.hplanet.ui.fragment.TaskCpdFragment
import com.seltalia.hplanet.ui.fragment.TaskCpdHistoryFragment
import com.seltalia.hplanet.ui.widgets.TaskCpdDialog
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The try-play (CPD) job: the task grid, download, install, play, reward; and the history. */
@RunWith(RobolectricTestRunner::class)
class TaskCpdTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server
    /**
     * Set in setUp and used at the end to check the credited coins.
     */
    private lateinit var user: Store.User
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        user = Backend.logIn(server)
        // Usage access is granted: the usage stats hold some app's use.
        Backend.useApp("com.android.settings", 1)
    }

    private fun list(view: View): RecyclerView = view.findViewById<RecyclerView>(R.id.recy_task).apply {
        // An exact measure and layout are forced on each call, so the rows have view holders at
        // the time of reading.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun tap(view: View, position: Int) =
        list(view).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    private fun state(view: View, position: Int) =
        list(view).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_task_state).text.toString()

    @Test
    fun aSydTaskIsDownloadedInstalledPlayedAndPaysItsCoins() {
        val controller: ActivityController<TaskCpdActivity> = Robolectric.buildActivity(TaskCpdActivity::class.java).setup()
        val activity = controller.get()
        // The grid fragment is added by the activity itself; its view is the root passed to list.
        val grid = activity.supportFragmentManager.fragments.first { it is TaskCpdFragment }.requireView()
        Backend.await("the task grid") { list(grid).adapter?.itemCount == 3 }
        // One show tracker per task, three in all.
        Backend.await("the show trackers") { server.store.trackerHits.count { it.startsWith("show ") } == 3 }

        tap(grid, 0)
        val dialog = ShadowDialog.getLatestDialog() as TaskCpdDialog
        // The dialog's terms carry the task's duration and coin reward; the 300 matches the credit
        // checked at the end.
        assertEquals("下载安装并试玩30秒，可得300金币", dialog.findViewById<TextView>(R.id.tv_dialog_terms).text.toString())
        dialog.findViewById<View>(R.id.tv_dialog_button).performClick()
        var installer: Intent? = null
        // Keeps the first started activity, because nextStartedActivity consumes it.
        Backend.await("the installer") {
            installer = installer ?: shadowOf(app).nextStartedActivity
            installer != null
        }
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        assertTrue(server.store.trackerHits.containsAll(
            listOf("clikc com.trial.puzzle", "download_start com.trial.puzzle", "download_finish com.trial.puzzle")))

        Backend.install("com.trial.puzzle", true)
        Backend.await("the install trackers") { server.store.trackerHits.contains("install_finish com.trial.puzzle") }
        // After the install, the row's state changes to its play label.
        assertEquals("去试玩", state(grid, 0))
        tap(grid, 0)
        // Tapping the row now launches the installed package.
        assertEquals("com.trial.puzzle", shadowOf(activity).nextStartedActivity.component!!.packageName)

        // Records 31 units of use, one more than the 30 named in the terms.
        Backend.useApp("com.trial.puzzle", 31)
        // Pause then resume makes the screen check usage again, which produces the activation
        // tracker.
        controller.pause().resume()
        Backend.await("the activation tracker") { server.store.trackerHits.contains("activation com.trial.puzzle") }
        // Once activated, the row shows its claim label.
        assertEquals("领取", state(grid, 0))
        tap(grid, 0)
        val award = shadowOf(activity).nextStartedActivity
        assertEquals(AwardActivity::class.java.name, award.component!!.className)
        // Claiming opens AwardActivity and finishes the task screen.
        assertTrue(activity.isFinishing)

        // Built from the recorded intent, so AwardActivity receives whatever extras the task
        // screen put in it.
        val awardActivity = Robolectric.buildActivity(AwardActivity::class.java, award).setup().get()
        // The credit arrives through getCoin with carrier type CPD_SYD, as checked on the last
        // line.
        Backend.await("the coins") { user.coin == 300 }
        assertEquals("+300金币", awardActivity.findViewById<TextView>(R.id.tv_award_coin).text.toString())
        assertTrue(server.hits().any { it.startsWith("/api/getCoin ") && it.contains("\"carrierType\":\"CPD_SYD\"") })
    }

    @Test
    fun refusedSettingsHideTheLoading() {
        // Makes the store refuse the CPD request.
        server.store.cpdDown = true
        Robolectric.buildActivity(TaskCpdActivity::class.java).setup()
        // The latest dialog right after setup is the loading dialog, identified by its
        // loading_tips view.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.findViewById<View>(R.id.loading_tips) != null)
        // Both must hold: the request was made, and the loading dialog is hidden after it fails.
        Backend.await("the refusal, and the loading hidden") { server.hits().any { it.startsWith("/api/getCpd ") } && !loading.isShowing }
    }

    @Test
    fun theHistoryListsTheInstalledTasksAndOpensOne() {
        // Two tasks are recorded as installed for this user, but only one is on the device, and
        // the history lists only that one.
        server.store.cpdInstalls[user.pk_id] = mutableSetOf("com.trial.reader", "com.trial.weather")
        Backend.install("com.trial.reader", false)
        val activity = Robolectric.buildActivity(TaskCpdActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_tab_history).performClick()
        // Idling lets the tab switch's fragment transaction finish before the history fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val history = activity.supportFragmentManager.fragments.first { it is TaskCpdHistoryFragment }.requireView()
        Backend.await("the history") { list(history).adapter?.itemCount == 1 }
        assertEquals("免费小说", list(history).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_task_title).text.toString())

        tap(history, 0)
        // Tapping a history row launches that row's package.
        assertEquals("com.trial.reader", shadowOf(activity).nextStartedActivity.component!!.packageName)
    }
}
