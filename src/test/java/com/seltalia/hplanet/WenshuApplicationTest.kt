/*
 * Checks the application object Robolectric builds from the manifest. The tests cover its static
 * context, its main-process check, the channel given to the Umeng reporter, and toasts. They also
 * cover the consent-gated start of the third-party SDKs, the saving of server ad slot ids, and the
 * exit broadcast sent through the app's broadcast manager. Each test reads process-wide
 * singletons, so a listener a test registers is removed again once it has been heard.
 */
package com.seltalia.hplanet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.manager.AdManager2
import com.seltalia.hplanet.manager.AdSlotConfig
import com.seltalia.hplanet.mvp.model.GroAdcodeBean
import com.seltalia.hplanet.manager.ConfigHolder
import com.seltalia.hplanet.manager.StartupManager
import com.seltalia.umeng.UmengReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WenshuApplicationTest {
    /**
     * A getter, not a stored value, so each access reads the application Robolectric built for the
     * current test; the cast fails if the manifest names another Application class.
     */
    private val app get() = RuntimeEnvironment.getApplication() as WenshuApplication

    @Test
    fun mainProcessSetupRunsWithTheManifestChannel() {
        assertSame(app, WenshuApplication.getContext())
        assertTrue(WenshuApplication.isMainProcess(app))
        // Nothing in the test sets the channel, so the application's own startup must already have
        // passed it to the reporter.
        assertEquals("official", UmengReporter.channel)
        ToastUtils.show("hello")
        // Idling runs whatever ToastUtils queued on the main looper before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thirdPartyStartsOnlyOnceTheConsentFlagHoldsFalse() {
        var configLoads = 0
        val callback = GMSettingConfigCallback { configLoads++ }
        GMMediationAdSdk.registerConfigCallback(callback)
        try {
            // Before the flag is stored as false, initThirdParty must not load the ad SDK config,
            // so the counter stays at 0.
            app.initThirdParty()
            assertEquals(0, configLoads)

            // Only after an explicit false under loan_permission_flag does the second call start
            // everything: one config load, the ad app id set, Umeng and StartupManager started.
            ConfigHolder.getInstance().putBoolean("loan_permission_flag", false)
            app.initThirdParty()
            assertEquals(1, configLoads)
            assertTrue(GMMediationAdSdk.configLoadSuccess())
            assertEquals("5275607", AdManager2.appId)
            assertTrue(UmengReporter.isInitialized)
            assertTrue(StartupManager.isStarted)
        } finally {
            // The callback is removed even when an assertion fails, so it is not left registered
            // with the SDK for later tests.
            GMMediationAdSdk.unregisterConfigCallback(callback)
        }
    }

    @Test
    fun aNewAdAppIdFromTheServerSwitchesToTheSlotIdsItSent() {
        // Only the main codes' video id is set; saving it with a new app id must make both getters
        // return what was saved.
        val codes = GroAdcodeBean()
        codes.gromoreAdcodes_main = GroAdcodeBean.MainCodes().apply { groVideo = "900000001" }
        AdSlotConfig.saveAdConfig("6000001", codes)
        assertEquals("6000001", AdSlotConfig.getTtAdAppId())
        assertEquals("900000001", AdSlotConfig.getVideoId())
    }

    @Test
    fun exitBroadcastReachesAPackageExitReceiver() {
        val received = mutableListOf<String?>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent.action)
            }
        }
        val filter = IntentFilter("package.exit").apply { addCategory(Intent.CATEGORY_DEFAULT) }
        // The receiver sits on the app's own broadcast manager, so the test passes only if
        // sendExitBroadcast goes through that manager with the action package.exit.
        WenshuApplication.getBroadcastManager().registerReceiver(receiver, filter)
        app.sendExitBroadcast()
        // Idling while the receiver is still registered delivers anything queued for the main
        // looper before it is removed.
        shadowOf(Looper.getMainLooper()).idle()
        WenshuApplication.getBroadcastManager().unregisterReceiver(receiver)
        // Exactly one entry is expected, so a duplicate send also fails.
        assertEquals(listOf<String?>("package.exit"), received)
    }
}
