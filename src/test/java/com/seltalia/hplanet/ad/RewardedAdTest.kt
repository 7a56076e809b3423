/*
 * Exercises the rewarded-ad flows on a real WebActivity against the fake backend. It covers
 * preloaded reward and full-screen videos via AdManager, the walls that switch or block ads,
 * NoPreAdManager's load-on-demand path with its loading dialog, and InPiggyExpress's express ad.
 * setUp logs in a user, resets the ads, forces ad type 0 and sets videoRateInVideoAndFull to 100.
 * Events are recorded in order, and tests wait on the user's coins or the server's request log.
 * The SDK fake's failLoadsWithCode is a process-wide switch, so tearDown puts it back to 0.
 */
package com.seltalia.hplanet.ad

import android.os.Looper
import android.widget.FrameLayout
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.seltalia.backend.Store
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.ad.express.ExpressAdCallback
import com.seltalia.hplanet.ad.express.InPiggyExpress
import com.seltalia.hplanet.manager.AdSlotConfig
import com.seltalia.hplanet.ui.activitys.WebActivity
import com.seltalia.tanzhi.AdCallback
import com.seltalia.umeng.UmengReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rewarded-ad job, through AdManager and NoPreAdManager as the screens call them. */
@RunWith(RobolectricTestRunner::class)
class RewardedAdTest {
    @get:Rule
    val backend = Backend.Fresh()
    private val server get() = backend.server
    private lateinit var user: Store.User
    private lateinit var activity: WebActivity
    /**
     * Filled by the callback in call order; tests compare whole lists, so an extra, missing or
     * reordered event fails.
     */
    private val events = mutableListOf<String>()

    /** Records what the ad tells the screen, as a screen's callback would act on it. */
    private val callback = object : AdCallback() {
        override fun onAdShow() {
            events.add("show")
        }

        override fun onAdFailed() {
            events.add("failed")
        }

        override fun onAdClosed() {
            events.add("closed")
        }

        override fun onAdReward() {
            events.add("reward")
        }
    }

    @Before
    fun setUp() {
        user = Backend.logIn(server)
        Backend.freshAds()
        // AdManager is shared across tests and one test leaves its ad type at 1, so type and rate
        // are fixed again before each test.
        AdManager.setAdType(0)
        AdSlotConfig.videoRateInVideoAndFull = 100
        // setup() takes the activity through create, start and resume, so it can host ad views and
        // dialogs.
        activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        GMMediationAdSdk.failLoadsWithCode = 0
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The space after the path matches the getCoin path itself and not longer paths that begin the
     * same way.
     */
    private fun rewardRequests() = server.hits().filter { it.startsWith("/api/getCoin ") }

    @Test
    fun aPreloadedRewardVideoShowsPaysTheRewardAndTheServerCreditsTheCoins() {
        AdManager.instance.preload(activity)
        idle()
        AdManager.instance.showAd(activity, "CHALLENGE_VEDIO", callback, 0, "")
        // The server credits 100 coins for CHALLENGE_VEDIO; by then the callback has seen show,
        // closed and reward in that order.
        Backend.await("the coins") { user.coin == 100 }
        assertEquals(listOf("show", "closed", "reward"), events)
        assertTrue(rewardRequests().single().contains("\"carrierType\":\"CHALLENGE_VEDIO\""))
        // The show report reaches the server after the reward, so it is awaited rather than
        // asserted.
        Backend.await("the show report's ecpm id") { server.store.adShows.isNotEmpty() }
    }

    @Test
    fun aPreloadedFullScreenVideoClosesWithTheRewardRequest() {
        // Type 1 readies a full-screen video; the 30 passed to showAd reaches the request as
        // waterCoin, while the server pays 50.
        AdManager.instance.preloadByType(activity, 1)
        idle()
        AdManager.instance.showAd(activity, "HOMEWATER", callback, 30, "")
        Backend.await("the reward request") { rewardRequests().isNotEmpty() }
        assertTrue(rewardRequests().single().contains("\"waterCoin\":30"))
        assertEquals(listOf("show", "closed", "reward"), events)
        // The server pays its own amount for the carrier type, whatever the request names.
        Backend.await("the coins") { user.coin == 50 }
    }

    @Test
    fun theWaterfallError40041SetsTheWallAndSwitchesToFullScreen() {
        // The failure code is set only around the preload call and cleared before idling, so the
        // expected switch comes from that one failed load. Afterwards wallVideo is set and
        // wallFull is not, the ad type is 1, and the next show still pays through full screen.
        GMMediationAdSdk.failLoadsWithCode = 40041
        AdManager.instance.preloadByType(activity, 0)
        GMMediationAdSdk.failLoadsWithCode = 0
        idle()
        assertTrue(AdManager.wallVideo)
        assertFalse(AdManager.wallFull)
        assertEquals(1, AdManager.instance.getAdType())
        AdManager.instance.showAd(activity, "CHALLENGE_VEDIO", callback, 0, "")
        Backend.await("the full-screen reward") { events.contains("reward") }
    }

    @Test
    fun withBothWallsSetNoAdIsShownOnlyAToast() {
        // With both walls set, NoPreAdManager gives only the toast checked below: no loading
        // dialog and no callback events.
        AdManager.wallVideo = true
        AdManager.wallFull = true
        NoPreAdManager.showAdWithLoading(activity, "CHALLENGE_VEDIO", 0, "", callback)
        idle()
        assertEquals("活动太火爆了，请稍候再试~~", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(events.isEmpty())
    }

    @Test
    fun theNoPreloadPathShowsAndHidesTheLoadingDialogAndDeliversTheReward() {
        NoPreAdManager.showAdWithLoading(activity, "CHALLENGE_VEDIO", 0, "", callback)
        // The loading dialog is already showing when the call returns, and it is hidden by the
        // time the reward arrives.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        Backend.await("the reward") { events.contains("reward") }
        assertFalse(loading.isShowing)
        assertEquals(listOf("show", "closed", "reward"), events)
        Backend.await("the coins") { user.coin == 100 }
    }

    @Test
    fun theExpressAdLoadsIntoItsContainerAndReportsItsCloseOnlyAfterThreeSecondsShown() {
        var container: FrameLayout? = null
        InPiggyExpress.instance.preload("PIGGY_VEDIO")
        idle()
        InPiggyExpress.instance.showAd(object : ExpressAdCallback {
            override fun loadSuccess(layout: FrameLayout?) {
                container = layout
            }

            override fun loadFail() {}

            override fun renderSuccess(layout: FrameLayout?): Boolean = false
        }, "PIGGY_VEDIO", "")
        // No idle happens between showAd and this check, so the preloaded ad's loadSuccess ran
        // within the call and put one view in the container.
        assertEquals(1, container!!.childCount)
        // Counts Umeng events for adType 1 and event 5; the trailing space keeps event=5 from
        // matching longer numbers such as 50.
        val closes = { UmengReporter.getEvents().count { it.startsWith("AD_EVENT adType=1 event=5 ") } }
        val before = closes()
        // A close right after showing is not reported; after sleeping 3100 ms, over three seconds,
        // the second close adds exactly one event.
        InPiggyExpress.instance.onAdClosed()
        assertEquals(before, closes())
        Thread.sleep(3100)
        InPiggyExpress.instance.onAdClosed()
        assertEquals(before + 1, closes())
        // The close report also reaches the server, as an ad show whose report has adType 1.
        Backend.await("the close report") { server.store.adShows.values.any { it.report.get("adType").asString == "1" } }
    }

    @Test
    fun aShowMadeWhileTheExpressAdLoadsHearsThatTheLoadFailed() {
        var failed = false
        // showAd is called with no idle after the failing preload, so the failure delivered on
        // idling must reach this later callback.
        GMMediationAdSdk.failLoadsWithCode = 20001
        InPiggyExpress.instance.preload("PIGGY_VEDIO")
        InPiggyExpress.instance.showAd(object : ExpressAdCallback {
            override fun loadSuccess(layout: FrameLayout?) {}

            override fun loadFail() {
                failed = true
            }

            override fun renderSuccess(layout: FrameLayout?): Boolean = false
        }, "PIGGY_VEDIO", "")
        idle()
        assertTrue(failed)
    }

    @Test
    fun theLoadingDialogIsTheShowingScreensAndGoesWhenItFinishes() {
        // Each screen holds its own loading dialog: showing one on the second screen hides the
        // first's, and hideLoading hides the second even after finish.
        activity.showLoading("")
        val first = ShadowDialog.getLatestDialog()
        val other = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        other.showLoading("")
        val second = ShadowDialog.getLatestDialog()
        assertNotSame(first, second)
        assertFalse(first.isShowing)
        other.finish()
        other.hideLoading()
        assertFalse(second.isShowing)
    }
}
