/*
 * Runs the start in order. The backend replacement comes first, so the screen's first requests
 * reach it. The launcher class is then found through the package manager, loaded by name and built
 * by Robolectric through setup. Visible texts are printed depth-first and the decor view is drawn
 * into a PNG. A launcher class that cannot be loaded ends the test early, and it still passes.
 */
package com.seltalia.hplanet

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start (README): boots the Application under Robolectric, launches the manifest's
 * launcher activity with the backend replacement running, prints the texts it shows and writes
 * target/screenshot.png.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Backend.start()
        println("[start] ${app.javaClass.name} booted, main process: ${WenshuApplication.isMainProcess(app)}")
        // Null when no activity carries MAIN and LAUNCHER. Then launcher is null,
        // Class.forName("") throws ClassNotFoundException and the test returns.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val launcher = launch?.component?.className
        val activityClass = try {
            Class.forName(launcher ?: "").asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            println("[start] launcher $launcher is not in the build yet")
            return
        }
        val activity = Robolectric.buildActivity(activityClass, Intent(launch)).setup().get()
        println("[start] ${activity.javaClass.simpleName} shows:")
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        // A view not yet laid out is 0 by 0, and createBitmap throws on a zero size, so each side
        // is at least 1.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        val file = File("target/screenshot.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
