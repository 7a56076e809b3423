/*
 * Wraps package manager and usage statistics calls: checks whether a package is installed, reads
 * its label, reports its foreground time, checks usage access and opens an app or the usage access
 * settings. getForegroundSeconds needs the package installed and usage access granted, which
 * hasUsageAccess detects and openUsageAccessSettings lets the user grant.
 */
package com.seltalia.hplanet.utils

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import com.seltalia.hplanet.WenshuApplication

object AppUsageUtils {
    fun isAppInstalled(ctx: Context, pkg: String): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and the catch
            // turns that into false.
            ctx.packageManager.getPackageInfo(pkg, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    fun getAppName(pkgName: String): String {
        val packageManager: PackageManager = WenshuApplication.getContext().packageManager
        var applicationInfo: ApplicationInfo? = null
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (packageInfo != null) {
            applicationInfo = packageInfo.applicationInfo
        }
        // When the package cannot be found, the literal text "null" is returned rather than a null
        // reference.
        return if (applicationInfo != null) applicationInfo.loadLabel(packageManager).toString() else "null"
    }

    fun getForegroundSeconds(ctx: Context, pkg: String): Int {
        if (!TextUtils.isEmpty(pkg) && isAppInstalled(ctx, pkg)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val manager =
                    ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val now = System.currentTimeMillis()
                // Looks only at the last five minutes (now minus 300,000 ms), with the system
                // choosing the interval.
                val list =
                    manager.queryUsageStats(
                        UsageStatsManager.INTERVAL_BEST, now - 5 * 60 * 1000,
                        now
                    )
                if (list != null && list.size > 0) {
                    // Takes the first matching entry and converts milliseconds to whole seconds by
                    // integer division, e.g. 95,999 ms gives 95; -1 covers an empty or missing
                    // package, an old SDK or no entry.
                    for (i in 0 until list.size) if (pkg == list[i].packageName) return list[i].totalTimeInForeground.toInt() / 1000
                }
            }
        }
        return -1
    }

    /**
     * 判断有无使用统计权限
     */
    fun hasUsageAccess(): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val endTime = System.currentTimeMillis()
            val usageStatsManager: UsageStatsManager =
                WenshuApplication.getContext().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            var stats: List<UsageStats>? = null
            stats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST,
                0, endTime
            )
            // A non-empty result from epoch to now is taken as proof of access; without access the
            // query returns nothing.
            return !(stats == null || stats.isEmpty())
        }
        return false
    }

    fun launchApp(ctx: Context, pkg: String) {
        val intent = ctx.packageManager.getLaunchIntentForPackage(pkg)
        if (intent != null) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ctx.startActivity(intent)
        }
    }

    /**
     *
     * 跳转授权界面
     *
     */
    fun openUsageAccessSettings(ctx: Context) {
        ctx.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }
}
