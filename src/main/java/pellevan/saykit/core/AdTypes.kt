package pellevan.saykit.core

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import kotlin.time.Duration.Companion.seconds

/** The fullscreen ad being shown. */
enum class AdType { None, Interstitial, Rewarded }

/** Where a group's popup goes (ads_groups show_popup). */
enum class AdPosition(val id: Int) { Custom(1), Splash(2), TimerTop(3), TimerBottom(4), Disabled(0) }

/** An Amazon bid: the response or the error. */
sealed interface AdLoadResult
/**
 * A bid resolves to exactly one of these: success carries the response, error the Amazon failure.
 */
class AdLoadSuccess(val response: DTBAdResponse) : AdLoadResult
class AdLoadError(val error: AdError) : AdLoadResult

/**
 * LoadedState is the only LoadState.
 */
sealed interface LoadState
object LoadedState : LoadState

/** Why a web banner went away. */
enum class WebAdReason { CLOSED, HIDDEN }

/** The shortest time a banner stays before the pipeline replaces it. */
val MinRefreshDuration = 10.seconds
