package pellevan.saypromo.cache

import okhttp3.HttpUrl.Companion.toHttpUrl
import pellevan.saypromo.AppComponent

internal class AdRequester(
    api: AppComponent
) : AdDataSource by api {

    /**
     * Arguments are positional and must follow the AdResult constructor order. Each required URL
     * goes through toHttpUrl, which throws IllegalArgumentException on a malformed string. A null
     * privacy URL stays null instead of failing.
     */
    suspend fun fetchAd(request: AdRequest, adUnitId: String): AdResult =
        AdResult(
            downloader.resolve(
                request = request.adType(),
                campaignId = adUnitId,
            ),
            request.loadUrl().toHttpUrl(),
            request.impressionUrl().toHttpUrl(),
            request.clickUrl().toHttpUrl(),
            request.closeUrl().toHttpUrl(),
            request.hideUrl().toHttpUrl(),
            request.eventUrl().toHttpUrl(),
            assetResolver.resolveAsset(
                path = adUnitId,
                info = request.storePage()
            ),
            request.privacyUrl()?.toHttpUrl(),
            actionReader.readAction(
                type = request.actionType(),
                url = request.actionUrl(),
                storeLink = request.storeLink(),
                itemId = request.itemId()
            ),
            adScreenRenderer.render(request.screen()),
        )
}
