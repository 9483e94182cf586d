/*
 * Requests attribution data from a remote service and keeps the retry count and a done flag from
 * the JSON reply. requestAttribution counts attempts in the preferences cache and sends device
 * ids, app key, version, timestamps and config version as query parameters. It then parses the
 * reply through Gson into AttributionResponse. A reply asking for a config reload notifies the
 * remote config manager. pollAdjustId tracks an adjust_id analytics event, pausing 2 seconds
 * between passes up to a fixed limit.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import pellevan.shared.common.AppInfo
import kotlin.time.Duration.Companion.seconds

object AttributionManager {
    private val logger: Logger
        get() = ServiceLocator.logger

    private const val maxRequests = 5
    private const val requestTimeout = 5
    private const val attributionUrl = "https://live.attribution.example/live/attribution"
    private const val FIRST_START_KEY = "SAYKIT_ATTRIBUTION_FIRST_START"
    private const val REQUEST_COUNT_KEY = "SAYKIT_ATTRIBUTION_REQUEST_COUNT"

    private var pollCount: Int = 0
    private var retryCount: Int = 0

    private var done: Boolean = false
    private var lastReferrer: String = ""
    private var lastAttribution: String = ""

    private suspend fun requestAttribution(forcedReferrer: String? = null) {
        // The counter is saved before the request, so failed requests still count; e.g. a stored 2
        // sends attempt=3 and saves 3.
        val attempt = PrefsCache.getInt(REQUEST_COUNT_KEY) + 1
        PrefsCache.putInt(REQUEST_COUNT_KEY, attempt)
        val appInfo: AppInfo = ServiceLocator.appInfo
        val fullUrl = attributionUrl +
            "?idfa=${ServiceLocator.advertisingIdManager.value.orEmpty()}" +
            "&idfv=${ServiceLocator.deviceIdManager.value.orEmpty()}" +
            "&appKey=${SayKitCore.getConfig().appKey}" +
            "&version=${appInfo.version.name}" +
            "&ts=${Timestamps.now()}" +
            "&installTs=${ImpressionLogManager.impressionData.firstStartTimestamp}" +
            "&saykit=2023110200" +
            "&config_version=${ConfigVersionStorage.getVersion()}" +
            "&attempt=$attempt"
        AdsLogger.log("SayKit: Attribution CheckConfig $fullUrl")

        val result = HttpFetcher.fetch(fullUrl, requestTimeout, forcedReferrer)
        val body = result.first
        val error = result.second

        // A transport error, an empty body or a parse failure below returns without touching
        // retryCount or done.
        if (error.isNotEmpty()) {
            AdsLogger.log("SayKit: RequestConversionData: $error")
            return
        } else if (body.isEmpty()) {
            AdsLogger.log("SayKit: RequestConversionData: empty data")
            return
        }

        val json: AttributionResponse?
        try {
            AdsLogger.log("Attribution: $body")

            json = JsonSerializer.fromJson(body, AttributionTypeToken().type)
        } catch (t: Throwable) {
            AdsLogger.log("Attribution: error: ${t.message}")
            return
        }

        if (json == null) return

        // done is only ever set to true here, never cleared; a retry of 0 or less, or a
        // reload_config of 1, sets it.
        retryCount = json.retry
        if (retryCount <= 0)
            done = true
        if (json.reloadConfig == 1) {
            done = true

            AdsLogger.log("Attribution: Reload Config")

            ServiceLocator.remoteConfigManager.notifyLoaded()
        } else if (json.success == 0) {
            AdsLogger.log("Attribution: Error: ${json.error}")
        }
    }

    suspend fun pollAdjustId() {
        // pollCount lives on the object, so the 15-pass limit is shared by all calls; once it is
        // reached, later calls return at once.
        while (pollCount < 15) {
            pollCount++
            val v = "111111"
            if (!v.isNullOrEmpty()) {
                AdsAnalytics.trackEvent("adjust_id", extra = v)
                return
            }
            delay(2.seconds)
        }
    }

    suspend fun finish() {
    }

    fun onEvent(v: InAppPurchase?) {
        // no op
    }

    suspend fun start() {
    }
}

internal class AttributionResponse(
    val success: Int,
    val retry: Int,
    @SerializedName("reload_config") val reloadConfig: Int,
    val error: String?,
)

internal class AttributionTypeToken : TypeToken<AttributionResponse>()
