/*
 * Exercises the main activity's tab shell: which fragment shows with and without a logged-in user,
 * tab clicks, switching through a new intent's "type" extra, the double-back exit and the guide
 * mask chain. The shown helper requires exactly one added, visible fragment, so every check also
 * proves the other tabs are hidden. Clicks are followed by idling the main looper, so posted
 * fragment transactions and activity starts finish before the asserts. For logged-in runs,
 * Backend.logIn seeds the rule's fresh server before launch, because the start tab depends on the
 * user present when the activity is created.
 */
package com.seltalia.hplanet.ui

import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.activitys.MainActivity
import com.seltalia.hplanet.ui.activitys.WxLoginActivity
import com.seltalia.hplanet.ui.fragment.MoneyMainFragment
import com.seltalia.hplanet.ui.fragment.MyFragment
import com.seltalia.hplanet.ui.fragment.TasksFragment
import com.seltalia.hplanet.ui.fragment.TurnTableFragment
import com.seltalia.hplanet.ui.fragment.WelfareFragment
import com.seltalia.tanzhi.callback.ActionCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    /**
     * Returns the controller rather than the activity, so a test can deliver new intents later.
     */
    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun shown(activity: MainActivity): Fragment =
        activity.supportFragmentManager.fragments.single { it.isAdded && !it.isHidden }

    private fun tap(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Tab clicks may post fragment transactions or activity starts; idling the main looper
        // runs them before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun withoutAUserTheMoneyTabShowsAndTheOtherTabsOpenTheLoginScreen() {
        val activity = launch().get()
        // Without a user, the money tab is the start tab.
        assertTrue(shown(activity) is MoneyMainFragment)
        assertTrue(activity.findViewById<ImageView>(R.id.tab_iv_one).isSelected)
        // Each of these four tabs must send a guest to the login screen instead of switching.
        for (tab in listOf(R.id.tab_rl_two, R.id.tab_rl_three, R.id.tab_rl_four, R.id.tab_rl_five)) {
            tap(activity, tab)
            // nextStartedActivity consumes the recorded start, so each iteration checks only its
            // own tab's launch.
            assertEquals(WxLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // After four refused switches, the money tab is still the only visible fragment.
        assertTrue(shown(activity) is MoneyMainFragment)
    }

    @Test
    fun aUserStartsOnWelfareSwitchesTabsAndTheStartReportsTheDevice() {
        // Logged in before launch, so the activity finds a user at creation and starts on the
        // welfare tab.
        Backend.logIn(server, "13800001111")
        val controller = launch()
        val activity = controller.get()
        assertTrue(shown(activity) is WelfareFragment)
        assertTrue(activity.findViewById<ImageView>(R.id.iv_first_selected).isSelected)
        // The start-up risk check is found in the hit log by its path and by an eventid of 4 in
        // the request body.
        Backend.await("the risk check on start") {
            server.hits().any { it.startsWith("/api/checkRiskUser") && it.contains("\"eventid\":4") }
        }

        tap(activity, R.id.tab_rl_two)
        assertTrue(shown(activity) is TasksFragment)
        assertTrue(activity.findViewById<ImageView>(R.id.tab_iv_two).isSelected)
        tap(activity, R.id.tab_rl_five)
        assertTrue(shown(activity) is MyFragment)
        tap(activity, R.id.tab_rl_one)
        assertTrue(shown(activity) is MoneyMainFragment)

        // newIntent delivers the extra to the running activity, which switches tabs without being
        // recreated; here FRAGMENT_TAG_FOUR selects TurnTableFragment.
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("type", "FRAGMENT_TAG_FOUR"))
        assertTrue(shown(activity) is TurnTableFragment)
        // FRAGMENT_TAG_THREE selects WelfareFragment, the same tab a logged-in user starts on.
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("type", "FRAGMENT_TAG_THREE"))
        assertTrue(shown(activity) is WelfareFragment)
    }

    @Test
    fun backTwiceExitsThroughTheExitBroadcast() {
        val activity = launch().get()
        // onKeyDown is called directly instead of dispatching the key through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The first back press only shows the prompt toast with the app name appended, and leaves
        // the activity running.
        assertEquals("再次点击退出" + activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The second press exits through a broadcast, which is only delivered once the main looper
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theGuideMaskChainAdvancesOnTouchAndATouchDismissesIt() {
        val activity = launch().get()
        val mask = activity.findViewById<View>(R.id.mpv_bg)
        // The guide callback is held in a private field and read by reflection, so renaming that
        // field breaks this test.
        val field = MainActivity::class.java.getDeclaredField("tabSwitchListener")
        field.isAccessible = true
        val guide = field.get(activity) as ActionCallback
        val first = activity.findViewById<View>(R.id.tab_rl_two)
        val second = activity.findViewById<View>(R.id.tab_rl_four)

        // Two target views give a chain of two steps: the first touch moves to the second step,
        // and the second touch hides the mask.
        guide.showMaskChain(first, second, 1, 294)
        assertEquals(View.VISIBLE, mask.visibility)
        touch(activity)
        assertEquals(View.VISIBLE, mask.visibility)
        touch(activity)
        assertEquals(View.GONE, mask.visibility)
    }

    /**
     * Sends only an ACTION_DOWN at (10, 10) with no matching up event; the asserts show that a
     * down alone advances the chain.
     */
    private fun touch(activity: MainActivity) {
        val now = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
    }
}
