package pellevan.bridge.unity

import android.os.Bundle
import com.google.gson.JsonParser
import pellevan.saykit.SayKitConfig
import pellevan.saykit.core.JsonSerializer

/** Turns the engine's JSON strings into SDK values. */
internal object BridgeJsonUtils {
    /** Config JSON keyed by [SayKitConfig]'s field names; absent keys keep their defaults. */
    val configParser = ConfigParser()

    class ConfigParser {
        // Null or blank input skips parsing and yields a config with every default.
        fun parse(json: String?): SayKitConfig =
            json?.takeIf { it.isNotBlank() }?.let { JsonSerializer.fromJson(it, SayKitConfig::class.java) } ?: SayKitConfig()
    }

    /** A flat JSON object; numbers become Double (Long when whole), booleans Boolean, anything else its text. */
    fun parseParams(json: String): Bundle {
        val bundle = Bundle()
        // Gson throws here on malformed text or a non-object root; nothing is caught, unlike
        // parseStackTrace.
        for ((key, value) in JsonParser.parseString(json).asJsonObject.entrySet()) {
            val p = value.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
            when {
                // Arrays and nested objects are stored as their JSON text; a JSON null stores a
                // null string under the key.
                p == null -> bundle.putString(key, if (value.isJsonNull) null else value.toString())
                p.isBoolean -> bundle.putBoolean(key, p.asBoolean)
                // Numbers pass through Double first, so 3 and 3.0 both become 3L, 2.5 stays
                // Double, and integers past 2^53 lose precision.
                p.isNumber -> p.asDouble.let { if (it % 1 == 0.0) bundle.putLong(key, it.toLong()) else bundle.putDouble(key, it) }
                else -> bundle.putString(key, p.asString)
            }
        }
        return bundle
    }

    /** A JSON array of frames {className|class, methodName|method, fileName|file, lineNumber|line}; unreadable input gives no frames. */
    fun parseStackTrace(json: String?): Array<StackTraceElement> = runCatching {
        // Any malformed frame, or null input, empties the whole result, not just that frame.
        JsonParser.parseString(json).asJsonArray.map {
            val o = it.asJsonObject
            // The long key wins; the short one is used only when it is absent, and a JSON null
            // counts as absent.
            fun s(a: String, b: String) = (o.get(a) ?: o.get(b))?.takeUnless { v -> v.isJsonNull }?.asString
            // A missing class or method becomes empty text; a missing or non-numeric line becomes
            // -1.
            StackTraceElement(s("className", "class").orEmpty(), s("methodName", "method").orEmpty(),
                s("fileName", "file"), s("lineNumber", "line")?.toIntOrNull() ?: -1)
        }.toTypedArray()
    }.getOrDefault(emptyArray())
}
