/*
 * Tests IntviteFriendsActivity against a fresh backend. A local logIn helper creates a user plus
 * invited friends on the server, each holding given coins. Each test opens the screen with
 * setup(), then waits for text loaded from the server or for a toast. Claims are checked both on
 * the user's balance and in the screen's own labels. The logged-out and logged-in invite taps
 * cover the two outcomes of the invite button: the login screen, or a share dialog titled with the
 * masked mobile.
 */
package com.seltalia.hplanet.ui

import android.widget.TextView
import com.seltalia.backend.Store
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.activitys.IntviteFriendsActivity
import com.seltalia.hplanet.ui.activitys.WxLoginActivity
import com.seltalia.hplanet.ui.widgets.BonusDialog
import com.seltalia.hplanet.ui.widgets.ShareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InviteTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    /** A user on the server, logged in on the device, with friends invited who hold these coins. */
    private fun logIn(mobile: String, nickName: String?, vararg friendCoins: Int): Store.User {
        val user = Backend.logIn(server, mobile, nickName)
        for (coin in friendCoins) {
            // Each friend is a new server user whose inviterId is this user's pk_id. Friends
            // holding 300 and 200 give two valid invites and 500 coins to claim.
            server.store.newUser().apply { inviterId = user.pk_id; this.coin = coin; this.nickName = "好友" }
        }
        return user
    }

    /**
     * setup() runs create, start and resume, so the screen's load from the server starts as soon
     * as it opens.
     */
    private fun open(): ActivityController<IntviteFriendsActivity> =
        Robolectric.buildActivity(IntviteFriendsActivity::class.java).setup()

    private fun text(controller: ActivityController<IntviteFriendsActivity>, id: Int) =
        controller.get().findViewById<TextView>(id).text.toString()

    @Test
    fun openLoggedInShowsCountsAndContribution() {
        logIn("13812345678", "小明", 300, 200)
        val screen = open()
        // The two friends' coins add up: 300 + 200 = 500. Opening with these coins also shows a
        // BonusDialog.
        Backend.await("invite data") { text(screen, R.id.tv_coin_money) == "500" }
        assertEquals("有效邀请人数：2", text(screen, R.id.tv_invited_info))
        assertEquals("立即领取", text(screen, R.id.tv_receive))
        assertEquals("每次消耗3名有效好友", text(screen, R.id.tv_need1))
        assertTrue(ShadowDialog.getLatestDialog() is BonusDialog)
    }

    @Test
    fun claimCreditsTheCoinsOnceADay() {
        val user = logIn("13812345678", "小明", 300, 200)
        val screen = open()
        Backend.await("invite data") { text(screen, R.id.tv_coin_money) == "500" }
        screen.get().findViewById<TextView>(R.id.tv_receive).performClick()
        Backend.await("coins credited") { user.coin == 500 }
        // The screen shows the claim without being left: claimed, with the coins claimed.
        Backend.await("claimed") { text(screen, R.id.tv_receive) == "已领取" && text(screen, R.id.tv_coin_money) == "500" }
        // A second tap the same day is refused with the server's message, and the balance stays
        // 500.
        screen.get().findViewById<TextView>(R.id.tv_receive).performClick()
        Backend.await("already claimed toast") { ShadowToast.getTextOfLatestToast() == "今日您已领取奖励哦~" }
        assertEquals(500, user.coin)
    }

    @Test
    fun claimWithNoCoinsShowsItsToast() {
        // With no friends there are no valid invites and no coins, so the claim ends in its
        // no-coins toast.
        logIn("13812345678", "小明")
        val screen = open()
        Backend.await("invite data") { text(screen, R.id.tv_invited_info) == "有效邀请人数：0" }
        screen.get().findViewById<TextView>(R.id.tv_receive).performClick()
        Backend.await("no coins toast") { ShadowToast.getTextOfLatestToast() == "您还没有金币可领取哦~" }
    }

    @Test
    fun inviteWhileLoggedOutOpensTheLoginScreen() {
        // Nothing is logged in here, so the tap starts WxLoginActivity, read back as the screen's
        // next started intent.
        val screen = open()
        screen.get().findViewById<TextView>(R.id.btn_invite).performClick()
        val started = shadowOf(screen.get()).nextStartedActivity
        assertEquals(WxLoginActivity::class.java.name, started.component?.className)
    }

    @Test
    fun inviteLoggedInSharesWithTheMaskedMobile() {
        // With a null nickname the share title falls back to the mobile, masked to its first three
        // and last four digits: 13812345678 becomes 138****5678.
        logIn("13812345678", null)
        val screen = open()
        screen.get().findViewById<TextView>(R.id.btn_invite).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ShareDialog && dialog.isShowing)
        assertEquals("Hi,我是138****5678", dialog.findViewById<TextView>(R.id.tv_share_title).text.toString())
    }
}
