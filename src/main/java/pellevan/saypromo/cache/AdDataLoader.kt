/*
 * Loads one ad: it ensures the advertising ID is loaded, fetches and parses the ad unit's data,
 * caches the parsed URLs, then builds the AdResult.
 */
package pellevan.saypromo.cache

import java.io.IOException
import pellevan.saypromo.AppComponent
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.trimOrNullIfBlank

internal class AdDataLoader(
    services: AppComponent
) : ServicesProvider by services {

    @Throws(IOException::class)
    suspend fun loadAdData(request: AdDataRequest, adUnitId: String): AdResult {
        advertisingIdManager.getOrLoad()

        // If the data is null or blank after trimming, NoFill is thrown, so the parser never gets
        // empty input.
        val data = configApi.fetchData(adUnitId = adUnitId)
            .trimOrNullIfBlank()
            ?: throw SayPromoThrowable.NoFill("Data does not filled")

        val adRequest = responseParser.load(data = data)

        cache.store(urls = adRequest.urls())

        return adRequester.fetchAd(adRequest, request.adUnitId())
    }
}
