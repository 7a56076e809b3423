/*
 * Hosts MyFragment in a bare AppCompatActivity and checks what it shows against the rule's fresh
 * backend. For a logged-in user this means the masked mobile, the default avatar, the formatted
 * coin count and the remote config. Other tests cover the guest login path, the promotion tiles
 * and the settings icon's network check. setUp selects the "my" tab in AppSettings and waits past
 * the fast-click window, because the fragment refreshes only under those conditions. text needs
 * the fragment's view, so show must run first. Results arrive asynchronously and are awaited by
 * polling the views, AppSettings or the server's hit log.
 */
package com.seltalia.hplanet.ui

import android.content.Context
import android.net.ConnectivityManager
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.express.AdExpressTracker
import com.seltalia.hplanet.device.AppSettings
import com.seltalia.hplanet.manager.AdSlotConfig
import com.seltalia.hplanet.manager.ConfigHolder
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.ui.activitys.SettingsActivity
import com.seltalia.hplanet.ui.activitys.WalkActivity
import com.seltalia.hplanet.ui.activitys.WaterActivity
import com.seltalia.hplanet.ui.fragment.MyFragment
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
import org.robolectric.shadows.ShadowToast

/** The "my" tab in a host activity, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MyFragmentTest {
    /**
     * A getter, so each access reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server
    private lateinit var fragment: MyFragment

    @Before
    fun setUp() {
        // MainActivity sets this when it selects the "my" tab; the tab refreshes only then.
        AppSettings.currentTab = 4
        // The tab's refresh on resume is throttled by the fast-click guard; let an earlier test's
        // refresh fall out of its window.
        Thread.sleep(1100)
    }

    private fun show() {
        // A plain AppCompatActivity rather than MainActivity, so nothing else changes the current
        // tab or adds other fragments.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fragment = MyFragment()
        // commitNow attaches the fragment synchronously, so requireView works right after show
        // returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * Reads a TextView's text as a String; throws if show has not run.
     */
    private fun text(id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun aLoggedInUserSeesTheMaskedMobileTheDefaultAvatarAndTheCoinsAndTheRemoteConfigLands() {
        val user = Backend.logIn(server, "13812345678")
        // Set on the store's user after login, so the fragment can only learn these values from
        // the server.
        user.coin = 12345
        user.videoSurplus = 7
        // Seeded with 1, so the later asserts of 80 and 50 prove that the remote config overwrote
        // them.
        AdSlotConfig.videoRateInVideoAndFull = 1
        AdSlotConfig.cashOutInsertRate = 1
        show()
        // 12345 is shown with a grouping separator, as 12,345.
        Backend.await("the coins") { text(R.id.item_title_gold_count) == "12,345" }
        // The middle four digits of 13812345678 are masked, giving 138****5678.
        assertEquals("手机:138****5678", text(R.id.item_title_id))
        val avatar = fragment.requireView().findViewById<ImageView>(R.id.item_title_avatar)
        // createdFromResId shows the avatar came from the default icon resource, not from a loaded
        // image.
        assertEquals(R.mipmap.icon_my, shadowOf(avatar.drawable).createdFromResId)
        // The videoSurplus of 7 seeded on the server user reaching AppSettings marks the arrival
        // of the config.
        Backend.await("the remote config") { AppSettings.videoSurplus == 7 }
        assertEquals(80, AdSlotConfig.videoRateInVideoAndFull)
        assertEquals(50, AdSlotConfig.cashOutInsertRate)
        // The default passed is true, so false means the config wrote the flag.
        assertEquals(false, ConfigHolder.getInstance().getBoolean("SCENE_FLAG", true))
    }

    @Test
    fun aGuestIsLoggedInAsAGuestThenShownTheInfo() {
        show()
        // The prefixes end with a space, so they match these exact paths and not longer paths that
        // begin the same way.
        Backend.await("the guest's info") { server.hits().any { it.startsWith("/api/getMyInfo ") } }
        // The guest login must reach the server before the info request does.
        assertTrue(server.hits().indexOfFirst { it.startsWith("/api/tempLogin ") } <
                server.hits().indexOfFirst { it.startsWith("/api/getMyInfo ") })
        assertTrue(UserManager.getInstance().hasTempUser())
        // The promotions are asked for only once the info has arrived.
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.vp_grid)
        Backend.await("the promotions after the info") { pager.adapter?.count == 2 }
        // A new guest's balance is shown as 0.
        assertEquals("0", text(R.id.item_title_gold_count))
    }

    @Test
    fun theTilesOpenTheirScreens() {
        Backend.logIn(server, "13812345678")
        show()
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.vp_grid)
        Backend.await("the promotion grid") { pager.adapter?.count == 2 }
        // The pager's first child is a GridView of tiles; performItemClick with a freshly built
        // item view fires the grid's item listener.
        val page = pager.getChildAt(0) as GridView
        page.performItemClick(page.adapter.getView(0, null, page), 0, 0)
        // A tile click records its carrier type on AdExpressTracker and opens the matching screen.
        assertEquals("HOMEWATER", AdExpressTracker.carrierType)
        // The start is read from the application's shadow, not from the host activity's shadow.
        assertEquals(WaterActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        page.performItemClick(page.adapter.getView(1, null, page), 1, 1)
        assertEquals("WALK", AdExpressTracker.carrierType)
        assertEquals(WalkActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun offlineTheMenuShowsTheNetworkToastAndOnlineOpensSettings() {
        Backend.logIn(server, "13812345678")
        show()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With no active network info, the fragment sees no connection when the icon is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        fragment.requireView().findViewById<android.view.View>(R.id.iv_set_icon).performClick()
        assertEquals("网络异常,请检测网络", ShadowToast.getTextOfLatestToast())
        // Restores the original network info, so the second tap sees a connection.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Waits out the fast-click guard, so the second tap on the same icon is not ignored.
        Thread.sleep(1100)
        fragment.requireView().findViewById<android.view.View>(R.id.iv_set_icon).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
