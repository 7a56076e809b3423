package base.android.app.common.json

import com.google.gson.Gson

/**
 * The app's JSON helper (Gson): objects to JSON text and back.
 */
object JsonUtils {
    /**
     * One Gson instance serves every call; Gson is thread-safe, so sharing it needs no locking.
     */
    private val gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
