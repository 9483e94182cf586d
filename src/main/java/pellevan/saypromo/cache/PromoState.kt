package pellevan.saypromo.cache

/** The presenter's stage. */
internal sealed interface PromoState

/**
 * A video stage; the content is given at construction and never replaced.
 */
internal class VideoState(private val content: VideoContent) : PromoState {
    fun content() = content
}

internal class PlayableState(private val content: PlayableContent) : PromoState {
    fun content() = content
}

/**
 * The end card carries when its close control appears; media may be null.
 */
internal class EndCardState(private val closeTiming: ShowTiming, private val media: MediaConfig?) : PromoState {
    fun closeTiming() = closeTiming
    fun media() = media
}

/** The close control's corner. */
internal sealed interface CloseContainerState
internal object DefaultCloseContainer : CloseContainerState
internal object AlternateCloseContainer : CloseContainerState

/** The close control: a countdown, the skip arrow or the close cross. */
internal sealed interface ButtonVisibility
/**
 * The countdown: text is the number of seconds shown, as an Int, not a string.
 */
internal data class RemainingSeconds(val text: Int) : ButtonVisibility
internal object SkipButton : ButtonVisibility
internal object CloseButton : ButtonVisibility

/** Which player shows: the video with its progress bar, or the web player. */
internal sealed interface PlayerState
internal data class VideoPlayerState(val video: java.io.File, val config: Boolean) : PlayerState
internal object WebPlayerState : PlayerState

/** The logo's corner. */
internal sealed interface LogoCorner
internal object LogoBottomStart : LogoCorner
internal object LogoBottomEnd : LogoCorner
internal object LogoTopStart : LogoCorner
internal object LogoTopEnd : LogoCorner

/** Video progress: position and length in ms. */
internal data class ProgressBarState(val fromMs: Int, val toMs: Int)

internal data class SplashCopy(val title: String, val buttonText: String)

/**
 * What sits over the player: either a single get button or a store panel, whose rating may be
 * null.
 */
internal sealed interface OverlayState
internal data class GetButtonOverlay(val buttonText: String) : OverlayState
internal data class StorePanelOverlay(val title: String, val buttonText: String, val rating: String?) : OverlayState

/** What the views report to the presenter. */
internal interface PromoCallbacks {
    fun onPlayableEvent(event: String, name: String)
    fun onCloseClicked()
    fun onFinalEndCardClicked()
    fun onGetButtonClicked()
    fun onPrivacyPolicyClicked()
    fun onStorePanelClicked()
    fun onVideoComplete()
    /**
     * Taps carry x and y as the view received them, from a touch or from the page's tap(x, y).
     */
    fun onVideoTap(x: Float, y: Float)
    fun onPlayableTap(x: Float, y: Float)
}
