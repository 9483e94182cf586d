/*
 * Turns a request into downloadable ad content, then lists what must be downloaded for it. resolve
 * picks which parts to fetch from the request's shape, and fetchConfig and fetchAsset build each
 * part from values read through the delegated components. fetchItems then takes the same content
 * and pairs each present part's URL with its local file and expected size.
 */
package pellevan.saypromo.cache

import okhttp3.HttpUrl.Companion.toHttpUrl
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Fetches creative content. */
internal class Downloader(
    delegate: DownloaderComponent,
) : DownloaderComponent by delegate {

    /**
     * The requests are awaited in order, so a FullRequest fetches its video config before its
     * playable asset, and a failure in the first stops the second.
     */
    suspend fun resolve(request: RequestMeta, campaignId: String): Content = when (request) {
        is FullRequest -> PromoContent(
            video = fetchConfig(request.video, campaignId),
            playable = fetchAsset(request.playable, campaignId),
        )
        is VideoOnlyRequest -> VideoOnlyContent(fetchConfig(request.video, campaignId))
        is PlayableOnlyRequest -> PlayableOnlyContent(fetchAsset(request.playable, campaignId))
    }

    private suspend fun fetchConfig(request: VideoRequest, campaignId: String): VideoContent {
        val raw = request.flag()
        // Timing and close style are read the same way in fetchAsset, so both content kinds share
        // those rules.
        val start = logger.readCloseTiming(request.timing(), request.delayMs())
        val data = api.readCloseStyle(request.close())
        return VideoContent(
            raw = raw,
            start = start,
            data = data,
            timeout = request.tapDelaySeconds().toDuration(DurationUnit.SECONDS),
            file = storage.videoFile(campaignId),
            url = request.url().toHttpUrl(),
            source = cdn.download(request.banner()),
            maxMs = request.maxMs(),
            kind = http.readTapMode(request.tap()),
            info = ContentMeta(request.size(), request.muted()),
            media = policy.map(request.overlay()),
        )
    }

    private suspend fun fetchAsset(request: PlayableRequest, campaignId: String): PlayableContent {
        val start = logger.readCloseTiming(request.timing(), request.delayMs())
        val data = api.readCloseStyle(request.close())
        return PlayableContent(
            start = start,
            data = data,
            dest = storage.playableFile(campaignId),
            url = request.url().toHttpUrl(),
            source = cdn.download(request.banner()),
            size = request.size(),
            form = policy.map(request.overlay()),
        )
    }

    /** The downloads of an ad: its video, playable and store page, each with its announced size. */
    fun fetchItems(content: Content, media: AdMedia?): List<PriceItem> {
        // A part the content does not have becomes null here, so the list below can skip it.
        val (video, playable) = when (content) {
            is PromoContent -> content.video() to content.playable()
            is VideoOnlyContent -> content.video() to null
            is PlayableOnlyContent -> null to content.playable()
        }
        // listOfNotNull drops the absent parts, so a video-only ad with no media gives one item
        // and a full ad with media gives three.
        return listOfNotNull(
            video?.let { PriceItem(it.url, it.file, it.info.size) },
            playable?.let { PriceItem(it.url, it.dest, it.size) },
            media?.let { PriceItem(it.url, it.file(), it.expectedSize) },
        )
    }
}
