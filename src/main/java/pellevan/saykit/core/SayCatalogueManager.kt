/*
 * Runs the catalogue through the delegated dependencies. At construction, catalogue bridge events
 * are routed to the tracker. init reads the remote config to decide on caching, tracks the raw
 * flag, builds the URL and runs the report job on the IO dispatcher. show registers the shown
 * callback before showing the placement on IO. trackOffer builds a URL for the offer source and
 * sends it through sendRequest on the default dispatcher.
 */
package pellevan.saykit.core

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.shared.platform.CatalogueManager
import pellevan.shared.util.throwIfCancel

internal class SayCatalogueManager(
    private val delegate: CatalogueDependencies
) : CatalogueDependencies by delegate {
    init {
        // Registered in the initializer so that events raised during any later init or show
        // already reach the tracker with their properties.
        catalogueBridge.setEventCallback(CatalogueManager.EventCallback { name, props -> tracker.trackEvent(name, extra = props) })
    }

    suspend fun init() {
        val disableCache = RemoteConfigManager.getConfig().runtime.disable_say_catalogue_cache
        // The flag is inverted: if it parses as true, useCache is false and the URL and report job
        // run without cache.
        val useCache = !BooleanParser.parse(disableCache)
        // The raw config value is tracked, not the parsed Boolean.
        tracker.trackEvent("sk_catalogue_cache", extra = disableCache)
        val url = urlBuilder.build(useCache)
        logger.log("[SayCatalogueManager][init] url=$url")
        withContext(dispatchers.io()) {
            SendReportEventJob(this@SayCatalogueManager, url, useCache).run()
        }
    }

    suspend fun show(placement: String, params: String, callback: SayKitSayCatalogShownCallback?) {
        logger.log("[SayCatalogueManager][show] placement=$placement, params=$params")
        // Set before the show call so it is in place when the catalogue reports being shown; with
        // a null callback the lambda does nothing.
        CatalogueManager.setShownCallback { source ->
            callback?.invoke(source)
        }
        withContext(dispatchers.io()) {
            catalogueBridge.show(placement, params)
        }
    }

    suspend fun trackOffer(source: String) {
        logger.log("[SayCatalogueManager][trackOffer] source=$source")
        val url = urlBuilder.build(source)
        withContext(dispatchers.default()) {
            sendRequest(url)
        }
    }

    suspend fun sendRequest(url: HttpUrl) {
        logger.log("[SayCatalogueManager][sendRequest] url=$url")
        // The response is closed at once, since only sending the request matters. Network failures
        // are logged, tracked and reported; other throwables are only logged, and nothing is
        // rethrown but a cancellation.
        try {
            // The call gets a 5-second duration; network errors take the first catch, and anything
            // else falls to the Throwable branch.
            httpClient.fetch(url, 5.seconds).close()
        } catch (e: NetworkException) {
            logger.log("[SayCatalogueManager][sendRequest]", e)
            val exception = "[SayCatalogueManager][sendRequest]"
            tracker.trackEvent("sk_exception", extra = exception, extra2 = e.message)
            errorReporter.report(e)
        } catch (t: Throwable) {
            t.throwIfCancel()
            logger.log("[SayCatalogueManager][sendRequest]", t)
        }
    }
}
