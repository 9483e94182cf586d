package pellevan.saykit.core

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * Reads a config JSON object (a whole config or one v2 block of it) into a RemoteConfig: each
 * section present replaces the list or overrides the keys it holds; game_settings is kept raw.
 */
internal object ConfigJsonParser {
    private val gson = Gson()

    fun parseInto(cfg: RemoteConfig, json: String) {
        // Throws if the text is not JSON or its top level is not an object.
        val obj = JsonParser.parseString(json).asJsonObject
        // Object sections merge key by key, while the lists and game_settings are replaced whole.
        obj.getAsJsonObject("runtime")?.let { cfg.runtime = merge(cfg.runtime, it) }
        obj.getAsJsonObject("settings")?.let { cfg.settings = merge(cfg.settings, it) }
        obj.getAsJsonObject("ads_settings")?.let { cfg.ads_settings = merge(cfg.ads_settings, it) }
        // A JSON null here sets the list to null, not to an empty list.
        obj.get("ads_places")?.let { cfg.ads_places = gson.fromJson(it, object : TypeToken<List<AdsPlace>>() {}.type) }
        obj.get("ads_groups")?.let { cfg.ads_groups = gson.fromJson(it, object : TypeToken<List<AdsGroup>>() {}.type) }
        obj.get("game_messages")?.let { cfg.game_messages = gson.fromJson(it, object : TypeToken<List<GameMessage>>() {}.type) }
        obj.get("game_settings")?.let { cfg.gameSettingsJson = it.toString() }
    }

    private fun <T : Any> merge(current: T, update: JsonObject): T {
        val merged = gson.toJsonTree(current).asJsonObject
        // A null value keeps the current key, e.g. {"a":null} leaves a as it was.
        update.entrySet().forEach { (k, v) -> if (!v.isJsonNull) merged.add(k, v) }
        // Gson rebuilds the same class from the merged tree, so keys the class lacks are dropped.
        return gson.fromJson(merged, current.javaClass)
    }
}
