/*
 * Fetches live-update responses over HTTP and caches LiveUpdatesData as JSON in conversions.json
 * under the cache directory. Read, fetch, parse and write failures are caught and turned into null
 * or a no-op, so callers only see absent data. Most failures are logged, tracked as sk_exception
 * and reported. Public methods pair a raw I/O helper with jsonSerializer, and file access goes
 * through the single cacheFile.
 */
package pellevan.saykit.core

import java.io.File
import kotlin.time.Duration.Companion.seconds
import okhttp3.HttpUrl
import okio.buffer
import pellevan.shared.util.throwIfCancel

internal class LiveUpdatesRepository(
    private val dependencies: LiveUpdatesDeps,
) : LiveUpdatesDeps by dependencies {

    /**
     * A fixed path that both readFromFile and writeToFile use, so renaming it orphans existing
     * caches.
     */
    private val cacheFile = File(storageLocations.cacheDir, "conversions.json")

    fun readFromFile(): LiveUpdatesData? {
        val json = readFromFileStorage() ?: return null
        logger.debug("[LiveUpdates][Repository][readData] json=$json")
        return try {
            jsonSerializer.deserializeData(json)
        } catch (e: Throwable) {
            logError("[LiveUpdates][Repository][deserializeData]", e)
            null
        }
    }

    suspend fun loadResponse(request: LiveUpdateRequest): LiveUpdateResponse? {
        val url = urlBuilder.build(request)
        logger.debug("[LiveUpdates][Repository][loadResponse] url=$url")

        // A null here means the fetch failed and was already logged, so parsing is skipped.
        val json = loadFromNetwork(url) ?: return null
        logger.debug("[LiveUpdates][Repository][loadResponse] json=$json")

        return try {
            jsonSerializer.deserializeResponse(json)
        } catch (e: Throwable) {
            logError("[LiveUpdates][Repository][deserializeResponse]", e)
            null
        }
    }

    fun writeToFile(data: LiveUpdatesData) {
        val json = try {
            jsonSerializer.serializeData(data)
        } catch (e: Throwable) {
            logError("[LiveUpdates][Repository][serializeData]", e)
            null
        } ?: return

        logger.debug("[LiveUpdates][Repository][writeData] json=$json")
        writeToFileStorage(json)
    }

    private fun readFromFileStorage(): String? {
        return try {
            // A missing file is the normal empty case and returns null without logging an error.
            if (!fileStorage.exists(cacheFile)) {
                return null
            }
            fileStorage.source(cacheFile).buffer().use { source ->
                source.readString(charset = Charsets.UTF_8)
            }
        } catch (e: Throwable) {
            logError("[LiveUpdates][Repository][readFromFile]", e)
            null
        }
    }

    private suspend fun loadFromNetwork(url: HttpUrl): String? {
        return try {
            // The 5-second timeout bounds each request, and use closes the buffered source after
            // reading.
            httpClient.fetch(url = url, timeout = 5.seconds).buffer().use { source ->
                source.readString(charset = Charsets.UTF_8)
            }
        } catch (e: NetworkException) {
            logError("[LiveUpdates][Repository][loadFromNetwork]", e)
            null
        } catch (e: Throwable) {
            // throwIfCancel is called before logging; other unexpected errors are only logged, not
            // tracked or reported.
            e.throwIfCancel()
            logger.error("[LiveUpdates][Repository][loadFromNetwork]", e)
            null
        }
    }

    private fun writeToFileStorage(json: String) {
        try {
            fileStorage.write(cacheFile, json)
        } catch (e: Throwable) {
            logError("[LiveUpdates][Repository][writeToFile]", e)
        }
    }

    private fun logError(message: String, e: Throwable) {
        logger.error(message, e)

        analytics.trackEvent("sk_exception", extra = message, extra2 = e.message)
        errorReporter.report(e)
    }
}
