/*
 * Drives CpdHelper and CpdTaskLoader against a fresh fake backend from the Backend.Fresh rule. It
 * counts the SYD requests the server logs and records each task list the listener is handed.
 * Packages are marked installed through Robolectric's package manager shadow, so the loaders'
 * installed-app filter sees them. Each test waits with Backend.await until a result arrives, then
 * checks the request count and the packages, flags and coin values returned.
 */
package com.seltalia.hplanet.ad

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.ad.download.CpdHelper
import com.seltalia.hplanet.ad.download.CpdTaskLoader
import com.seltalia.hplanet.ad.download.TaskCallback
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.tz.sdk.coral.callback.h5.DownloadProcess
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules of the CPD task loaders: the SYD cap and finish count, filtering, the ZS fallback. */
@RunWith(RobolectricTestRunner::class)
class CpdLoadTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server
    /**
     * Each delivery is copied, so later changes to the loader's list do not alter what was
     * recorded; the tests expect exactly one delivery.
     */
    private val loads = mutableListOf<List<TzTaskBean>>()

    private val listener = object : CpdHelper.CpdListener {
        override fun onTasksLoaded(tasks: List<TzTaskBean>) {
            loads.add(tasks.toList())
        }

        override fun onDownloadProcess(downloadProcess: DownloadProcess?) {}
        override fun onLoadStart() {}
        override fun onLoadCancel() {}
        override fun onLoadEnd() {}
        override fun onLoadError(msg: String?) {}
    }

    /**
     * The package info and its applicationInfo carry the same name, so lookups by that name find
     * it like an installed app.
     */
    private fun installed(pkg: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
        PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })

    /**
     * Counts the server hits whose path starts with /api/getSydAds.
     */
    private fun sydRequests() = server.hits().count { it.startsWith("/api/getSydAds") }

    @Test
    fun sydRequestsAreCappedByTheTotalAndDuplicateOrInstalledAppsAreDropped() {
        installed("com.trial.reader")
        // With these arguments the test expects two SYD requests and two tasks, the first worth
        // 300 coins; the installed com.trial.reader is left out.
        CpdHelper().apply { setCpdListener(listener) }.startLoad(2, 0, 0, 300, 3)
        Backend.await("the tasks") { loads.isNotEmpty() }
        assertEquals(2, sydRequests())
        assertEquals(listOf("com.trial.puzzle", "com.trial.weather"), loads.single().map { it.downLoadPkgName })
        assertEquals(300, loads.single().first().coin)
    }

    @Test
    fun aCoralLoadCountsTowardTheTotalAndTheRestComesFromSyd() {
        // Here a Coral task comes first (isShCpd true) worth the 50 passed in, so only one SYD
        // request is made; four tasks come back in all.
        CpdHelper().apply { setCpdListener(listener) }.startLoad(2, 50, 1, 300, 1)
        Backend.await("the tasks") { loads.isNotEmpty() }
        assertEquals(1, sydRequests())
        assertEquals(listOf(true, false, false, false), loads.single().map { it.isShCpd })
        assertEquals(50, loads.single().first().coin)
    }

    @Test
    fun theLoaderFallsBackToTheFirstZsAppNotInstalledWhenSydFails() {
        // With SYD marked down, the loader falls back to ZS apps and skips the installed
        // com.trial.video; it is expected to return com.trial.music with task type 3 and the 88
        // coins given to its constructor.
        server.store.sydDown = true
        installed("com.trial.video")
        var found: TzTaskBean? = null
        CpdTaskLoader(88, object : TaskCallback {
            override fun onSuccess(task: TzTaskBean) {
                found = task
            }

            override fun onError() {}
        }).load()
        Backend.await("the ZS task") { found != null }
        assertEquals("com.trial.music", found!!.downLoadPkgName)
        assertEquals("3", found!!.taskType)
        assertEquals(88, found!!.coin)
    }
}
