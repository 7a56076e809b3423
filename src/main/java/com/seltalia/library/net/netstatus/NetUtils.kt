package com.seltalia.library.net.netstatus

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    /** Whether the device has a connected network; false without a context. */
    @Suppress("DEPRECATION")
    fun isNetConnected(context: Context?): Boolean {
        // A missing context or service gives false instead of throwing.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // No active network counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
