package com.seltalia.hplanet

import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.seltalia.backend.BackendServer
import com.seltalia.backend.Store
import com.seltalia.base.metadata.MetaDataReader
import com.seltalia.hplanet.ad.AdManager
import com.seltalia.hplanet.ad.express.InPiggyExpress
import com.seltalia.hplanet.ad.fullvideo.FullVideoAdController
import com.seltalia.hplanet.ad.fullvideo.GromoreFullVideoManager
import com.seltalia.hplanet.ad.reward.GromoreRewardVideo
import com.seltalia.hplanet.ad.reward.GromoreRewardVideo2
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.UserBean
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager
import java.time.Duration

/** Test helpers: the backend replacement on the app's SERVER_URL, waiting for replies, a logged-in user, fresh ads. */
object Backend {
    fun start(): BackendServer {
        // The server listens at the manifest's SERVER_URL meta-data, where the app sends its
        // requests.
        val server = BackendServer.startFor(MetaDataReader.readMetaData(RuntimeEnvironment.getApplication(), "SERVER_URL"))
        server.reset()
        return server
    }

    /** A test's backend replacement: started fresh before the test and reset after it. */
    class Fresh : ExternalResource() {
        lateinit var server: BackendServer
            private set

        override fun before() {
            // Each test has its own data folder: FileProvider's roots, kept from an earlier test, are dropped.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            server = start()
        }

        override fun after() {
            // start() resets the server again, so the next test does not see this test's data.
            start()
        }
    }

    /**
     * Runs the main looper until the condition holds (requests answer on other threads); with a step,
     * each round moves the looper's clock on by it, for work posted with a delay.
     */
    fun await(what: String, step: Duration? = null, condition: () -> Boolean) {
        // Five seconds of real time, however far a step moves the looper's clock.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            if (step == null) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
            if (condition()) return
            // Gives the threads that answer requests time to post back to the looper.
            Thread.sleep(10)
        }
        // Checks once more so a condition met on the last round still passes; otherwise the test
        // fails with the message.
        assertTrue("timed out waiting for $what", condition())
    }

    /** A new user of the server with that mobile and nick name, logged in on the device. */
    fun logIn(server: BackendServer, mobile: String? = null, nickName: String? = null): Store.User {
        val user = server.store.newUser()
        user.mobile = mobile
        user.nickName = nickName
        // Saved on the device only after mobile and nick name are set, so the saved account
        // matches the server's user.
        save(user)
        return user
    }

    /** Saves the user as the device's logged-in account: its token, id, mobile and nick name. */
    fun save(user: Store.User) {
        UserManager.getInstance().saveUser(UserBean().apply {
            token = user.token
            consumer.pk_id = user.pk_id
            consumer.mobile = user.mobile
            consumer.nickName = user.nickName
        })
    }

    /** The ad managers are process-wide singletons: each test starts with fresh ones and an ad SDK that loads. */
    fun freshAds() {
        for (manager in listOf(GromoreRewardVideo::class.java, GromoreRewardVideo2::class.java,
                GromoreFullVideoManager::class.java, FullVideoAdController::class.java)) {
            // Each class needs a static field named instance, or this throws NoSuchFieldException.
            manager.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // The express ad is one instance too: a load a finished test left pending is forgotten.
        InPiggyExpress::class.java.getDeclaredField("loadState").apply { isAccessible = true }.setInt(InPiggyExpress.instance, 0)
        // Set before initialize, so the SDK starts with loads that do not fail.
        GMMediationAdSdk.failLoadsWithCode = 0
        GMMediationAdSdk.initialize(RuntimeEnvironment.getApplication(), "5275607")
        AdManager.wallVideo = false
        AdManager.wallFull = false
    }

    /** The usage stats hold the app's use for that many seconds (and so usage access is granted). */
    fun useApp(pkg: String, seconds: Long) {
        // The stat covers the last minute; seconds is the foreground time within it, stored in
        // milliseconds.
        val now = System.currentTimeMillis()
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).addUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 60_000).setLastTimeStamp(now)
                .setTotalTimeInForeground(seconds * 1000).build()
        )
    }

    /** What the system installer does: the package with a launcher activity, then the broadcast. */
    fun install(pkg: String, broadcast: Boolean) {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        // For getLaunchIntentForPackage, only an activity with a MAIN/LAUNCHER filter counts; the
        // MainActivity name is arbitrary.
        val launcher = ComponentName(pkg, "$pkg.MainActivity")
        packageManager.addActivityIfNotPresent(launcher)
        packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        // With broadcast false, only the package manager knows of the install; receivers hear
        // nothing.
        if (broadcast) {
            // Data is a package: URI, as the system's ACTION_PACKAGE_ADDED carries it.
            RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        }
    }
}
