/*
 * Tests the "my" tab's parts one at a time. They cover MyPresenter driven through a recording
 * view, the walk screen, and the update check from the settings screen through UpdateService to
 * the installer intent. They also cover the watering and scratch-card rewards and the money tab's
 * child page. Each test runs against the Backend.Fresh rule's server: it seeds the store's user
 * before the screen loads and polls with Backend.await for asynchronous results. Recorder turns
 * each MyView callback into a named event and keeps the last payload of each kind. The reward test
 * ends by checking that the user's coin balance equals the sum of its coin records.
 */
package com.seltalia.hplanet.ui

import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltalia.base.metadata.MetaDataReader
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.manager.AdSlotConfig
import com.seltalia.hplanet.device.AppSettings
import com.seltalia.hplanet.login.presenter.MyPresenter
import com.seltalia.hplanet.login.view.MyView
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.BannerBean
import com.seltalia.hplanet.mvp.model.MyCpdBean
import com.seltalia.hplanet.mvp.model.MyInfo
import com.seltalia.hplanet.mvp.model.UserTaskMsgBean
import com.seltalia.hplanet.service.UpdateService
import com.seltalia.hplanet.ui.activitys.EraseActivity
import com.seltalia.hplanet.ui.fragment.MoneyMainFragment
import com.seltalia.hplanet.ui.fragment.VideoFragment
import com.seltalia.hplanet.ui.activitys.SettingsActivity
import com.seltalia.hplanet.ui.activitys.WaterActivity
import com.seltalia.hplanet.ui.activitys.WalkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class MyTabTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    /** Records what the presenter tells its view. */
    private class Recorder : MyView {
        /**
         * Callback names in arrival order; the tests check membership with in or containsAll, not
         * position.
         */
        val events = mutableListOf<String>()
        /**
         * The last payload received; null until the matching success callback runs.
         */
        var info: MyInfo? = null
        var banner: BannerBean? = null
        var taskMsg: UserTaskMsgBean? = null
        var cpd: MyCpdBean? = null
        override fun onMyInfoSuccess(info: MyInfo?) { this.info = info; events += "info" }
        override fun onMyInfoFail() { events += "infoFail" }
        override fun onBannerSuccess(bean: BannerBean?) { banner = bean; events += "banner" }
        override fun onUserTaskMsgSuccess(data: UserTaskMsgBean) { taskMsg = data; events += "taskMsg" }
        override fun onCpdDataSuccess(data: MyCpdBean) { cpd = data; events += "cpd" }
        override fun onCpdDataFail() { events += "cpdFail" }
        override fun onGuestLoginSuccess() { events += "guest" }
    }

    @Test
    fun theGuestLoginGivesAnAccountWhoseDataThePresenterLoads() {
        val view = Recorder()
        val presenter = MyPresenter()
        presenter.attachView(view)
        presenter.getMyInfo()
        // With no user at all, the presenter's info request ends in the failure callback.
        Backend.await("the refusal without a user") { "infoFail" in view.events }

        presenter.loginAsGuest()
        Backend.await("the guest login") { "guest" in view.events }
        assertTrue(UserManager.getInstance().hasTempUser())
        // Credits the guest account found on the server by its token, so the next info request
        // returns 1500.
        server.store.userByToken(UserManager.getInstance().token).coin = 1500

        presenter.getMyInfo()
        presenter.getBanner()
        presenter.getUserTaskMsg()
        presenter.getCpdData()
        // The four requests are in flight together, so the wait checks that all four events
        // arrived, in any order.
        Backend.await("the tab's data") { view.events.containsAll(listOf("info", "banner", "taskMsg", "cpd")) }
        assertEquals(1500, view.info!!.userMsg.coin)
        // These values come from the server's responses; they check that each bean is parsed down
        // to its nested fields.
        assertEquals("water", view.banner!!.list[0].toUrl)
        assertEquals(30, view.taskMsg!!.vedioRules!!.gromorE_VEDIO!!.surplus)
        assertEquals(300, view.cpd!!.params_sh!!.coin)
    }

    @Test
    fun theWalkScreenShowsTheBalanceAndSteps() {
        // Logged in without an explicit mobile; only the coin and step values matter here.
        val user = Backend.logIn(server)
        user.coin = 1234
        user.steps = 5678
        val activity = Robolectric.buildActivity(WalkActivity::class.java).setup().get()
        // The walk screen shows the balance as a plain number without grouping, unlike the coin
        // count on the "my" tab.
        Backend.await("the balance") { activity.findViewById<TextView>(R.id.tv_walk_coin).text == "1234" }
        Backend.await("the steps") { activity.findViewById<TextView>(R.id.tv_walk_steps).text == "5678" }
    }

    @Test
    fun theUpdateCheckOffersTheServersUpgradeAndTheServiceDownloadsAndInstallsIt() {
        // Cleared before the check, so whether the dialog appears does not depend on an earlier
        // test.
        AppSettings.updateDialogShown = false
        // FileProvider keeps each authority's roots for the process; this test's files dir is new.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        // The version the server reports as latest; the dialog's details text must start with it.
        server.store.latestVersion = "1.1.0"
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.ll_check_update).performClick()
        Backend.await("the update dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(R.id.tv_du_dialogdetails)!!.text.startsWith("新版本 1.1.0\n"))

        // The service the dialog binds to, bound with the URL the server offered.
        val url = MetaDataReader.readMetaData(app, "SERVER_URL") + "update/hplanet-1.1.0.apk"
        // The path extra is the same URL the dialog would pass, built from the SERVER_URL manifest
        // metadata.
        val intent = Intent(app, UpdateService::class.java).putExtra("path", url).putExtra("app_name", "com.seltalia.hplanet")
        // The service is created by hand and registered as the binder for its component, so the
        // dialog's bindService connects to this instance.
        val service = Robolectric.buildService(UpdateService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, UpdateService::class.java), service.onBind(intent))

        dialog.findViewById<android.view.View>(R.id.btn_du_update)!!.performClick()
        // The update button dismisses the dialog and binds exactly one connection.
        assertFalse(dialog.isShowing)
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        var installer: Intent? = null
        // nextStartedActivity consumes each start, so the first non-null result is kept across
        // polls.
        Backend.await("the installer") {
            installer = installer ?: shadowOf(app).nextStartedActivity
            installer != null
        }
        assertEquals(Intent.ACTION_VIEW, installer!!.action)
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        // The package is saved under filesDir/apk and named after the app; its version.txt entry
        // shows the bytes are the server's 1.1.0 build.
        val apk = File(app.filesDir, "apk/com.seltalia.hplanet.apk")
        ZipFile(apk).use { zip ->
            assertEquals("1.1.0", zip.getInputStream(zip.getEntry("version.txt")).reader().readText())
        }
    }

    @Test
    fun wateringAndTheScratchCardPlayTheirAdAndTheServerCreditsTheirRewards() {
        val user = Backend.logIn(server)
        // Initialised here because both screens play their ads through the mediation SDK.
        GMMediationAdSdk.initialize(app, "5275607")
        // Ad settings are fixed before either screen is built, because they are shared values read
        // when an ad is chosen.
        AdManager.wallVideo = false
        AdManager.wallFull = false
        AdSlotConfig.videoRateInVideoAndFull = 100
        val water = Robolectric.buildActivity(WaterActivity::class.java).setup().get()
        water.findViewById<android.view.View>(R.id.btn_water).performClick()
        // The reward is confirmed on the server by a coin record titled with the screen's carrier
        // type.
        Backend.await("the water reward") { user.coinRecords.any { it.title == "HOMEWATER" } }
        Backend.await("the toast") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == water.getString(R.string.water_done) }

        val card = Robolectric.buildActivity(EraseActivity::class.java).setup().get()
        val cover = card.findViewById<android.view.View>(R.id.v_card_cover)
        // A single click on the cover is enough to start the card's flow.
        cover.performClick()
        Backend.await("the card reward") { user.coinRecords.any { it.title == "CHALLENGE_CARD" } }
        Backend.await("the scratched cover") { cover.visibility == android.view.View.GONE }
        // Both rewards are credited through coin records, so the balance must equal their sum.
        assertEquals(user.coinRecords.sumOf { it.coin }, user.coin)
    }

    @Test
    fun theMoneyTabShowsItsChildPage() {
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val money = MoneyMainFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, money).commitNow()
        // Idling lets the child transaction posted by MoneyMainFragment run before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val child = money.childFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(child is VideoFragment)
        // The fresh server has no videos, so the video page's empty hint is visible.
        assertTrue(child!!.requireView().findViewById<TextView>(R.id.tv_video_empty).isShown)
    }
}
