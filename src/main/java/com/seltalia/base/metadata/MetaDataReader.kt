/*
 * Reads one string value from this application's manifest meta-data, and returns an empty string
 * for an empty key, absent meta-data or a package name that cannot be resolved.
 */
package com.seltalia.base.metadata

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

object MetaDataReader {

    fun readMetaData(ctx: Context, key: String): String {
        if (TextUtils.isEmpty(key))
            return ""

        try {
            // GET_META_DATA is needed here; without it metaData is left null and the method falls
            // through to the empty result.
            val appInfo = ctx.packageManager?.getApplicationInfo(
                ctx.packageName,
                PackageManager.GET_META_DATA
            )
            if (appInfo?.metaData != null) {
                return appInfo.metaData.getString(key)!!
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }
}
