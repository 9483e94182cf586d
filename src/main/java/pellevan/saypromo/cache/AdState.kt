package pellevan.saypromo.cache

import java.io.File
import kotlin.time.Duration
import okhttp3.HttpUrl
import pellevan.saypromo.SayPromoAdLoadCallback
import pellevan.saypromo.SayPromoAdLoadResult
import pellevan.saypromo.SayPromoAdShowCallback
import pellevan.saypromo.SayPromoAdShowResult
import pellevan.saypromo.SayPromoThrowable

/** One promo ad: load it, show it, destroy it; the ad screens report back through the other members. */
interface AdListener {
    fun load(callback: SayPromoAdLoadCallback): SayPromoAdLoadResult
    fun show(item: Item, callback: SayPromoAdShowCallback): SayPromoAdShowResult
    fun destroy()
    fun onDisplayed()
    fun onHidden()
    fun onVideoError(video: SayPromoThrowable.Video)
    fun onWebError(web: SayPromoThrowable.Web)
    fun recordClick(x: Float, y: Float, place: String)
    fun recordEvent(name: String, extra: String?)
    fun finishShow()
}

/** A failure's description, as reported to the host and in the hide URL. */
class ErrorInfo(val message: String) {
    companion object {
        /**
         * Example: an IOException with message "disk" gives "IOException: disk"; a null message
         * prints as "null".
         */
        fun of(t: Throwable) = ErrorInfo("${t.javaClass.simpleName}: ${t.message}")
    }
}

/** Starts the ad screen. */
fun interface Item {
    fun show()
}

internal sealed class AdState
/** [promo] is the ad's id, [media] the name prefix of its cache files. */
internal class EmptyState(val placement: String, val promo: String, val media: String) : AdState()
internal class LoadingState(val request: AdDataRequest, val callback: SayPromoAdLoadCallback, val result: AdResult?) : AdState()
internal class LoadedState(val ad: AdResult, val request: AdDataRequest) : AdState()
internal class DisplayedState(val result: AdResult, val request: AdDataRequest, val callback: SayPromoAdShowCallback) : AdState()
internal class DestroyedState(val request: AdDataRequest) : AdState()

/** One load of an ad; [url] is the name prefix of its cache files. */
internal class AdDataRequest(
    @get:JvmName("getCreatedTime") val createdTime: Duration,
    val place: String,
    val id: String,
    val url: String,
    val attempt: Int,
) {
    /**
     * Returns url, the file-name prefix, not place or id.
     */
    fun adUnitId() = url
}

/** A loaded ad: its content, tracking URLs and what its screens need. */
internal class AdResult(
    val content: Content,
    val load: HttpUrl,
    val impression: HttpUrl,
    val click: HttpUrl,
    val close: HttpUrl,
    val hide: HttpUrl,
    val event: HttpUrl,
    val storePage: AdMedia?,
    val privacyUrl: HttpUrl?,
    val action: PromoAction?,
    val splash: Splash?,
)

/** A file of the ad, downloaded from [url] into [file]. */
internal class AdMedia(private val file: File, val url: HttpUrl, val expectedSize: Long) {
    /**
     * expectedSize is the announced size; nothing here checks it against the file.
     */
    fun file() = file
}

/** One download: [price] is its size in bytes. */
internal class PriceItem(val url: HttpUrl, val destination: File, val price: Long)
