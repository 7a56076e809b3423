package com.seltalia.hplanet.join

import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.join.Shell.click
import com.seltalia.hplanet.join.Shell.text
import com.seltalia.hplanet.ui.fragment.MyFragment
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The my tab reached through MainActivity's fifth tab. */
@RunWith(RobolectricTestRunner::class)
class MyTabJoinTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server

    @Test
    fun theFifthTabShowsTheUsersCoins() {
        val (user, main) = Shell.launch(server)
        user.coin = 12345
        click(main, R.id.tab_rl_five)
        Backend.await("the coins") { text(Shell.page(main, MyFragment::class.java), R.id.item_title_gold_count) == "12,345" }
        assertTrue(main.findViewById<android.view.View>(R.id.tab_iv_five).isSelected)
    }
}
