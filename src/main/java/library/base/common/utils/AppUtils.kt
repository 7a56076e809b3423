package library.base.common.utils

import android.content.Context

object AppUtils {
    /** The installed app's versionName, or "" when the package manager does not know it. */
    @JvmStatic
    fun getVersionName(context: Context): String = try {
        // NameNotFoundException and a null versionName both give an empty string.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
