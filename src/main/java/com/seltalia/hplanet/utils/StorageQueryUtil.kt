package com.seltalia.hplanet.utils

import android.content.Context
import android.os.StatFs

object StorageQueryUtil {

    /**
     * Total size of the partition holding the app's files, rounded up to whole GB, e.g. "64GB".
     */
    fun getTotalSize(context: Context): String {
        val stat = StatFs(context.filesDir.path)
        // A partial gigabyte counts as a whole one, so the result is never below the true size.
        val gb = Math.ceil(stat.totalBytes.toDouble() / (1024 * 1024 * 1024)).toInt()
        return "${gb}GB"
    }
}
