package pellevan.saykit.core

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/** The addresses of the live-update server and the catalogue, with the app and device they are asked for. */
internal class UrlBuilder {
    fun build(request: LiveUpdateRequest): HttpUrl = base(LIVE_UPDATES_URL).addQueryParameter("kind", request.kind).apply {
        // network and cpm are added only when the request carries a price.
        request.price?.let { addQueryParameter("network", it.network).addQueryParameter("cpm", it.cpm.toString()) }
    }.build()

    /** The catalogue page; cache=1 lets the page be kept between shows. */
    fun build(useCache: Boolean): HttpUrl = base(CATALOGUE_URL + SayKitCore.getConfig().appKey)
        .addQueryParameter("lng", SayKitCore.getLanguage().code)
        .addQueryParameter("cache", if (useCache) "1" else "0").build()

    /** The offer report of the catalogue. */
    fun build(source: String): HttpUrl = base(OFFER_URL).addQueryParameter("source", source).build()

    /**
     * Every url starts with appKey, version, idfa and idfv, so the catalogue url has appKey in
     * both path and query. An unknown id is sent as an empty value, not left out.
     */
    private fun base(url: String) = url.toHttpUrl().newBuilder()
        .addQueryParameter("appKey", SayKitCore.getConfig().appKey)
        .addQueryParameter("version", ServiceLocator.appInfo.version.name)
        .addQueryParameter("idfa", ServiceLocator.advertisingIdManager.value.orEmpty())
        .addQueryParameter("idfv", ServiceLocator.deviceIdManager.value.orEmpty())
        .addQueryParameter("saykit", "2023110200")

    private companion object {
        const val LIVE_UPDATES_URL = "https://live.remote-config.example/live/updates"
        const val CATALOGUE_URL = "https://app.remote-config.example/catalogue/"
        const val OFFER_URL = "https://live.remote-config.example/live/catalogue/offer"
    }
}
