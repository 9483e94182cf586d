/*
 * Wraps a single shared Gson instance with default settings, so every caller reads and writes JSON
 * the same way.
 */
package pellevan.saykit.core

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** The SDK's one JSON serializer (Gson). */
object JsonSerializer {
    val gson = Gson()

    fun toJson(obj: Any?, type: Type): String = gson.toJson(obj, type)
    fun toJson(obj: Any): String = gson.toJson(obj)
    fun toJsonTree(obj: Any?, type: Type): JsonElement = gson.toJsonTree(obj, type)
    fun <T> fromJson(json: String, type: Type): T = gson.fromJson(json, type)
    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
    /**
     * The anonymous TypeToken keeps generic arguments, such as the element type of List<String>,
     * which a plain Class argument would lose to erasure.
     */
    inline fun <reified T> fromJson(json: String): T = fromJson(json, object : TypeToken<T>() {}.type)

    fun serialize(obj: StorageData): String = toJson(obj)
    /**
     * The result is nullable because Gson returns null for an empty or null document.
     */
    fun deserialize(json: String): StorageData? = fromJson(json, StorageData::class.java)
}
