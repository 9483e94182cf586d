package pellevan.saypromo.cache

import okhttp3.HttpUrl.Companion.toHttpUrl
import pellevan.saypromo.AppComponent

internal class AdRequester(
    api: AppComponent
) : AdDataSource by api {

    /**
     * Arguments are positional and must follow the AdResult constructor order. Each required URL
     * goes through toHttpUrl, which throws IllegalArgumentException on a malformed string. A null
     * extra URL stays null instead of failing.
     */
    suspend fun fetchAd(request: AdRequest, adUnitId: String): AdResult =
        AdResult(
            apiTransport.resolve(
                request = request.adType(),
                campaignId = adUnitId,
            ),
            request.iconUrl().toHttpUrl(),
            request.fullscreenBackgroundUrl().toHttpUrl(),
            request.fullscreenPortraitUrl().toHttpUrl(),
            request.fullscreenLandscapeUrl().toHttpUrl(),
            request.endscreenBackgroundUrl().toHttpUrl(),
            request.endscreenIconUrl().toHttpUrl(),
            adCacheStore.resolveAsset(
                path = adUnitId,
                info = request.videoOrImage()
            ),
            request.extraUrl()?.toHttpUrl(),
            adSettings.fetchMarkup(
                gameLoopEvents = request.gameLoopEvents(),
                initialState = request.initialState(),
                persistentState = request.persistentState(),
                channels = request.channels()
            ),
            adScreenRenderer.render(request.screen()),
        )
}
