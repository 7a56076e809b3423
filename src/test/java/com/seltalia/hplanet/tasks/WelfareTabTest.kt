/*
 * Tests WelfarePresenter against a fresh backend, plus SignInAdapter on its own. A Recorder view
 * keeps the last list, week sign-in and piggy bank delivered. The main test starts all three loads
 * at once, awaits all three, then checks each one against the user state set on the server
 * beforehand. A second load of the list is awaited after clearing its field, and its first row
 * differs from the first load's. The no-user test shows that a refusal reaches only a toast. The
 * adapter test binds seven days in a grid and reads each day's views.
 */
package com.seltalia.hplanet.tasks

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.login.presenter.WelfarePresenter
import com.seltalia.hplanet.login.view.WelfareView
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.AutoListBean
import com.seltalia.hplanet.mvp.model.PiggyBankBean
import com.seltalia.hplanet.mvp.model.WeekSignMsgBean
import com.seltalia.hplanet.mytask.adapter.SignInAdapter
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
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** The welfare tab's parts before they join MainActivity: its presenter and the sign-in days. */
@RunWith(RobolectricTestRunner::class)
class WelfareTabTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    /**
     * Each callback overwrites its field, so a null field means that part has not arrived since it
     * was last cleared.
     */
    private class Recorder : WelfareView {
        var list: AutoListBean? = null
        var sign: WeekSignMsgBean? = null
        var piggy: PiggyBankBean? = null

        override fun onAutoListLoaded(bean: AutoListBean?) {
            list = bean
        }

        override fun onSignInLoaded(bean: WeekSignMsgBean?) {
            sign = bean
        }

        override fun onPiggyBankLoaded(pb: PiggyBankBean?) {
            piggy = pb
        }
    }

    private val recorder = Recorder()
    private val presenter = WelfarePresenter()

    @Before
    fun setUp() {
        presenter.attachView(recorder)
    }

    @After
    fun tearDown() {
        presenter.detachView()
    }

    @Test
    fun theTabLoadsItsListSignsInTodayAndShowsThePiggyBank() {
        val user = Backend.logIn(server)
        user.tasks.videoRewards = 5
        // The day is stored as today's ISO date, so the five video rewards count as today's when
        // the server builds the list.
        user.tasks.videoDay = LocalDate.now().toString()
        presenter.loadAutoList()
        presenter.loadWeekSign()
        presenter.loadPiggyBank()
        // The three loads run side by side and may finish in any order, so the await needs all
        // three fields.
        Backend.await("the tab's three parts") { recorder.list != null && recorder.sign != null && recorder.piggy != null }

        val list = recorder.list!!
        assertEquals("doHigh", list.autoList[0].toType)
        assertEquals(listOf("CHALLENGE_VEDIO", "CHALLENGE_TURN", "CPD_SH", "CPD_SYD", "NEWCONSUMER_ZS", "WITHDRAW"),
                list.autoList.map { it.carrierTypeEnum })
        assertEquals(30, list.autoList[4].otherParams.needSecondsZs)
        assertTrue(list.isShowCPDTip)

        val sign = recorder.sign!!
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so today's entry in the
        // zero-based list is at today - 1; a Wednesday is 3, at index 2.
        val today = LocalDate.now().dayOfWeek.value
        assertEquals(today, sign.todayDay)
        assertTrue(sign.list!![today - 1].isSign)
        // Loading the week signed today in, as the list shows: the entry is signed, and the button
        // reads one day signed with status 0.
        assertEquals(0, sign.buttonStatus)
        assertEquals("已签到1天", sign.buttonText)

        val piggy = recorder.piggy!!
        assertEquals(true, piggy.show)
        assertEquals(0L, piggy.loadingSeconds)
        assertEquals("vedio", piggy.type)

        // Cleared so the await waits for the second load. That load's first row turns from doHigh
        // to doTips, so the list depends on the loads before it.
        recorder.list = null
        presenter.loadAutoList()
        Backend.await("the list again") { recorder.list != null }
        assertEquals("doTips", recorder.list!!.autoList[0].toType)
    }

    @Test
    fun withNoUserTheServersMessageIsShownAndNothingReachesTheTab() {
        // With no user saved, the server refuses, the presenter shows its message as a toast, and
        // onSignInLoaded is never called.
        UserManager.getInstance().saveUser(null)
        presenter.loadWeekSign()
        Backend.await("the refusal shown") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertNull(recorder.sign)
    }

    @Test
    fun theSignInDaysShowWhichAreSignedAndToday() {
        val activity = Robolectric.buildActivity(MokuGuideActivity::class.java).setup().get()
        // Seven days with only the first two signed. The adapter gets 3 as its last argument, and
        // day 3 is the one drawn with its number on the red background.
        val days = (1..7).map { n ->
            WeekSignMsgBean.DayBean().apply {
                day = n
                title = "第${n}天"
                isSign = n <= 2
            }
        }
        val recycler = RecyclerView(activity)
        // One grid column per day puts all seven in a single row, so one layout pass binds every
        // day.
        recycler.layoutManager = GridLayoutManager(activity, days.size)
        recycler.adapter = SignInAdapter(activity, days, 3)
        // A spec of 0 is UNSPECIFIED with size 0. The 700x200 layout then gives every day a view
        // holder.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 700, 200)
        assertEquals(7, recycler.adapter!!.itemCount)
        val second = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        // Day 2 is signed, so its state shows the signed label, while its title keeps the text
        // built from its number.
        assertEquals("已签", second.findViewById<TextView>(R.id.tv_sign_state).text.toString())
        assertEquals("第2天", second.findViewById<TextView>(R.id.tv_sign_day).text.toString())
        val third = recycler.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("3", third.findViewById<TextView>(R.id.tv_sign_state).text.toString())
        assertEquals(activity.getColor(R.color.color_E72C2B),
                (third.findViewById<TextView>(R.id.tv_sign_state).background as android.graphics.drawable.ColorDrawable).color)
    }
}
