/*
 * Tests the turntable tab's parts outside MainActivity, against a fresh backend. A
 * RedboxEraseActivity set up before each test is the context. TurnTablePresenter reports to a
 * Recorder that keeps the last turn data, task settings, marquee and draw. The presenter tests
 * check server defaults, install reports and guest login. The wheel and adapter tests need no
 * server: the main looper is advanced to run the wheel's animation and countdown, and the adapters
 * are bound to data parsed from JSON. The last test shows an ad with a draw's key and traces the
 * credit, the spin count and the day-by-day run.
 */
package com.seltalia.hplanet.turn

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.backend.Store
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.login.presenter.TurnTablePresenter
import com.seltalia.hplanet.login.view.TurnTableView
import com.seltalia.hplanet.manager.AdSlotConfig
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.ClickTurnBean
import com.seltalia.hplanet.mvp.model.TurnBean
import com.seltalia.hplanet.mvp.model.UserBean
import com.seltalia.hplanet.mvp.model.UserTaskMsgBean
import com.seltalia.hplanet.mytask.adapter.TurnBottomAdapter
import com.seltalia.hplanet.mytask.adapter.TurnDownloadAdapter
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2
import com.seltalia.hplanet.ui.activitys.RedboxEraseActivity
import com.seltalia.hplanet.ui.widgets.wheelsruf.listener.RotateListener
import com.seltalia.hplanet.ui.widgets.wheelsruf.view.WheelSurfView
import com.seltalia.tanzhi.AdCallback
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The turntable tab's parts before they join MainActivity: presenter, wheel, adapters, the draw's reward. */
@RunWith(RobolectricTestRunner::class)
class TurnTableTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server
    /**
     * Set in setUp; it is the context for the views and for ad preloading.
     */
    private lateinit var activity: RedboxEraseActivity

    /** What the presenter hands the tab. */
    private class Recorder : TurnTableView {
        var turn: TurnBean? = null
        var task: UserTaskMsgBean? = null
        var marquee: ArrayList<String>? = null
        var draw: ClickTurnBean? = null

        override fun onTurnDataLoaded(data: TurnBean) {
            turn = data
        }

        override fun onUserTaskData(data: UserTaskMsgBean) {
            task = data
        }

        override fun onMarqueeData(data: ArrayList<String>) {
            marquee = data
        }

        override fun onTurnClicked(data: ClickTurnBean) {
            draw = data
        }
    }

    private val recorder = Recorder()
    private val presenter = TurnTablePresenter()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(RedboxEraseActivity::class.java).setup().get()
        presenter.attachView(recorder)
    }

    @After
    fun tearDown() {
        presenter.detachView()
    }

    @Test
    fun thePresenterLoadsTheTabAndItsNextDrawAndReportsClicksAndInstalls() {
        // The mobile only shapes the win message, which the last test checks; here the user just
        // needs to exist and be logged in.
        val user = Backend.logIn(server).apply { mobile = "13800005678" }
        presenter.initTurnTable()
        // initTurnTable delivers both the turn data and the next draw, so the await needs both.
        Backend.await("the turntable data and the next draw") { recorder.turn != null && recorder.draw != null }
        val turn = recorder.turn!!
        assertEquals(20, turn.surplus)
        assertEquals(listOf("0", "1", "2"), turn.bottoms.map { it.toOtherKey })
        assertEquals(listOf(0, 0), turn.downloadBottoms!!.map { it.status })
        assertEquals(15, turn.progressBar!!.todayNeedVedio)
        // The draw's key must be one the server stored for this user, which ties the key to its
        // coins.
        assertTrue(user.turnDraws.containsKey(recorder.draw!!.turntableKey))

        presenter.getUserTaskMsg()
        presenter.getMarqueeMsg()
        Backend.await("the ad settings and the marquee") { recorder.task != null && recorder.marquee != null }
        assertEquals(30, recorder.task!!.vedioRules!!.gromorE_VEDIO!!.surplus)

        presenter.clickBottom("1")
        val pkg = turn.downloadBottoms!![1].key
        // Cleared so the await waits for the reload that follows the install report rather than
        // the earlier data.
        recorder.turn = null
        presenter.reportInstall("FIRSTDOWNLOADS", "1", pkg)
        Backend.await("the data after the install") { recorder.turn != null }
        // Only the reported second row moves to status 1; the first stays 0.
        assertEquals(listOf(0, 1), recorder.turn!!.downloadBottoms!!.map { it.status })
        assertEquals("", recorder.turn!!.bottoms[1].rewardTitle)
        // The draw not yet credited is the one answered again.
        assertEquals(1, user.turnDraws.size)
    }

    @Test
    fun withNoUserTheGuestLoginSavesAGuestAndLoadsTheTab() {
        // An empty UserBean gives no usable user, so tempLogin must create a guest on the server
        // and save it locally.
        UserManager.getInstance().saveUser(UserBean())
        presenter.tempLogin()
        Backend.await("the guest's turntable") { recorder.turn != null }
        assertTrue(UserManager.getInstance().hasTempUser())
        // The token saved on the device must resolve on the server to a user flagged temp.
        assertTrue(server.store.userByToken(UserManager.getInstance().token).isTemp)
    }

    @Test
    fun theWheelStopsOnTheRequestedSectorAndReportsIt() {
        val wheel = WheelSurfView(activity)
        // Eight 8x8 bitmaps, one per sector, to match the eight colours, texts and the sector
        // count below.
        val icons = WheelSurfView.rotateBitmaps(List(8) { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) })
        wheel.setConfig(
            WheelSurfView.Builder().setmColors(Array(8) { Color.RED }).setmLastColors(Array(8) { Color.YELLOW })
                .setmDeses(Array(8) { "第${it + 1}格" }).setmIcons(icons).setmType(1).setmMinTimes(5)
                .setmTypeNum(8).setmTextColor(Color.WHITE).build()
        )
        val ends = mutableListOf<String>()
        wheel.setRotateListener(object : RotateListener {
            override fun rotating(valueAnimator: ValueAnimator) {}

            override fun rotateBefore(goImg: ImageView) {}

            override fun rotateEnd(position: Int, des: String) {
                ends.add("$position $des")
            }
        })
        // isRotating is already true when startRotate returns. The five seconds of looper time
        // below let the spin finish and call rotateEnd once.
        wheel.startRotate(3)
        assertTrue(wheel.isRotating)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The texts are built from index + 1, so the sector reported as 3 carries the text for 3.
        assertEquals(listOf("3 第3格"), ends)
        assertFalse(wheel.isRotating)
        // Sector 3 is two sectors (90°) clockwise of the pointer at the start.
        assertEquals(270f, wheel.getChildAt(0).rotation % 360f, 0.01f)

        wheel.startRotate(5)
        // Stopping mid-spin ends without rotateEnd: after five more seconds the list still holds
        // only the first entry.
        wheel.stopAnim()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, ends.size)
        // The countdown starts at the given 3 and has reached 0 after four seconds of looper time.
        wheel.countdown(3)
        assertEquals(3, wheel.countdownTime)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(0, wheel.countdownTime)
    }

    @Test
    fun theAdaptersBindTheirItemsAndReportClicks() {
        // Gson builds the TurnBean straight from JSON: two bottoms and two download rows, the
        // second with status 1 and 300 and 500 coins.
        val data = Gson().fromJson(
            """{"bottoms":[{"title":"试玩赚钱","rewardTitle":"热门","toOtherKey":"1"},{"title":"邀请好友","rewardTitle":"","toOtherKey":"2"}],
               "downloadBottoms":[{"title":"天气助手","status":0,"key":"k1","pkg":"p1","coin":300},{"title":"计步达人","status":1,"key":"k2","pkg":"p2","coin":500}]}""",
            TurnBean::class.java
        )
        val rows = data.downloadBottoms!!.toMutableList()
        val recycler = RecyclerView(activity)
        recycler.layoutManager = LinearLayoutManager(activity)
        val adapter = TurnDownloadAdapter(activity, rows)
        val clicks = mutableListOf<Int>()
        adapter.setItemClickListener(object : ItemClickListener2 {
            override fun onItemClick(view: View?, position: Int) {
                clicks.add(position)
            }
        })
        recycler.adapter = adapter
        // An exact 480x800 pass and a layout bind both rows, so getChildAt(1) is the second row.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        val second = recycler.getChildAt(1)
        // A row with status 1 shows the claim label. Its coin line is built from coin 500 as +500
        // followed by the coin word.
        assertEquals("领取奖励", second.findViewById<TextView>(R.id.tv_download_status).text)
        assertEquals("+500金币", second.findViewById<TextView>(R.id.tv_download_coin).text)
        second.performClick()
        // A click on the row view reaches the adapter's listener with the adapter position, 1.
        assertEquals(listOf(1), clicks)

        val grid = GridView(activity)
        grid.adapter = TurnBottomAdapter(activity, data.bottoms)
        // getView with a null convertView builds a new item view without laying out the grid.
        val first = grid.adapter.getView(0, null, grid)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tv_bottom_reward).visibility)
        // The first bottom, with a non-empty rewardTitle, shows its reward badge; the second, with
        // an empty one, hides it.
        assertEquals(View.GONE, grid.adapter.getView(1, null, grid).findViewById<View>(R.id.tv_bottom_reward).visibility)
        var tapped = ""
        grid.setOnItemClickListener { _, _, position, _ -> tapped = data.bottoms[position].toOtherKey }
        // performItemClick calls the grid's listener with position 0, which maps to the first
        // bottom's toOtherKey, 1.
        grid.performItemClick(first, 0, 0)
        assertEquals("1", tapped)
    }

    @Test
    fun aDrawsKeyGoesWithItsAdAndTheRewardRequestCreditsTheDraw() {
        val user = Backend.logIn(server).apply { mobile = "13800005678" }
        Backend.freshAds()
        AdSlotConfig.videoRateInVideoAndFull = 100
        presenter.getTurnTableMsg()
        Backend.await("the next draw") { recorder.draw != null }
        val key = recorder.draw!!.turntableKey!!
        // The coins are read from the server's draw, so the credit can be compared exactly.
        val coins = user.turnDraws.getValue(key).coin
        user.turnToday = 14
        // Together with the 15 videos a day seen in the first test, 14 done today means this
        // reward meets the day's need (14 + 1 = 15). Six days of run plus today make seven.
        user.turnDays = 6

        AdManager.instance.preload(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // The draw's key is passed as the last argument; the check below finds it in the body of
        // the single getCoin request.
        AdManager.instance.showAd(activity, "CHALLENGE_TURN", AdCallback(), 0, key)
        Backend.await("the draw's coins") { user.coin == coins }
        assertTrue(server.hits().single { it.startsWith("/api/getCoin ") }.contains("\"turntableKey\":\"$key\""))
        assertTrue(user.turnDraws.getValue(key).credited)
        // Crediting the draw uses one spin: the daily 20 drops to 19.
        assertEquals(19, user.turnSurplus)
        assertEquals(15, user.turnToday)
        // The server's win record uses the last four digits of the mobile set above, with the
        // coins drawn.
        assertTrue(server.store.turnWins.single().contains("尾号5678抽中${coins}金币"))

        // The day's need met, the run reaches seven days: the next day it holds, with new draws; a day missed ends it.
        Store.passTime(Duration.ofDays(1))
        recorder.turn = null
        presenter.getTurnTableMsg()
        Backend.await("the next day") { recorder.turn != null }
        // After one day the spins are back at 20 and the day's video count at 0. The completed
        // seven days allow moving to the card.
        assertEquals(20, recorder.turn!!.surplus)
        assertEquals(0, recorder.turn!!.progressBar!!.todayCompleteVedio)
        assertTrue(recorder.turn!!.progressBar!!.isCanToCard)
        Store.passTime(Duration.ofDays(2))
        recorder.turn = null
        presenter.getTurnTableMsg()
        Backend.await("a day later") { recorder.turn != null }
        // Two more days leave a whole day without videos, so the completed day count drops to 0.
        assertEquals(0, recorder.turn!!.progressBar!!.completeDay)
    }
}
