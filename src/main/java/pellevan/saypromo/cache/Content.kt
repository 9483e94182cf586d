package pellevan.saypromo.cache

import java.io.File
import kotlin.time.Duration
import okhttp3.HttpUrl

/** What an ad shows: a video then a playable, or one of them alone. */
internal sealed class Content

internal class PromoContent(private val video: VideoContent, private val playable: PlayableContent) : Content() {
    fun video() = video
    fun playable() = playable
}

internal class VideoOnlyContent(private val video: VideoContent) : Content() {
    fun video() = video
}

internal class PlayableOnlyContent(private val playable: PlayableContent) : Content() {
    fun playable() = playable
}

/** The video stage; it is downloaded from [url] into [file]. */
internal class VideoContent(
    private val raw: Boolean,
    private val start: ShowTiming,
    private val data: CloseStyle,
    private val timeout: Duration,
    val file: File,
    val url: HttpUrl,
    private val source: BannerFormat,
    val maxMs: Long,
    private val kind: TapMode,
    val info: ContentMeta,
    private val media: MediaConfig?,
) {
    /**
     * raw holds the progress flag, start the close timing, data the close style and timeout the
     * tap delay.
     */
    fun showsProgress() = raw
    fun closeTiming() = start
    fun closeStyle() = data
    fun tapDelay() = timeout
    /**
     * source holds the banner format and kind the tap mode; source() itself returns the file.
     */
    fun bannerFormat() = source
    fun tapMode() = kind
    fun media() = media
    fun source() = file
    /**
     * Builds a new PlayerConfig on each call, with muted taken from info.
     */
    fun playerConfig() = PlayerConfig(file, info.muted)
}

/** The playable stage, a local HTML page downloaded from [url] into [dest]. */
internal class PlayableContent(
    private val start: ShowTiming,
    private val data: CloseStyle,
    val dest: File,
    val url: HttpUrl,
    private val source: BannerFormat,
    val size: Long,
    private val form: MediaConfig?,
) {
    /**
     * start holds the close timing, data the close style and form the overlay; source() returns
     * dest.
     */
    fun closeTiming() = start
    fun closeStyle() = data
    fun bannerFormat() = source
    fun media() = form
    fun source() = dest
}

internal class ContentMeta(val size: Long, val muted: Boolean)

internal class PlayerConfig(private val video: File, private val muted: Boolean) {
    fun video() = video
    fun muted() = muted
}

/** The end card shown after the playable. */
internal class Splash(
    private val style: CloseStyle,
    private val timing: ShowTiming,
    private val title: String,
    private val message: String,
    private val image: HttpUrl?,
) {
    fun closeStyle() = style
    fun closeTiming() = timing
    fun title() = title
    fun message() = message
    fun imageUrl() = image
}

internal sealed class CloseStyle
/**
 * PromoScreen picks DefaultCloseStyle for every close value but "alternate".
 */
internal object DefaultCloseStyle : CloseStyle()
internal object AlternateCloseStyle : CloseStyle()

/** Where the logo sits; EmptyFormat hides it. */
internal sealed class BannerFormat
internal object VideoFormat : BannerFormat()
internal object PlayableFormat : BannerFormat()
/**
 * PromoWebViews maps "none" and every unknown banner value to EmptyFormat.
 */
internal object EmptyFormat : BannerFormat()
internal object WebFormat : BannerFormat()
internal object NativeFormat : BannerFormat()

/** When the close button appears: at once, after a countdown, or after a silent delay. */
internal sealed class ShowTiming
/**
 * PromoLogger maps "immediate" and every unknown timing to ImmediateShow.
 */
internal object ImmediateShow : ShowTiming()
/**
 * Example: "timed" with delayMs 5000 gives a five-second countdown.
 */
internal class TimedShow(private val delay: Duration) : ShowTiming() {
    fun delay() = delay
}
internal class DelayedShow(private val delay: Duration) : ShowTiming() {
    fun delay() = delay
}

/** What a tap on the video does: run the action, or move on to the playable. */
internal sealed class TapMode
/**
 * PromoClicks maps every tap value but "playable" to VideoPlayback.
 */
internal object VideoPlayback : TapMode()
internal object PlayablePlayback : TapMode()

/** The overlay over a stage: a get button or a store panel. */
internal sealed class MediaConfig
internal class GetButtonConfig(private val type: String, private val url: HttpUrl?) : MediaConfig() {
    fun title() = type
    fun imageUrl() = url
}
internal class StoreConfig(
    private val type: String,
    private val payload: String,
    private val url: HttpUrl?,
    private val extra: String?,
) : MediaConfig() {
    fun title() = type
    fun subtitle() = payload
    fun imageUrl() = url
    fun caption() = extra
}

/** What a click opens. */
internal sealed class PromoAction
internal class StoreAction(private val url: String, private val storeLink: String) : PromoAction() {
    fun url() = url
    fun storeLink() = storeLink
}
internal class OpenUrlAction(private val url: String) : PromoAction() {
    fun url() = url
}
internal class CatalogueAction(private val itemId: String) : PromoAction() {
    fun itemId() = itemId
}
