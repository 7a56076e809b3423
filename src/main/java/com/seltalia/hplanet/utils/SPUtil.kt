/*
 * One shared instance reads and writes the "sp_util" preferences file of the application context;
 * objects go through Gson to a JSON string and back. Writes use apply, so reads see them at once
 * while they reach disk later.
 */
package com.seltalia.hplanet.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.seltalia.hplanet.WenshuApplication

/**
 * The app's key-value store on SharedPreferences: strings, and objects kept as their JSON. A missing
 * string reads as "", a missing or unreadable object as null.
 */
class SPUtil private constructor() {
    /**
     * Looked up on each use rather than held.
     */
    private val preferences: SharedPreferences
        get() = WenshuApplication.getContext().getSharedPreferences("sp_util", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun <T> getObject(key: String, type: Class<T>): T? {
        val json = preferences.getString(key, null) ?: return null
        // Text that Gson cannot read as type gives null instead of throwing.
        return try {
            gson.fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }

    fun putObject(key: String, value: Any?) {
        // gson.toJson(null) is "null", which getObject reads back as null.
        putString(key, gson.toJson(value))
    }

    companion object {
        @Volatile
        private var instance: SPUtil? = null

        @JvmStatic
        fun getInstance(): SPUtil =
            instance ?: synchronized(this) {
                // Checked again under the lock so two threads racing here make one instance.
                instance ?: SPUtil().also { instance = it }
            }
    }
}
