package com.seltalia.umeng

import android.app.Application
import android.content.Context
import android.util.Log

/**
 * The app's analytics wrapper. The analytics service cannot be had here, so events are kept in
 * memory and logged, together with the channel the app was started with.
 */
class UmengReporter {
    companion object {
        private const val TAG = "UmengReporter"
        /**
         * Shared by every caller and thread, so each access locks on the list itself.
         */
        private val events = mutableListOf<String>()
        var channel: String = ""
            private set
        /**
         * Only init sets this; preInit alone leaves it false.
         */
        var isInitialized = false
            private set

        fun preInit(application: Application, channel: String) {
            this.channel = channel
        }

        fun init(application: Application, channel: String) {
            preInit(application, channel)
            isInitialized = true
        }

        fun reportEvent(context: Context?, eventName: String) {
            synchronized(events) { events.add(eventName) }
            Log.i(TAG, "event $eventName ($channel)")
        }

        /**
         * A copy, so callers can read it while events are still being added.
         */
        fun getEvents(): List<String> = synchronized(events) { events.toList() }
    }
}
