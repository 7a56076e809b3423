package com.seltalia.hplanet.utils

import com.seltalia.hplanet.WenshuApplication
import com.seltalia.hplanet.mvp.model.StationDrainageBean
import com.seltalia.hplanet.utils.thread.AsyncTaskRunner
import com.seltalia.hplanet.utils.thread.ThreadTask

/**
 * Which download tasks' apps are already on the device: their keys, looked up off the main thread
 * and answered on it. No list, or no app of it installed, answers onError.
 */
object DownloadUtils {
    fun checkDownloads(list: List<StationDrainageBean>?, callback: DataCallback) {
        if (list.isNullOrEmpty()) {
            callback.onError()
            return
        }
        // The result starts empty, so when nothing matches the callback gets onError.
        AsyncTaskRunner.execute(object : ThreadTask<List<String>>(emptyList()) {
            override fun doInIOThread() {
                val context = WenshuApplication.getContext()
                // Entries without a package name are skipped. The answer holds keys, not packages,
                // in list order.
                t = list.filter { it.pkg.isNotEmpty() && AppUsageUtils.isAppInstalled(context, it.pkg) }
                    .map { it.key }
            }

            override fun doInUIThread() {
                if (t.isEmpty()) {
                    callback.onError()
                } else {
                    callback.onSuccess(t)
                }
            }
        })
    }
}
