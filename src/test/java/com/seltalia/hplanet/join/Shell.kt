package com.seltalia.hplanet.join

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.seltalia.backend.BackendServer
import com.seltalia.backend.Store
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.ui.activitys.MainActivity
import lib.base.common.utils.click.ClickUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The join tests' start: a user the backend replacement knows, fresh ads, MainActivity as the manifest launches it. */
object Shell {
    fun launch(server: BackendServer): Pair<Store.User, MainActivity> = start(server).let { (user, shell) -> user to shell.get() }

    /** As launch, with the controller that moves MainActivity through its lifecycle. */
    fun start(server: BackendServer): Pair<Store.User, ActivityController<MainActivity>> {
        val user = Backend.logIn(server)
        Backend.freshAds()
        forgetLastTap()
        return user to Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** The last tap is process-wide: one made a moment ago (by an earlier test, say) is forgotten. */
    fun forgetLastTap() = ClickUtils::class.java.getDeclaredField("lastId").apply { isAccessible = true }.set(null, null)

    /** The view of the shell's tab fragment of that class (the tabs' layouts share view ids). */
    fun page(main: MainActivity, tab: Class<out Fragment>): View = main.supportFragmentManager.fragments.single { tab.isInstance(it) }.requireView()

    fun click(main: Activity, id: Int) = click(main.window.decorView, id)

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Waits for the next activity the app starts and returns its intent, checking its screen. */
    fun started(activity: Activity, screen: Class<*>): Intent {
        var intent: Intent? = null
        Backend.await("${screen.simpleName} started") {
            intent = intent ?: shadowOf(activity).nextStartedActivity
            intent != null
        }
        org.junit.Assert.assertEquals(screen.name, intent!!.component!!.className)
        return intent!!
    }
}
