/*
 * Tests MyInfoPresenter against a fresh backend through a Recorder view that stores or counts what
 * each callback delivers. Each test calls presenter methods and then awaits the recorded state.
 * The presenter is attached before each test and detached after. Where a step needs a new
 * callback, the test first clears the recorded field, so the await cannot pass on an earlier
 * result. The last test preloads ads on a MokuGuideActivity and checks that the piggy bank's
 * reward video credits coins through a single getCoin request carrying its carrier type.
 */
package com.seltalia.hplanet.tasks

import android.os.Looper
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.login.presenter.MyInfoPresenter
import com.seltalia.hplanet.login.view.MyInfoView
import com.seltalia.hplanet.manager.PiggyBankTracker
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.HotMsgBean
import com.seltalia.hplanet.mvp.model.MyInfo
import com.seltalia.hplanet.mvp.model.StationDrainageBean
import com.seltalia.hplanet.ui.activitys.MokuGuideActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tasks tab's parts before they join MainActivity: its presenter and the piggy bank's ad. */
@RunWith(RobolectricTestRunner::class)
class TasksTabTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    /** What the presenter hands the tab. */
    private class Recorder : MyInfoView {
        var myInfo: MyInfo? = null
        var hot: HotMsgBean? = null
        /**
         * A count rather than a flag, so a test can tell exactly one failed load from several.
         */
        var loadErrors = 0
        var submitted = 0
        /**
         * Keeps every toast in arrival order, nulls included, so a test can compare the whole
         * sequence.
         */
        val toasts = ArrayList<String?>()
        var reported: StationDrainageBean? = null

        override fun hideLoading() {}

        override fun showToast(message: String?) {
            toasts.add(message)
        }

        override fun showMyInfo(myInfo: MyInfo?) {
            this.myInfo = myInfo
        }

        override fun onLoadError() {
            loadErrors++
        }

        override fun showHotMsg(hotMsgBean: HotMsgBean?) {
            hot = hotMsgBean
        }

        override fun onSubmitted() {
            submitted++
        }

        override fun onDrainageReported(bean: StationDrainageBean?) {
            reported = bean
        }
    }

    /**
     * JUnit builds a new test instance for each method, so every test gets its own recorder and
     * presenter.
     */
    private val recorder = Recorder()
    private val presenter = MyInfoPresenter()

    @Before
    fun setUp() {
        presenter.attachView(recorder)
    }

    @After
    fun tearDown() {
        presenter.detachView()
    }

    @Test
    fun theTabLoadsItsRowsAndADownloadTaskPaysOnceInstalled() {
        val user = Backend.logIn(server)
        // The coin is set on the server record before loading, so the 12345 read back proves the
        // row came from the server.
        user.coin = 12345
        presenter.loadMyInfo()
        Backend.await("the tab's rows") { recorder.myInfo != null }
        assertEquals(12345, recorder.myInfo!!.userMsg.coin)
        val rows = recorder.myInfo!!.autoList.map { it.baseConfig.taskId }
        assertEquals(listOf("TO_HOME", "TO_TURN", "TO_CPD", "TO_MOKU", "TO_DOUDOU", "APP_HiGH_ACTIVITY", "TO_DOWNLOADS"), rows)
        val download = recorder.myInfo!!.autoList.last().otherConfig.list[0]
        assertEquals("com.seltalia.news", download.key)
        assertEquals(0, download.status)

        presenter.reportStationDrainage(download.carrierType!!, download.key, download)
        Backend.await("the download click accepted") { recorder.reported === download }

        // Cleared so the await below waits for the reload that follows the carrier report, not the
        // earlier load.
        recorder.myInfo = null
        presenter.reportCarrier("FIRSTDOWNLOADS", "1", download.key)
        Backend.await("the tab reloaded") { recorder.myInfo != null }
        // The installed download is credited 500: 12345 + 500 = 12845. Its status moves from 0 to
        // 1 in the reloaded list.
        assertEquals(12345 + 500, user.coin)
        assertEquals(1, recorder.myInfo!!.autoList.last().otherConfig.list[0].status)
    }

    @Test
    fun theHotTaskLightsItsLanternOnlyAfterTheFirstTaskAndANoUserLoadFails() {
        val user = Backend.logIn(server)
        presenter.loadHotMsg()
        Backend.await("the hot task") { recorder.hot != null }
        val first = recorder.hot!!.hotTask!!
        assertEquals("CHALLENGE_VEDIO", first.taskCarrierType)
        assertEquals("first", first.hotEnum)

        presenter.submit()
        Backend.await("the refused claim") { recorder.submitted == 1 }
        // With the first hot task not done, submit still calls onSubmitted, but the only toast is
        // the server's refusal.
        assertEquals(listOf("完成第一个热门任务后点亮灯笼"), recorder.toasts)

        // Setting hotIndex to 1 on the server marks the first hot task done, so the next submit
        // pays 50 coins to a user who had none.
        user.tasks.hotIndex = 1
        presenter.submit()
        Backend.await("the lantern's coins") { recorder.submitted == 2 }
        assertEquals(50, user.coin)

        // Saving a null user leaves the presenter nothing to load with, so the load ends in one
        // onLoadError and myInfo stays null.
        UserManager.getInstance().saveUser(null)
        presenter.loadMyInfo()
        Backend.await("the failed load") { recorder.loadErrors == 1 }
        assertNull(recorder.myInfo)
    }

    @Test
    fun thePiggyBanksRewardVideoPaysTheBankAndRestartsItsCountdown() {
        val user = Backend.logIn(server)
        Backend.freshAds()
        val activity = Robolectric.buildActivity(MokuGuideActivity::class.java).setup().get()
        AdManager.instance.preloadByType(activity, 0)
        // Running the main looper until idle lets the posted preload work finish before the ad is
        // shown.
        shadowOf(Looper.getMainLooper()).idle()

        PiggyBankTracker.showPiggyAd("PIGGY_VEDIO", "vedio", 200)
        Backend.await("the bank's coins") { user.coin == 200 }
        // single() fails if getCoin was hit zero times or more than once; the hit string carries
        // the request body, which must name PIGGY_VEDIO.
        assertTrue(server.hits().single { it.startsWith("/api/getCoin ") }.contains("\"carrierType\":\"PIGGY_VEDIO\""))
        assertTrue(user.tasks.piggyOpenedAt > 0)
    }
}
