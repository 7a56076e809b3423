/*
 * Samples the gyroscope from the current activity and integrates angular velocity into cumulative
 * x, y and z angles. Each reading is recorded as an "x,y,z" string of whole degrees. After
 * maxSamples readings it passes the first string and one randomly picked string to the callback,
 * then unregisters. All state lives in this singleton, so start resets it and a second start
 * replaces a running batch. The callback persists across batches and must be set before a batch
 * completes.
 */
package com.seltalia.hplanet.manager

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.seltalia.hplanet.utils.ActivityHolder
import com.seltalia.hplanet.utils.LogUtils
import java.util.Random

object SensorSampler : SensorEventListener {

    private var sensorManager: SensorManager? = null
    private const val NS2S = 1.0f / 1_000_000_000.0f
    private val angles = FloatArray(3)
    private var lastTimestamp = 0L
    private val samples = mutableListOf<String>()
    private var maxSamples = 30
    private var callback: SensorCallback? = null
    private var firstValue = ""
    private var sampleCount = 0

    fun start(): SensorSampler? {
        // Returns null when there is no current activity, leaving any running batch registered.
        val activity = ActivityHolder.getCurrentActivity() ?: return null
        if (sensorManager != null) {
            stop()
        }
        // A new batch integrates from its own first event, not from the last batch's.
        lastTimestamp = 0L
        angles.fill(0f)
        sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager?.let {
            val sensor = it.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
            it.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
        return this
    }

    fun setCallback(callback: SensorCallback?) {
        this.callback = callback
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
        sensorManager = null
        firstValue = ""
        sampleCount = 0
        samples.clear()
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_GYROSCOPE) {
            // Events that arrive after the batch is full but before unregistering are ignored.
            if (sampleCount >= maxSamples) {
                return
            }

            // The first event after start only records its timestamp, so a batch of 30 samples
            // needs 31 events.
            if (lastTimestamp != 0L) {
                // Integrate angular velocity over the elapsed time
                val dT = (event.timestamp - lastTimestamp) * NS2S
                angles[0] += (event.values[0] * dT)
                angles[1] += (event.values[1] * dT)
                angles[2] += (event.values[2] * dT)

                // toInt truncates toward zero, so 0.03 rad, about 1.72 degrees, is recorded as 1.
                val xDegrees = Math.toDegrees(angles[0].toDouble()).toInt()
                val yDegrees = Math.toDegrees(angles[1].toDouble()).toInt()
                val zDegrees = Math.toDegrees(angles[2].toDouble()).toInt()
                val desc = "$xDegrees,$yDegrees,$zDegrees"
                LogUtils.d("MySensorManager  desc", desc)
                if (sampleCount == 0) {
                    firstValue = desc
                }
                sampleCount++
                samples.add(desc)
                if (sampleCount >= maxSamples) {
                    try {
                        // With maxSamples at 30, nextInt(maxSamples - 1) yields an index from 0 to
                        // 28. It requires maxSamples above 1. Any exception here skips the
                        // callback, but stop still runs.
                        val random = Random().nextInt(maxSamples - 1)
                        LogUtils.d(
                            "MySensorManager",
                            "sersorValue=$firstValue  random=$random   sensorList.get(random)=${samples[random]}"
                        )
                        callback?.onSensorResult(firstValue, samples[random])
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    stop()
                }
            }
            // This is updated even after stop; start clears it before the next batch.
            lastTimestamp = event.timestamp
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    interface SensorCallback {
        fun onSensorResult(firstSample: String, randomSample: String)
    }
}
