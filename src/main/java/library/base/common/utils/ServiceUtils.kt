package library.base.common.utils

import android.app.ActivityManager
import android.content.Context

object ServiceUtils {
    /** Whether a service of this class name is running in the app. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, className: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // From Android 8, getRunningServices reports only this app's own services, so other apps'
        // names never match.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }
}
