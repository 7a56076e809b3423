package com.seltalia.hplanet.join

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.backend.BackendServer
import com.seltalia.backend.Store
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.activitys.MainActivity
import com.seltalia.hplanet.ui.widgets.NewPeopleDialog
import lib.base.common.utils.click.ClickUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The join tests' start: a user the backend replacement knows, fresh ads, MainActivity as the manifest launches it. */
object Shell {
    fun launch(server: BackendServer): Pair<Store.User, MainActivity> = start(server).let { (user, shell) -> user to shell.get() }

    /** As launch, with the controller that moves MainActivity through its lifecycle. */
    fun start(server: BackendServer): Pair<Store.User, ActivityController<MainActivity>> {
        val user = Backend.logIn(server)
        Backend.freshAds()
        // Clears any tap left by an earlier test, so the shell's first clicks count.
        forgetLastTap()
        return user to Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Plays the try-play task of the open dialog as a user does: download, install, open the app,
     * use it 31 seconds and come back; returns the award screen it opens.
     */
    fun tryPlay(shell: ActivityController<MainActivity>, pkg: String): Intent {
        val main = shell.get()
        // The dialog is the one the task's click opened.
        val dialog = ShadowDialog.getLatestDialog() as NewPeopleDialog
        // The first press starts the download.
        dialog.findViewById<View>(R.id.tv_new_people_btn).performClick()
        install(main, pkg)
        // The button shows the play text with 30 only once the package is installed.
        Backend.await("the install") { text(dialog.window!!.decorView, R.id.tv_new_people_btn) == main.getString(R.string.new_people_play, 30) }
        dialog.findViewById<View>(R.id.tv_new_people_btn).performClick()
        // The second press must open the installed app itself.
        org.junit.Assert.assertEquals(pkg, shadowOf(main).nextStartedActivity.component!!.packageName)
        // 31 seconds of use is one more than the 30 the task asks for.
        Backend.useApp(pkg, 31)
        forgetLastTap()
        // Coming back resumes the shell, which checks the usage and opens the award.
        shell.pause().resume()
        return started(main, AwardActivity::class.java)
    }

    /** What the system does once the app opens its installer on a download: installs the package, with the broadcast. */
    fun install(main: Activity, pkg: String) {
        // The installer is recognised by the APK MIME type of the intent it is started with.
        Backend.await("the installer") { shadowOf(main).nextStartedActivity?.type == "application/vnd.android.package-archive" }
        Backend.install(pkg, true)
    }

    /** The last tap is process-wide: one made a moment ago (by an earlier test, say) is forgotten. */
    fun forgetLastTap() = ClickUtils::class.java.getDeclaredField("lastId").apply { isAccessible = true }.set(null, null)

    /** The view of the shell's tab fragment of that class (the tabs' layouts share view ids). */
    fun page(main: MainActivity, tab: Class<out Fragment>): View = main.supportFragmentManager.fragments.single { tab.isInstance(it) }.requireView()

    fun click(main: Activity, id: Int) = click(main.window.decorView, id)

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        // Work posted by the click runs before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The rows a list has bound, in order. */
    fun rows(list: RecyclerView): List<View> =
        (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }

    /** How many award claims (getCoin) of that carrier type reached the server. */
    fun claims(server: BackendServer, carrierType: String) =
        server.hits().count { it.startsWith("/api/getCoin ") && it.contains(carrierType) }

    /** Waits for the next activity the app starts and returns its intent, checking its screen. */
    fun started(activity: Activity, screen: Class<*>): Intent {
        var intent: Intent? = null
        Backend.await("${screen.simpleName} started") {
            // nextStartedActivity consumes the intent, so it is kept once it has been found.
            intent = intent ?: shadowOf(activity).nextStartedActivity
            intent != null
        }
        org.junit.Assert.assertEquals(screen.name, intent!!.component!!.className)
        return intent!!
    }
}
