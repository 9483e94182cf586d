/*
 * Exposes the library to host apps: a SayPromo instance requests tokens and creates ad
 * controllers, each backed by the single process component. Load and show calls return a result
 * class at once, while outcomes and failures reach the host through the callback interfaces.
 * SayPromoThrowable is the exception family used inside the library.
 */
package pellevan.saypromo

import android.content.Context
import java.util.UUID
import pellevan.saypromo.cache.AdController
import pellevan.saypromo.cache.AdListener
import pellevan.saypromo.cache.EmptyState
import pellevan.saypromo.cache.ErrorInfo
import pellevan.shared.common.AppInfo
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.DeviceIdManager

/** The library's entry point: bidding tokens and promo ads, one controller per ad. */
class SayPromo(context: Context) {
    /**
     * Every instance shares one component; only the first call ever made to AppComponentProvider
     * decides its context.
     */
    private val component = AppComponentProvider.get(context)

    /**
     * Delegates to the component's token provider, which reports through the given callback.
     */
    fun requestToken(callback: SayPromoTokenCallback) = component.tokenProvider.requestToken(callback)

    /** A new ad for [placement]; its cache files are named after a fresh id. */
    fun createAd(placement: String): AdListener =
        UUID.randomUUID().toString().let { AdController(EmptyState(placement, it, it), component) }

    /** What the library shares with its host. */
    interface Dependencies : AdvertisingIdManager.Dependencies, DeviceIdManager.Dependencies, TimeDiffer.Dependencies {
        /**
         * AppComponent extends this interface, so PromoComponent supplies each of these members.
         */
        val context: Context
        val appInfo: AppInfo
        val advertisingIdManager: AdvertisingIdManager
        val deviceIdManager: DeviceIdManager
        val dateTimeFormatter: DateTimeFormatter
        val timeDiffer: TimeDiffer
    }
}

internal typealias PromoDependencies = SayPromo.Dependencies

interface SayPromoAdLoadCallback {
    fun onSuccess()
    fun onError(error: SayPromoAdLoadError)
}

interface SayPromoAdShowCallback {
    fun onDisplayed()
    fun onHidden()
    fun onClick()
    fun onError(error: SayPromoAdShowError)
}

/**
 * Token failures carry plain text, unlike the typed errors of the ad callbacks.
 */
interface SayPromoTokenCallback {
    fun onSuccess(token: String)
    fun onError(message: String)
}

/**
 * The immediate answer of AdListener.load, apart from the outcome passed to
 * SayPromoAdLoadCallback.
 */
sealed class SayPromoAdLoadResult {
    class Ok : SayPromoAdLoadResult()
    sealed class Error : SayPromoAdLoadResult() {
        class AlreadyDestroyed : Error()
        class AlreadyDisplayed : Error()
        class AlreadyLoaded : Error()
        class AlreadyLoading : Error()
    }
}

/**
 * AdListener.show returns one of these, separate from SayPromoAdShowCallback events.
 */
sealed class SayPromoAdShowResult {
    class Ok : SayPromoAdShowResult()
    sealed class Error : SayPromoAdShowResult() {
        class AlreadyDestroyed : Error()
        class AlreadyDisplayed : Error()
        class NotLoadedYet : Error()
    }
}

/**
 * All variants but Timeout copy ErrorInfo.message; ErrorInfo.of(IOException("disk full")) gives
 * "IOException: disk full", because of joins the class's simple name and the message, and a null
 * message shows as null.
 */
sealed class SayPromoAdLoadError(val message: String) {
    class IoFile(info: ErrorInfo) : SayPromoAdLoadError(info.message)
    class IoServer(info: ErrorInfo) : SayPromoAdLoadError(info.message)
    class NoFill(info: ErrorInfo) : SayPromoAdLoadError(info.message)
    class NoInternet(info: ErrorInfo) : SayPromoAdLoadError(info.message)
    class NoSpace(info: ErrorInfo) : SayPromoAdLoadError(info.message)
    class Parse(info: ErrorInfo) : SayPromoAdLoadError(info.message)
    class Server(info: ErrorInfo) : SayPromoAdLoadError(info.message)
    class Unknown(info: ErrorInfo) : SayPromoAdLoadError(info.message)
    class Timeout(message: String) : SayPromoAdLoadError(message)
}

sealed class SayPromoAdShowError(val message: String) {
    class Video(info: ErrorInfo) : SayPromoAdShowError(info.message)
    class Web(info: ErrorInfo) : SayPromoAdShowError(info.message)
    class Finished : SayPromoAdShowError("Finished")
}

/** The failures inside the library; each load failure maps to one SayPromoAdLoadError. */
sealed class SayPromoThrowable(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * Each subclass fixes its message: given text, a constant, or the message of a wrapped cause.
     */
    class NoFill(message: String) : SayPromoThrowable(message)
    class NoSpace : SayPromoThrowable("Not enough free space")
    class Server(message: String) : SayPromoThrowable(message)
    /**
     * The cause's message may be null, which the String? parameter of the base class allows.
     */
    class NoInternet(cause: Throwable) : SayPromoThrowable(cause.message, cause)
    class Web(message: String) : SayPromoThrowable(message)
    class Video(message: String) : SayPromoThrowable(message)
    class IoFile(cause: Throwable) : SayPromoThrowable(cause.message, cause)
    class IoServer(cause: Throwable) : SayPromoThrowable(cause.message, cause)
    class Parse(cause: Throwable) : SayPromoThrowable(cause.message, cause)
}
