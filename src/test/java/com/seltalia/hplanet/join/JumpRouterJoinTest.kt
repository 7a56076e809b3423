/*
 * Launches MainActivity through Shell and calls JumpActivityUtils.jump once per carrier type in a
 * table. For each jump it checks which activity starts and the extras that intent carries. Every
 * started screen other than MainActivity is then built from that same intent and taken through its
 * lifecycle, to show it opens without finishing itself. A final unknown type must produce only the
 * error toast.
 */
package com.seltalia.hplanet.join

import android.app.Activity
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.join.Shell.started
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.activitys.IntviteFriendsActivity
import com.seltalia.hplanet.ui.activitys.MainActivity
import com.seltalia.hplanet.ui.activitys.MokuGuideActivity
import com.seltalia.hplanet.ui.activitys.TaskCpdActivity
import com.seltalia.hplanet.ui.activitys.WithdrawActivity
import com.seltalia.hplanet.utils.JumpActivityUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The jump router from MainActivity: each carrier type it handles starts its screen, which opens. */
@RunWith(RobolectricTestRunner::class)
class JumpRouterJoinTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    @Test
    fun eachCarrierTypeOpensItsScreen() {
        val (_, main) = Shell.launch(server)
        // Storage permissions are granted before the loop, so the screens built below run with
        // that access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // carrier type, url, coins → the screen started and the extras it is given.
        val table = listOf(
            Triple("CHALLENGE_TURN", "", 0) to (MainActivity::class.java to mapOf("type" to "FRAGMENT_TAG_FOUR")),
            Triple("HOMEVEDIO_DOUBLE", "", 0) to (MainActivity::class.java to mapOf("type" to "FRAGMENT_TAG_ONE")),
            Triple("TO_CPD", "", 0) to (TaskCpdActivity::class.java to mapOf()),
            Triple("SONCASHOUT_COMPLETE", "", 0) to (IntviteFriendsActivity::class.java to mapOf()),
            Triple("WITHDRAW", "unit_03", 0) to (WithdrawActivity::class.java to mapOf("WITHDRAW_UNIT_ID" to "unit_03")),
            Triple("HIGH_ACTIVITY", "", 300) to (AwardActivity::class.java to mapOf("main_carrier_type" to "TEMP_HIGH_ACTIVITY", "main_cur_coin" to 300)),
            Triple("APP_HIGH_ACTIVITY", "1", 300) to (AwardActivity::class.java to mapOf("main_carrier_type" to "HIGH_ACTIVITY", "main_cur_coin" to 300)),
            Triple("CHALLENGE_VEDIO", "", 100) to (AwardActivity::class.java to mapOf("main_carrier_type" to "CHALLENGE_VEDIO", "main_cur_coin" to 100)),
            Triple("TO_MOKU", "", 0) to (MokuGuideActivity::class.java to mapOf()),
        )
        // Each triple is the carrier type, url and coins passed to jump; each expected pair is the
        // screen class and the extras that must match by value.
        for ((args, expected) in table) {
            JumpActivityUtils.jump(args.first, main, args.second, args.third)
            // started waits for the next activity MainActivity starts and asserts its class,
            // failing the row if another screen opens.
            val intent = started(main, expected.first)
            for ((name, value) in expected.second) {
                // The message names the carrier type and extra, so a failure points at its row.
                // For example, HIGH_ACTIVITY with 300 coins must reach AwardActivity as
                // TEMP_HIGH_ACTIVITY with main_cur_coin 300, while APP_HIGH_ACTIVITY with url 1
                // maps to HIGH_ACTIVITY.
                assertEquals(args.first + " " + name, value, intent.extras!!.get(name))
            }
            // MainActivity rows are checked by their type extra alone, without building another
            // MainActivity.
            if (expected.first != MainActivity::class.java) {
                @Suppress("UNCHECKED_CAST")
                val screen = Robolectric.buildActivity(expected.first as Class<Activity>, intent).setup()
                assertEquals(args.first, false, screen.get().isFinishing)
                // Each screen is torn down before the next row, so no built activity stays live
                // across rows.
                screen.pause().stop().destroy()
            }
        }
        // Called with only a type and the activity, leaving url and coins at their defaults.
        JumpActivityUtils.jump("UNKNOWN", main)
        assertEquals("操作异常", ShadowToast.getTextOfLatestToast())
    }
}
