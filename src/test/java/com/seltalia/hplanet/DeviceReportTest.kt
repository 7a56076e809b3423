/*
 * Checks the device risk report end to end against the backend replacement, which the Fresh rule
 * resets around each test. Requests are answered on other threads, so each check pumps the main
 * looper through Backend.await, moving its clock 100 ms a round for delayed work. A non-risk
 * answer must start no screen and send no reportRisk. A risk answer must open HintActivity with
 * the server's text and then send reportRisk with the device uuid. SensorSampler and AppUsageUtils
 * are fed through shadows.
 */
package com.seltalia.hplanet

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.TextView
import com.google.gson.JsonParser
import com.seltalia.hplanet.login.presenter.AppReporter
import com.seltalia.hplanet.manager.SensorSampler
import com.seltalia.hplanet.ui.activitys.HintActivity
import com.seltalia.hplanet.utils.AppUsageUtils
import com.seltalia.hplanet.utils.DeviceIdHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceReportTest {
    private val app get() = RuntimeEnvironment.getApplication() as WenshuApplication
    @get:Rule
    val backend = Backend.Fresh()
    /**
     * A getter, because server is lateinit and set only in the rule's before(), which runs after
     * this instance is built. Reading it earlier would throw UninitializedPropertyAccessException.
     */
    private val server get() = backend.server

    /** Posted work runs with the clock moving on: the hint opens 200 ms after the reply. */
    private val step = Duration.ofMillis(100)

    /**
     * A hit is the path, a space, then the body. The trailing space keeps an endpoint from
     * matching a longer name that starts the same, and only the first such hit is returned.
     */
    private fun hit(endpoint: String) = server.hits().firstOrNull { it.startsWith("/api/$endpoint ") }

    @Test
    fun afterLoginTheDeviceReportReachesTheServerAndANonRiskAnswerOpensNothing() {
        Backend.logIn(server)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        AppReporter.getInstance().reportDeviceInfo("1,0,-1", "12,0,-12", 1)
        Backend.await("the risk check", step) { hit("checkRiskUser") != null }

        val body = JsonParser.parseString(hit("checkRiskUser")!!.substringAfter(" ")).asJsonObject
        assertEquals("1,0,-1", body["gyroscopeOne"].asString)
        assertEquals("12,0,-12", body["gyroscopeRandom"].asString)
        assertEquals(1, body["eventid"].asInt)
        assertEquals(DeviceIdHelper().getDeviceUuid().toString(), body["uuid"].asString)
        assertEquals("android", body["os"].asString)
        assertEquals("1.0.0", body["appversion"].asString)
        assertFalse(body["isSimulator"].asBoolean)
        // These values depend on the device, so only their presence is checked.
        for (key in listOf("mac", "androidid", "model", "shumeiId", "osversion", "applist", "ischarge",
                "isusbdebug", "iswifi", "isroot", "isvpn", "memory", "operator", "oaid", "isAccessibility",
                "appRunningPkgList")) {
            assertTrue(key, body.has(key))
        }

        // The reply arrives within a moment; half a second covers it and the hint's 200 ms delay.
        val settled = System.nanoTime() + 500_000_000L
        // A round takes about 10 ms of real time but moves the looper clock 100 ms. By half a
        // second the looper is far past the 200 ms delay, well inside await's 5 s limit.
        Backend.await("half a second", step) { System.nanoTime() > settled }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(hit("reportRisk"))
    }

    @Test
    fun aRiskAnswerOpensTheHintWithTheServersText() {
        Backend.logIn(server)
        // An emulator build fingerprint, set before the report gathers device data. Robolectric
        // resets ShadowBuild between tests, so the other tests keep the default.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A/1:userdebug/dev-keys")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        AppReporter.getInstance().reportDeviceInfo("", "", 4)
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in started on
        // the round it appears; a later call would give null.
        Backend.await("the hint", step) {
            started = shadowOf(activity).nextStartedActivity
            started != null
        }

        assertEquals(HintActivity::class.java.name, started!!.component!!.className)
        assertTrue(started!!.getBooleanExtra("HINT_FLAG", false))
        val hint = Robolectric.buildActivity(HintActivity::class.java, started).setup().get()
        assertEquals("检测到您正在使用模拟器，暂时无法使用本应用",
            hint.findViewById<TextView>(R.id.tv_hint).text.toString())
        // reportRisk may arrive after the hint opens, so it is awaited on its own.
        Backend.await("the risk report", step) { hit("reportRisk") != null }
        assertTrue(hit("reportRisk")!!.contains(DeviceIdHelper().getDeviceUuid().toString()))

        // Back closes every screen, as the button does: the app may not go on.
        @Suppress("DEPRECATION")
        hint.onBackPressed()
        assertTrue(activity.isFinishing && hint.isFinishing)
    }

    @Test
    fun sensorSamplerGivesTheFirstAndARandomSampleAfterItsCountAndStopsAndAfreshWhenRestarted() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)
        shadowOf(sensorManager).addSensor(gyroscope)
        val results = mutableListOf<Pair<String, String>>()
        // Set before start, so the run's single result is caught.
        SensorSampler.setCallback(object : SensorSampler.SensorCallback {
            override fun onSensorResult(firstSample: String, randomSample: String) {
                results.add(firstSample to randomSample)
            }
        })
        SensorSampler.start()
        assertTrue(shadowOf(sensorManager).hasListener(SensorSampler))

        // 1 rad/s about x and -1 rad/s about z, one event every 20 ms: the first event only sets
        // the clock, the next 30 are the samples.
        for (i in 1..40) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setTimestamp(i * 20_000_000L).setValues(floatArrayOf(1f, 0f, -1f)).build())
        }

        // Expected values for 1 to 29 intervals of 0.02 s: each angle is the integrated rate,
        // truncated to whole degrees. For example, 0.02 rad is 1.146°, giving "1,0,-1", and 29
        // intervals, 0.58 rad or 33.23°, give "33,0,-33".
        val samples = (1..29).map { "${Math.toDegrees(0.02 * it).toInt()},0,${Math.toDegrees(-0.02 * it).toInt()}" }
        assertEquals(1, results.size)
        assertEquals("1,0,-1", results[0].first)
        assertTrue(results[0].second, results[0].second in samples)
        // After its samples the sampler unregisters itself, so the remaining events reach no
        // listener.
        assertFalse(shadowOf(sensorManager).hasListener(SensorSampler))

        // Started again some hours of uptime later, it samples afresh.
        SensorSampler.start()
        for (i in 1..40) {
            // Timestamps begin at 10,000 s. A first sample of "1,0,-1" again shows that the gap
            // since the earlier run is not integrated.
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setTimestamp(10_000_000_000_000L + i * 20_000_000L).setValues(floatArrayOf(1f, 0f, -1f)).build())
        }
        assertEquals(2, results.size)
        assertEquals("1,0,-1", results[1].first)
    }

    @Test
    fun appUsageAnswersForInstalledAndMissingPackages() {
        for (pkg in listOf("com.example.trial", "com.example.idle")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
        }
        val usage = shadowOf(app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
        for (pkg in listOf("com.example.trial", "com.example.gone")) {
            // The stamps span all time, so any queried window overlaps these stats of 95,000 ms in
            // the foreground.
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setTotalTimeInForeground(95_000).build())
        }

        assertTrue(AppUsageUtils.isAppInstalled(app, "com.example.trial"))
        assertFalse(AppUsageUtils.isAppInstalled(app, "com.example.gone"))
        assertEquals(95, AppUsageUtils.getForegroundSeconds(app, "com.example.trial"))
        // -1 both for idle, installed with no stats, and for gone, with stats but not installed.
        assertEquals(-1, AppUsageUtils.getForegroundSeconds(app, "com.example.idle"))
        assertEquals(-1, AppUsageUtils.getForegroundSeconds(app, "com.example.gone"))
    }
}
