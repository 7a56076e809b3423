/*
 * Watches the system's package-added broadcasts between start and stop and passes each package
 * name to the listener. The receiver field is the only state, so start and stop may each be
 * repeated safely.
 */
package com.seltalia.hplanet.common.watch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Watches for app installs between start() and stop(): each package the system reports added
 * reaches the listener's installSuc with its package name.
 */
class DownloadHelper(private val context: Context, private val listener: InstallListener) {

    interface InstallListener {
        fun installSuc(packageName: String?)
    }

    private var receiver: BroadcastReceiver? = null

    fun start() {
        if (receiver != null) return
        val watcher = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The intent's data is a package URI whose scheme-specific part is the package
                // name.
                listener.installSuc(intent.data?.schemeSpecificPart)
            }
        }
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        filter.addDataScheme("package")
        // The flag overload exists only from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(watcher, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(watcher, filter)
        }
        receiver = watcher
    }

    fun stop() {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }
}
