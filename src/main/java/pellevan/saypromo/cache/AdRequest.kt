package pellevan.saypromo.cache

import org.json.JSONException
import org.json.JSONObject
import pellevan.saypromo.SayPromoThrowable

/*
 * The ad server's answer to /ad/request, one JSON object:
 * {"type": "full" | "video" | "playable",
 *  "load", "impression", "click", "close", "hide", "event": tracking URLs,
 *  "store": {"url", "size"}?, "privacy": URL?, "urls": {"debug": Boolean}?,
 *  "action": {"type": "store" | "url" | "catalogue", "url", "storeLink", "itemId"}?,
 *  "endCard": {"title", "message", "image"?, "close", "timing", "delayMs"}?,
 *  "video": {"url", "size", "timing", "delayMs", "close", "banner", "tap", "tapDelay" (s), "maxMs", "progress", "muted", "overlay"?},
 *  "playable": {"url", "size", "timing", "delayMs", "close", "banner", "overlay"?}}
 * timing: "immediate" | "timed" | "delayed"; close: "default" | "alternate"; banner: "video" | "playable" | "web" |
 * "native" | "none"; tap: "video" | "playable"; overlay: {"title", "image"?} (get button) or
 * {"title", "button", "image"?, "rating"?} (store panel).
 */
internal class AdRequest(private val j: JSONObject) {
    /**
     * Without an action object all four action getters return null.
     */
    private val action = j.optJSONObject("action")

    /**
     * Only the stages the type names are read, so a "video" answer needs no "playable" object; an
     * unknown type throws JSONException.
     */
    fun adType(): RequestMeta = when (val type = j.getString("type")) {
        "full" -> FullRequest(video(), playable())
        "video" -> VideoOnlyRequest(video())
        "playable" -> PlayableOnlyRequest(playable())
        else -> throw JSONException("Unknown type $type")
    }
    private fun video() = VideoRequest(j.getJSONObject("video"))
    private fun playable() = PlayableRequest(j.getJSONObject("playable"))

    /**
     * The tracking URLs are required; getString throws JSONException when one is missing.
     */
    fun loadUrl(): String = j.getString("load")
    fun impressionUrl(): String = j.getString("impression")
    fun clickUrl(): String = j.getString("click")
    fun closeUrl(): String = j.getString("close")
    fun hideUrl(): String = j.getString("hide")
    fun eventUrl(): String = j.getString("event")
    /**
     * No store object gives null; a store object without url or a numeric size throws.
     */
    fun storePage() = j.optJSONObject("store")?.let { AssetInfo(it.getString("url"), it.getLong("size")) }
    fun privacyUrl() = j.str("privacy")
    fun actionType() = action?.str("type")
    fun actionUrl() = action?.str("url")
    fun storeLink() = action?.str("storeLink")
    fun itemId() = action?.str("itemId")
    fun screen(): JSONObject? = j.optJSONObject("endCard")
    fun urls(): JSONObject? = j.optJSONObject("urls")
}

/**
 * isNull is true for a missing key and for an explicit JSON null, so both read as null.
 */
internal fun JSONObject.str(key: String): String? = if (isNull(key)) null else getString(key)

internal class AssetInfo(val url: String, val size: Long)

internal sealed class RequestMeta
internal class FullRequest(val video: VideoRequest, val playable: PlayableRequest) : RequestMeta()
internal class VideoOnlyRequest(val video: VideoRequest) : RequestMeta()
internal class PlayableOnlyRequest(val playable: PlayableRequest) : RequestMeta()

internal open class PlayableRequest(protected val j: JSONObject) {
    fun timing(): String = j.getString("timing")
    /**
     * optLong gives 0 when delayMs is missing.
     */
    fun delayMs() = j.optLong("delayMs")
    fun close(): String = j.getString("close")
    fun url(): String = j.getString("url")
    fun banner(): String = j.getString("banner")
    fun size() = j.getLong("size")
    /**
     * The presence of "button" decides the kind: with it a store panel, without it a get button.
     */
    fun overlay(): ResponseData? = j.optJSONObject("overlay")?.let {
        if (it.has("button")) ActionResponse(it.getString("title"), it.getString("button"), it.str("image"), it.str("rating"))
        else UrlResponse(it.getString("title"), it.str("image"))
    }
}

internal class VideoRequest(j: JSONObject) : PlayableRequest(j) {
    /**
     * progress and muted read as false when missing.
     */
    fun flag() = j.optBoolean("progress")
    /**
     * Seconds, not milliseconds: 1.5 means one and a half seconds; 0.0 when missing.
     */
    fun tapDelaySeconds() = j.optDouble("tapDelay", 0.0)
    /**
     * 0 when missing.
     */
    fun maxMs() = j.optLong("maxMs")
    fun tap(): String = j.getString("tap")
    fun muted() = j.optBoolean("muted")
}

/** An overlay as the server describes it. */
internal sealed class ResponseData
internal class UrlResponse(private val type: String, private val url: String?) : ResponseData() {
    fun getType() = type
    fun getUrl() = url
}
internal class ActionResponse(
    private val type: String,
    private val payload: String,
    private val url: String?,
    private val extra: String?,
) : ResponseData() {
    fun getType() = type
    fun getPayload() = payload
    fun getUrl() = url
    fun getExtra() = extra
}

/** Reads the server's answer; text that is no JSON object is a Parse failure. */
internal object PromoParser {
    /**
     * Returns the one object; parsing keeps no state between calls.
     */
    fun create() = this

    /**
     * Only the JSONObject parse is wrapped; JSONExceptions thrown later by the AdRequest getters
     * are not turned into Parse here.
     */
    fun load(data: String) = try {
        AdRequest(JSONObject(data))
    } catch (e: JSONException) {
        throw SayPromoThrowable.Parse(e)
    }
}
