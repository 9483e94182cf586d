/*
 * Collects the cache package's small helpers and factories. Most create functions either return
 * the object itself or wrap the AppComponent host in a new class, so the caller that keeps the
 * result decides what is shared. Several objects turn strings from an ad response into types:
 * close timing, close style, ad format, tap mode and click action. Each of these falls back to a
 * default for unknown input. PromoClock streams a download into a file while QuotaScope grows the
 * cache reservation as bytes arrive. PromoJson and PromoRepository turn a token payload into a
 * Base64 JSON string.
 */
package pellevan.saypromo.cache

import android.content.Context
import android.os.StatFs
import android.util.Base64
import android.util.DisplayMetrics
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okio.Buffer
import okio.Source
import okio.buffer
import okio.sink
import org.json.JSONObject
import pellevan.saypromo.AppComponent
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.orEmpty
import pellevan.shared.util.ServerInterceptor

/** The HTTP client of all the library's requests, sent where the server setting points. */
internal class PromoHttpClient private constructor() : HttpClientProvider {
    /**
     * ServerInterceptor is added as an application interceptor, so it sees each call once, before
     * any redirect or retry.
     */
    override val httpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(ServerInterceptor).build()

    companion object {
        // Each call builds a new client, so every HttpFetcher made here has its own OkHttp
        // connection pool and dispatcher.
        fun create() = HttpFetcher(PromoHttpClient())
    }
}

/** Main and background contexts of the library's coroutines. */
internal class CoroutineContexts(val main: CoroutineContext, val background: CoroutineContext) {
    /**
     * Returns the same context as main; both names reach one value.
     */
    fun ui() = main

    companion object {
        fun create(main: CoroutineContext, background: CoroutineContext) = CoroutineContexts(main, background)
    }
}

internal object AdConstants {
    val tapDelay = 500.milliseconds
    fun tickInterval() = 1.seconds
}

internal object TimeoutConfig {
    val loadTimeout = 30.seconds
}

internal object DownloadDelays {
    fun delayMillis() = 1000L
}

internal class ScreenSize(metrics: DisplayMetrics) {
    /**
     * Both values are copied once at construction, so later changes to the DisplayMetrics object
     * are not seen here.
     */
    val width = metrics.widthPixels
    val height = metrics.heightPixels
}

/** Free bytes on the file system that holds a path. */
internal object FileStore {
    /**
     * A new StatFs is made on each call, so the figure reflects the file system at that moment.
     */
    fun sizeOf(path: String) = StatFs(path).availableBytes
}

/** The debug switch the last ad response set: "urls": {"debug": true} turns the debug events on. */
internal class Cache {
    /**
     * Volatile, so a store made on one thread is seen by isDebugEnabled on another without
     * locking.
     */
    @Volatile
    private var debug = false

    fun store(urls: JSONObject?) {
        // Each store overwrites the last value. A null urls object or a missing "debug" key gives
        // false, so a response without the flag turns debug off.
        debug = urls?.optBoolean("debug") == true
    }

    fun isDebugEnabled() = debug
}

/** The cache's saved state: the flag of the once-only legacy cleanup. */
internal class PromoSession private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("SayPromo", Context.MODE_PRIVATE)

    /**
     * Reads 0 until something is written. The setter uses apply(), so the new value is visible to
     * the next get at once, while the disk write happens in the background.
     */
    var flag: Int
        get() = prefs.getInt("flag", 0)
        set(value) = prefs.edit().putInt("flag", value).apply()

    companion object {
        fun create(host: AppComponent) = PromoSession(host.context)
    }
}

/** The space a download holds: it grows when the files come out larger than announced. */
internal class QuotaScope(private val quota: CacheQuota, private val reserved: Ref.LongRef) {
    /**
     * Counts every byte reported to this scope over the whole download.
     */
    private var written = 0L

    suspend fun onWritten(bytes: Long) {
        written += bytes
        // Only the excess over the current reservation is asked for. Example: reserved 1000,
        // writes of 800 then 400 give written 1200, so grow is called with 200. The LongRef is
        // passed on, so the quota works on the same holder.
        if (written > reserved.element) quota.grow(reserved, written - reserved.element)
    }
}

/** Writes downloads into the cache. */
internal object PromoClock {
    fun create() = this

    /**
     * IOExceptions from opening or writing the file become IoFile, and those from reading become
     * IoServer, so callers can tell disk failures from network failures. Only the sink is closed
     * here, by use, even when an exception is thrown; the source stays with the caller.
     */
    suspend fun write(dest: File, source: Source, scope: QuotaScope) {
        val sink = try { dest.sink().buffer() } catch (e: IOException) { throw SayPromoThrowable.IoFile(e) }
        sink.use {
            val buffer = Buffer()
            while (true) {
                checkIsActive()
                // Reads at most 8192 bytes per pass. A result of -1 marks the end of the source
                // and ends the loop.
                val read = try { source.read(buffer, 8192) } catch (e: IOException) { throw SayPromoThrowable.IoServer(e) }
                if (read == -1L) break
                // The quota is updated before the bytes reach the file, so the reservation covers
                // them before they land on disk.
                scope.onWritten(read)
                try { sink.write(buffer, read) } catch (e: IOException) { throw SayPromoThrowable.IoFile(e) }
            }
        }
    }
}

/** Asks the server for an ad for a placement. */
internal class PromoConfig private constructor(private val host: AppComponent) {
    /**
     * Builds the request URL with the host's urlBuilder, then suspends while the host's
     * sourceLoader fetches the body as a string.
     */
    suspend fun fetchData(adUnitId: String) = host.sourceLoader.fetchString(host.urlBuilder.buildRequestUrl(adUnitId))

    companion object {
        fun create(host: AppComponent) = PromoConfig(host)
    }
}

/** Reads the close timing: "immediate", "timed" (countdown) or "delayed" after [delayMs] ms. */
internal object PromoLogger {
    fun create() = this

    /**
     * Only "timed" and "delayed" use delayMs; any other value, including an unknown one, gives
     * ImmediateShow. Example: ("delayed", 3000) gives DelayedShow(3 s).
     */
    fun readCloseTiming(timing: String, delayMs: Long) = when (timing) {
        "timed" -> TimedShow(delayMs.milliseconds)
        "delayed" -> DelayedShow(delayMs.milliseconds)
        else -> ImmediateShow
    }
}

/** Reads the close style and the end card. */
internal object PromoScreen {
    fun create() = this

    /**
     * Only the exact string "alternate" picks AlternateCloseStyle.
     */
    fun readCloseStyle(close: String) = if (close == "alternate") AlternateCloseStyle else DefaultCloseStyle

    /**
     * A null screen gives null. "close", "timing", "title" and "message" are required, and
     * getString throws JSONException when one is missing. "delayMs" defaults to 0, and an image
     * that is not a valid http or https URL becomes null.
     */
    fun render(screen: JSONObject?) = screen?.let {
        Splash(
            readCloseStyle(it.getString("close")),
            PromoLogger.readCloseTiming(it.getString("timing"), it.optLong("delayMs")),
            it.getString("title"),
            it.getString("message"),
            it.str("image")?.toHttpUrlOrNull(),
        )
    }
}

/** Reads the logo's place. */
internal object PromoWebViews {
    fun create(host: AppComponent) = this

    /**
     * Maps the banner string to an ad format; any unknown value gives EmptyFormat. The host
     * argument is not used.
     */
    fun download(banner: String) = when (banner) {
        "video" -> VideoFormat
        "playable" -> PlayableFormat
        "web" -> WebFormat
        "native" -> NativeFormat
        else -> EmptyFormat
    }
}

/** Reads what a video tap does. */
internal object PromoClicks {
    fun create(host: AppComponent) = this

    /**
     * Only "playable" gives PlayablePlayback; every other value gives VideoPlayback.
     */
    fun readTapMode(tap: String) = if (tap == "playable") PlayablePlayback else VideoPlayback
}

/** Reads the click action. */
internal object PromoSettings {
    fun create(host: AppComponent) = this

    /**
     * A null or unknown type gives no action. "store" reads url and storeLink, "url" reads url,
     * and "catalogue" reads itemId; the other arguments are ignored.
     */
    fun readAction(type: String?, url: String?, storeLink: String?, itemId: String?) =
        when (type) {
            "store" -> StoreAction(url.orEmpty, storeLink.orEmpty)
            "url" -> OpenUrlAction(url.orEmpty)
            "catalogue" -> CatalogueAction(itemId.orEmpty)
            else -> null
        }
}

internal class TokenPayload(
    val version: Int,
    val sdkVersion: Int,
    val width: Int,
    val height: Int,
    val bundle: String,
    val device: String,
    val build: String,
    val idfa: String?,
    val idfv: String?,
    val locale: String,
    val os: String,
    val time: String,
)

/** Writes a token payload as JSON. */
internal object PromoJson {
    fun create() = this

    /**
     * Some JSON keys differ from the property names: sdkVersion is written as "sdk_version" and
     * build as "os_build".
     */
    fun serialize(p: TokenPayload) = JSONObject()
        .put("version", p.version).put("sdk_version", p.sdkVersion).put("width", p.width).put("height", p.height)
        .put("bundle", p.bundle).put("device", p.device).put("os_build", p.build).put("idfa", p.idfa.orEmpty)
        .put("idfv", p.idfv.orEmpty).put("locale", p.locale).put("os", p.os).put("time", p.time)
        .toString()
}

/** Encodes a token for the wire. */
internal object PromoRepository {
    fun create(host: AppComponent) = this

    /**
     * NO_WRAP keeps the output on one line with no line breaks. Kotlin's toByteArray encodes the
     * JSON as UTF-8.
     */
    fun encode(json: String): String = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)
}

/**
 * These factory objects build a new instance on each create call.
 */
internal object PromoDeviceInfo {
    fun create(host: AppComponent) = DeviceInfo(host)
}

internal object PromoTracker {
    fun create(host: AppComponent) = RequestSender(host)
}

internal object PromoImpressions {
    fun create(host: AppComponent) = DownloadQueue(host)
}

internal object PromoStorage {
    fun create(host: AppComponent) = FileCache(host)
}

internal object PromoLoader {
    fun create(host: AppComponent) = AdDataLoader(host)
}

internal object PromoPreloader {
    fun create(host: AppComponent) = RequestProcessor(host)
}

internal object PromoDownloader {
    fun create(host: AppComponent) = Downloader(host)
}

// Made by factories that nothing calls yet.
internal object PromoIds { fun create() = this }
internal object PromoRandom { fun create() = this }
internal object PromoTimer { fun create() = this }
internal object PromoUrlBuilder { fun create() = this }
internal object PromoRewards { fun create(host: AppComponent) = this }
internal object WebAd { fun create(host: AppComponent) = this }

internal fun File.deleteMatching(predicate: (String) -> Boolean) {
    // listFiles returns null when the path is not a readable directory, and then nothing is
    // deleted. Matching uses the entry name only, and matched directories are removed with their
    // contents.
    listFiles()?.forEach { if (predicate(it.name)) it.deleteRecursively() }
}

/**
 * Each read of this property builds a new StartsWithPredicate.
 */
internal val String.startsWithPredicate get() = StartsWithPredicate(this)

/** Puts [value] where [macro] stands in the query values of [url]. */
internal fun HttpUrl.Builder.replaceMacro(url: HttpUrl, macro: String, value: String?) = apply {
    // Reads values from url, not from the builder, and replaces every occurrence of macro inside
    // each value. Example: a=x{M}y with macro "{M}" and value "5" becomes a=x5y. For a repeated
    // name, only the first value is used, and setQueryParameter leaves that one value.
    url.queryParameterNames.forEach { name ->
        url.queryParameter(name)?.takeIf { macro in it }?.let { setQueryParameter(name, it.replace(macro, value.orEmpty)) }
    }
}
