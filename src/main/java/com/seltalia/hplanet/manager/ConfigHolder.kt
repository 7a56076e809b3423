/*
 * Reads and writes typed settings in the private "app_config" preferences file through one eagerly
 * created instance. Each put uses apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.seltalia.hplanet.manager

import android.content.SharedPreferences
import com.seltalia.hplanet.WenshuApplication

/**
 * The app's config store: typed values kept in the application's shared preferences.
 */
class ConfigHolder private constructor() {
    /**
     * Fetched again on each access rather than held; mode 0 is MODE_PRIVATE.
     */
    private val prefs: SharedPreferences
        get() = WenshuApplication.getContext().getSharedPreferences("app_config", 0)

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getString(key: String, def: String?): String? = prefs.getString(key, def)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    companion object {
        private val instance = ConfigHolder()

        @JvmStatic
        fun getInstance(): ConfigHolder = instance
    }
}
