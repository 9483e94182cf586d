/*
 * Defines the messages and wire formats of the live-update exchange. Each LiveUpdateAction carries
 * a RequestKind whose kind() string names the request sent. The helper functions wrap actions in
 * CacheWriteAction and feed the config and remote flows into LiveUpdateManager through
 * FlowCollector adapters. LiveUpdateResponse and LiveUpdatesData are read and written with Gson.
 * DurationValue turns a kotlin Duration into a plain number of seconds, and absent fields fall
 * back to defaults through their accessors.
 */
package pellevan.saykit.core

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

/** The ad timing the server asks for; count is kept for the state's shape. */
data class PlayingTimeState(val minPlayingTime: Duration, val showTimeout: Duration, val count: Int)

/**
 * These are the events that RemoteFlowCollectorHelper hands to LiveUpdateManager.onEvent.
 */
sealed interface LiveUpdateEvent
data class InterstitialSkipParams(val minPlayingTime: Duration, val showTimeout: Duration) : LiveUpdateEvent
data class TimerEvent(val time: Duration) : LiveUpdateEvent

/** What makes the SDK ask the live-update server, and the kind of request it sends. */
sealed class LiveUpdateAction(internal val request: RequestKind)
/**
 * Kinds sent: ImpressionAction sends ad_impression, PurchaseAction sends in_app_purchase,
 * InterstitialLoadedAction sends interstitial_loaded with its network and CPM, and TickAction
 * sends timer.
 */
class ImpressionAction : LiveUpdateAction(OtherRequest("ad_impression"))
class PurchaseAction : LiveUpdateAction(OtherRequest("in_app_purchase"))
class InterstitialLoadedAction(network: String, cpm: Double) : LiveUpdateAction(AdRequest(network, cpm))
class TickAction : LiveUpdateAction(ReloadRequest)
/**
 * These aliases add no separate type, so any LiveUpdateAction is accepted wherever either one is
 * expected.
 */
internal typealias CacheWriteOp = LiveUpdateAction
internal typealias CacheClearOp = LiveUpdateAction

/**
 * Impression, purchase and interstitial-loaded actions all take the same CacheWriteAction path
 * with the given manager.
 */
internal suspend fun runAdImpression(manager: LiveUpdateManager, action: ImpressionAction) = CacheWriteAction(manager, action).execute()
internal suspend fun runInAppPurchase(manager: LiveUpdateManager, action: PurchaseAction) = CacheWriteAction(manager, action).execute()
internal suspend fun runInterstitialLoaded(manager: LiveUpdateManager, action: InterstitialLoadedAction) = CacheWriteAction(manager, action).execute()
internal suspend fun kotlinx.coroutines.CoroutineScope.collectConfig(manager: LiveUpdateManager) = ConfigFlowCollector(manager)(this)
internal suspend fun kotlinx.coroutines.CoroutineScope.collectRemote(manager: LiveUpdateManager) = RemoteFlowCollector(manager)(this)

internal class ConfigFlowCollectorHelper(private val manager: LiveUpdateManager) : FlowCollector<Any> {
    // Each emitted value triggers exactly one onTick, and the value itself is ignored.
    override suspend fun emit(value: Any) = LiveUpdateManager.onTick(manager)
}

internal class RemoteFlowCollectorHelper(private val manager: LiveUpdateManager) : FlowCollector<Any> {
    /**
     * Emitted values must be LiveUpdateEvent instances; anything else fails the cast with a
     * ClassCastException.
     */
    override suspend fun emit(value: Any) = LiveUpdateManager.onEvent(manager, value as LiveUpdateEvent)
}

internal sealed class RequestKind(private val kind: String) {
    fun kind() = kind
}
/**
 * The only kind with no action class here; it sends "init".
 */
internal object SimpleRequest : RequestKind("init")
internal object ReloadRequest : RequestKind("timer")
internal class AdRequest(private val network: String, private val cpm: Double) : RequestKind("interstitial_loaded") {
    fun network() = network
    fun cpm() = cpm
}
internal class OtherRequest(kind: String) : RequestKind(kind)

internal data class AdConfig(val network: String, val cpm: Double)
internal data class RequestPrice(val network: String, val cpm: Double)
internal data class LiveUpdateRequest(val kind: String, val price: RequestPrice?)

/** A duration, in JSON a number of seconds. */
@JsonAdapter(DurationValue.Adapter::class)
internal class DurationValue(private val duration: Duration) {
    fun duration() = duration

    class Adapter : TypeAdapter<DurationValue>() {
        override fun write(out: JsonWriter, value: DurationValue) {
            // Writes seconds as a double, so a duration of 1500 ms is written as 1.5.
            out.value(value.duration.toDouble(DurationUnit.SECONDS))
        }

        override fun read(reader: JsonReader) = DurationValue(reader.nextDouble().seconds)
    }
}

/**
 * The live-update answer: {"ad_timing": {"interstitial_min_playing_time": s, "interstitial_timeout": s},
 * "commands": [{"hash", "kind", "string", "float", "int"}], "config": {"enabled", "timer": s}}; each part optional.
 */
internal class LiveUpdateResponse(
    @SerializedName("ad_timing") private val adTiming: AdTiming?,
    private val commands: List<LiveUpdates.Command>?,
    private val config: Config?,
) {
    fun adTiming() = adTiming
    /**
     * A missing commands array reads as an empty list, so callers can iterate without a null
     * check.
     */
    fun hashes() = commands.orEmpty()
    fun config() = config

    class AdTiming(
        @SerializedName("interstitial_min_playing_time") private val minPlayingTime: DurationValue?,
        @SerializedName("interstitial_timeout") private val timeout: DurationValue?,
    ) {
        /**
         * A missing timing value reads as zero seconds rather than null.
         */
        fun interstitialMinPlayingTime() = minPlayingTime ?: DurationValue(Duration.ZERO)
        fun interstitialTimeout() = timeout ?: DurationValue(Duration.ZERO)
    }

    class Config(private val enabled: Boolean?, private val timer: DurationValue?) {
        /**
         * enabled defaults to true when absent, so a config without the key does not switch live
         * updates off.
         */
        fun enabled() = enabled ?: true
        fun timer() = timer ?: DurationValue(Duration.ZERO)
    }
}

/** What conversions.json keeps between runs: the timer and the hashes of commands already carried out. */
internal class LiveUpdatesData(private val config: Config, private val hashes: List<String>) {
    fun config() = config
    fun hashes() = hashes

    class Config(private val timer: DurationValue) {
        fun timer() = timer
    }
}

/**
 * Every Command parameter has a default, so Kotlin generates a no-argument constructor, and Gson
 * keeps these defaults for any key missing from the JSON.
 */
object LiveUpdates {
    /** A command of the server, carried out once per hash. */
    class Command(
        val hash: String = "",
        val kind: String = "",
        @SerializedName("string") val stringValue: String = "",
        @SerializedName("float") val floatValue: Float = 0f,
        @SerializedName("int") val intValue: Int = 0,
    ) {
        fun hash() = hash
    }
}

/**
 * serializeData writes the field names as keys, so the saved data looks like
 * {"config":{"timer":30.0},"hashes":["a1"]}, and deserializeData reads that same shape back.
 */
internal fun JsonSerializer.deserializeData(json: String): LiveUpdatesData = fromJson(json, LiveUpdatesData::class.java)
internal fun JsonSerializer.deserializeResponse(json: String): LiveUpdateResponse = fromJson(json, LiveUpdateResponse::class.java)
internal fun JsonSerializer.serializeData(data: LiveUpdatesData): String = toJson(data)
