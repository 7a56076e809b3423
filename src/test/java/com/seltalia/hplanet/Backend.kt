package com.seltalia.hplanet

import android.os.Looper
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.seltalia.backend.BackendServer
import com.seltalia.backend.Store
import com.seltalia.base.metadata.MetaDataReader
import com.seltalia.hplanet.ad.AdManager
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
import java.time.Duration

/** Test helpers: the backend replacement on the app's SERVER_URL, waiting for replies, a logged-in user, fresh ads. */
object Backend {
    fun start(): BackendServer {
        val server = BackendServer.startFor(MetaDataReader.readMetaData(RuntimeEnvironment.getApplication(), "SERVER_URL"))
        server.reset()
        return server
    }

    /** A test's backend replacement: started fresh before the test and reset after it. */
    class Fresh : ExternalResource() {
        lateinit var server: BackendServer
            private set

        override fun before() {
            server = start()
        }

        override fun after() {
            start()
        }
    }

    /**
     * Runs the main looper until the condition holds (requests answer on other threads); with a step,
     * each round moves the looper's clock on by it, for work posted with a delay.
     */
    fun await(what: String, step: Duration? = null, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            if (step == null) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    /** A new user of the server with that mobile and nick name, logged in on the device. */
    fun logIn(server: BackendServer, mobile: String? = null, nickName: String? = null): Store.User {
        val user = server.store.newUser()
        user.mobile = mobile
        user.nickName = nickName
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
            manager.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        GMMediationAdSdk.failLoadsWithCode = 0
        GMMediationAdSdk.initialize(RuntimeEnvironment.getApplication(), "5275607")
        AdManager.wallVideo = false
        AdManager.wallFull = false
    }
}
