/*
 * Drives a full-screen ad through up to three stages, video, playable and a final end card, in
 * response to the activity's callbacks. The init block picks the first stage from the ad's
 * content. showVideo, showPlayable and the end-card branch of onCloseClicked each set state, reset
 * the four timers and push a full set of widget values through applyState. scheduleTiming then
 * reveals the close or skip button and the media overlay at once, after a visible countdown, or
 * after a hidden delay. It measures the wait against stageTimer, so onPause and onResume can
 * cancel the wait and rebuild it with only the time left. Tap and close handlers read state to
 * choose between running promoAction, opening the store page, advancing a stage or finishing the
 * activity, and the tracker records each step.
 */
package pellevan.saypromo.cache

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.launch
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.platform.CatalogueManager
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.util.DefaultCoroutineScope
import pellevan.shared.util.asString
import pellevan.shared.util.clear
import pellevan.shared.util.destroy

/**
 * Owns ad display logic and state transitions.
 */
internal class PromoPresenter(
    private val dispatchers: CoroutineContexts,
    ad: AdModel,
    private val activityHolder: ActivityHolder,
    duration: CurrentDuration,
) : PromoCallbacks {
    /**
     * Current stage, set only by showVideo, showPlayable and the end-card branch of
     * onCloseClicked. The init block always assigns it, because each content branch calls one of
     * the show methods. Handlers copy it into a local val so the smart casts hold.
     */
    private lateinit var state: PromoState
    /**
     * Last values handed to the activity, one per widget. applyState uses them as its defaults, so
     * a call that names only some widgets leaves the others as they were, while passing null
     * explicitly sets that widget's state to null.
     */
    private var closeContainer: CloseContainerState? = null
    private var buttonVisibility: ButtonVisibility? = null
    private var playerState: PlayerState? = null
    private var logoCorner: LogoCorner? = null
    private var progressBar: ProgressBarState? = null
    private var splashCopy: SplashCopy? = null
    private var overlayState: OverlayState? = null

    /**
     * The tracker's lifecycle calls are spread over the class: onDisplayed in init, onHidden in
     * close, release in onDestroy.
     */
    private val tracker = ad.tracker()
    /**
     * Runs the close-button countdown and delay coroutines. scheduleTiming and onPause clear it
     * before new timing work starts, and onDestroy destroys it.
     */
    private val scope = DefaultCoroutineScope()

    // Throttles taps.
    private val tapTimer = CountdownTimer(duration)

    // Measures display time for the delayed close button; paused in background.
    private val stageTimer = CountdownTimer(duration, increasing = true)

    // Throttles playable events: half of AdConstants.tapDelay.
    private val eventTimer = CountdownTimer(duration)

    // Measures video display time before taps are accepted; paused in background.
    private val tapDelayTimer = CountdownTimer(duration, increasing = true)
    /**
     * Read once from the ad. When storePage is non-null it takes priority over promoAction on the
     * end card, on playable taps and on VideoPlayback taps.
     */
    private val storePage = ad.storePage()
    private val privacyUrl = ad.privacyUrl()
    private val promoAction = ad.promoAction()
    /**
     * These property initializers run before the init block below, so splash and the other values
     * are already set when showVideo or showPlayable reads them.
     */
    private val splash = ad.splash()
    /**
     * Assigned exactly once, in the init block, and null for video-only ads. Whether it is null
     * decides if leaving the video advances to the playable or ends the ad.
     */
    private val playable: PlayableContent?

    init {
        // Tracked before any stage is shown, so onDisplayed precedes the first video_shown or
        // playable_shown event.
        tracker.onDisplayed()
        when (val content = ad.content()) {
            is PromoContent -> {
                val video = content.video()
                val playableContent = content.playable()
                // playable must be assigned before showVideo runs, because showVideo reads it to
                // choose SkipButton over CloseButton.
                playable = playableContent
                // prepare receives both sources here, and no other prepare call is made when the
                // stage later switches to the playable.
                activityHolder.prepare(video.source(), playableContent.source())
                showVideo(video)
            }
            is VideoOnlyContent -> {
                val content = content.video()
                playable = null
                activityHolder.prepare(content.source(), null)
                showVideo(content)
            }
            is PlayableOnlyContent -> {
                val content = content.playable()
                playable = content
                activityHolder.prepare(null, content.source())
                showPlayable(content)
            }
        }
    }

    /**
     * Forwards events from the playable content to the tracker, only while the playable stage is
     * active. A dropped event does not reset eventTimer, so the half-tapDelay window is measured
     * from the last accepted event.
     */
    override fun onPlayableEvent(event: String, name: String) {
        // Throttle playable events.
        val state = state
        if (state !is PlayableState) return
        if (eventTimer.elapsed() < AdConstants.tapDelay / 2) return
        eventTimer.reset()

        tracker.trackEvent(event, name)
    }

    /**
     * Close routing by stage: a playable with a splash moves to the end card, and a video with a
     * playable moves to the playable. Every other case, including a playable without a splash and
     * the end card itself, falls through to close().
     */
    override fun onCloseClicked() {
        val state = state
        when (state) {
            is PlayableState -> {
                tracker.trackEvent("playable_close", name = null)

                val splash = splash
                if (splash != null) {
                    // The end card keeps the playable's media, so the overlay revealed later is
                    // built from the same config.
                    val media = state.content().media()
                    val transition = when (splash.closeStyle()) {
                        is DefaultCloseStyle -> DefaultCloseContainer
                        is AlternateCloseStyle -> AlternateCloseContainer
                    }
                    // The timers are reset so the end card's closeTiming counts from this moment.
                    // scheduleTiming subtracts stageTimer.elapsed(), so without the reset the
                    // playable's display time would shorten the end card's wait.
                    this.state = EndCardState(splash.closeTiming(), media)
                    tapTimer.reset()
                    stageTimer.reset()
                    eventTimer.reset()
                    tapDelayTimer.reset()
                    tracker.trackEvent("final_end_card_shown", name = null)

                    // Activate widgets required for the final end card state.
                    applyState(
                        animate = false,
                        closeContainer = transition,
                        splashCopy = SplashCopy(splash.title(), splash.message())
                    )

                    // Player, logo and progress keep their earlier values, because the applyState
                    // call above names only the container and the splash copy. skippable is false
                    // because nothing follows the end card.
                    scheduleTiming(skippable = false, timing = splash.closeTiming(), media)
                    return
                }
            }
            is EndCardState -> {
                tracker.trackEvent("final_end_card_close", name = null)
            }
            is VideoState -> {
                tracker.trackEvent("video_close", name = null)

                val playable = playable
                if (playable != null) {
                    // Closing the video leads to the playable; close() is reached from this stage
                    // only for video-only ads.
                    showPlayable(playable)
                    return
                }
            }
        }

        close()
    }

    /**
     * Acts only on the end card. With no store page and no promoAction, the tap is tracked but
     * nothing else happens.
     */
    override fun onFinalEndCardClicked() {
        val state = state
        if (state !is EndCardState) return

        tracker.trackEvent("final_end_card_tap", name = null)

        // When a store page exists, the tap opens that file instead of running promoAction.
        if (storePage == null) {
            val action = promoAction
            if (action != null) {
                // Coordinates are fixed at zero here; only onVideoTap and onPlayableTap pass real
                // ones.
                tracker.trackTap(0f, 0f, "final_end_card")
                val context = activityHolder.activity
                when (action) {
                    is CatalogueAction -> {
                        CatalogueManager.show(context, "saypromo", action.itemId())
                        return
                    }
                    is OpenUrlAction -> {
                        context.openUrl(action.url())
                    }
                    is StoreAction -> {
                        // When tryOpenStore returns false, the action's plain url is opened
                        // instead.
                        if (!AdActivity.tryOpenStore(context, action.storeLink())) {
                            context.openUrl(action.url())
                        }
                    }
                    else -> return
                }
            }

        } else {
            val context = activityHolder.activity
            context.startActivity(FileIntentFactory.create(context, storePage.file()))
        }
    }

    /**
     * Shares handleTap with onStorePanelClicked; only the event and tracking names differ.
     */
    override fun onGetButtonClicked() {
        handleTap("get_button_tap", "get_button")
    }

    override fun onPrivacyPolicyClicked() {
        // Copied to a local so the null check smart-casts. When the ad has no privacy url, nothing
        // is tracked or opened.
        val privacyUrl = privacyUrl
        if (privacyUrl != null) {
            tracker.trackEvent("privacy_policy_tap", name = null)
            activityHolder.activity.openUrl(privacyUrl.asString)
        }
    }

    override fun onStorePanelClicked() {
        handleTap("store_panel_tap", "store_panel")
    }

    /**
     * Handles the get button and the store panel; taps during the end card are ignored. The
     * tapTimer throttle is checked first, so a video tap rejected later by the tapDelay gate has
     * still reset tapTimer. onVideoTap checks the two in the opposite order.
     */
    private fun handleTap(event: String, trackingName: String) {
        if (tapTimer.elapsed() < AdConstants.tapDelay) return
        tapTimer.reset()

        val state = state
        if (state is VideoState) {
            // tapDelayTimer is paused in background, so only foreground display time counts toward
            // this gate.
            if (state.content().tapDelay() > tapDelayTimer.elapsed()) return

            tracker.trackEvent(event, name = null)
            // tapMode decides the result. VideoPlayback runs the action or opens the store page,
            // while PlayablePlayback moves on to the playable or runs the action and closes.
            val content = state.content().tapMode()
            if (content is VideoPlayback) {
                if (storePage == null) {
                    val action = promoAction
                    if (action != null) {
                        tracker.trackTap(0f, 0f, trackingName)
                        val context = activityHolder.activity
                        when (action) {
                            is OpenUrlAction -> {
                                context.openUrl(action.url())
                            }
                            is StoreAction -> {
                                if (!AdActivity.tryOpenStore(context, action.storeLink())) {
                                    context.openUrl(action.url())
                                }
                            }
                            is CatalogueAction -> {
                                CatalogueManager.show(context, "saypromo", action.itemId())
                                return
                            }
                            else -> return
                        }
                    }

                } else {
                    val context = activityHolder.activity
                    context.startActivity(FileIntentFactory.create(context, storePage.file()))
                }
            } else if (content is PlayablePlayback) {
                val playable = playable
                // Without a playable to move to, the action runs if there is one, and the ad then
                // closes either way.
                if (playable == null) {
                    val action = promoAction
                    if (action != null) {
                        tracker.trackTap(0f, 0f, trackingName)
                        val context = activityHolder.activity
                        when (action) {
                            is OpenUrlAction -> {
                                context.openUrl(action.url())
                            }
                            is StoreAction -> {
                                if (!AdActivity.tryOpenStore(context, action.storeLink())) {
                                    context.openUrl(action.url())
                                }
                            }
                            is CatalogueAction -> {
                                CatalogueManager.show(context, "saypromo", action.itemId())
                            }
                            else -> {}
                        }
                    }

                    // Reached even when promoAction is null, so this path always ends the ad.
                    close()
                } else showPlayable(playable)
            }
        } else if (state is PlayableState) {
            // Playable taps skip the per-content tapDelay gate. Only the tapTimer throttle
            // applies.
            tracker.trackEvent(event, name = null)

            // Uses the same store-page-first routing as the video branch, but a tap on the
            // playable never closes the ad or changes the stage.
            if (storePage == null) {
                val action = promoAction
                if (action != null) {
                    tracker.trackTap(0f, 0f, trackingName)
                    val context = activityHolder.activity
                    when (action) {
                        is OpenUrlAction -> {
                            context.openUrl(action.url())
                        }
                        is StoreAction -> {
                            if (!AdActivity.tryOpenStore(context, action.storeLink())) {
                                context.openUrl(action.url())
                            }
                        }
                        is CatalogueAction -> {
                            CatalogueManager.show(context, "saypromo", action.itemId())
                            return
                        }
                        else -> return
                    }
                }

            } else {
                val context = activityHolder.activity
                context.startActivity(FileIntentFactory.create(context, storePage.file()))
            }
        }
    }

    /**
     * Acts only in the video stage. With a playable it advances just as a skip does; otherwise it
     * runs promoAction, if any, and always closes.
     */
    override fun onVideoComplete() {
        val state = state
        if (state !is VideoState) return

        tracker.trackEvent("video_complete", name = null)

        val playable = playable
        if (playable == null) {
            val action = promoAction
            if (action != null) {
                // The fixed tracking name separates this automatic action from user taps.
                tracker.trackTap(0f, 0f, trackingName = "video_complete")
                val context = activityHolder.activity
                when (action) {
                    is CatalogueAction -> {
                        // Unlike the tap handlers, this branch does not return, so close() also
                        // follows the catalogue.
                        CatalogueManager.show(context, "saypromo", action.itemId())
                    }
                    is OpenUrlAction -> {
                        context.openUrl(action.url())
                    }
                    is StoreAction -> {
                        if (!AdActivity.tryOpenStore(context, action.storeLink())) {
                            context.openUrl(action.url())
                        }
                    }
                }
            }
            close()

        } else showPlayable(playable)
    }

    /**
     * Example: if the content's tapDelay is 3 s and the video has been in the foreground for 1 s,
     * the tap is dropped before the throttle is reached, so tapTimer keeps its old value.
     */
    override fun onVideoTap(x: Float, y: Float) {
        val state = state
        if (state !is VideoState) return
        // The content's tapDelay check comes before the throttle, so an early tap does not restart
        // tapTimer.
        if (state.content().tapDelay() > tapDelayTimer.elapsed()) return
        if (tapTimer.elapsed() < AdConstants.tapDelay) return
        tapTimer.reset()

        tracker.trackEvent("video_tap", name = null)
        val content = state.content().tapMode()
        // The routing below matches handleTap's video branch, but passes the real tap position and
        // "video" as the tracking name.
        if (content is VideoPlayback) {
            if (storePage == null) {
                val action = promoAction
                if (action != null) {
                    tracker.trackTap(x, y, trackingName = "video")
                    val context = activityHolder.activity
                    when (action) {
                        is CatalogueAction -> {
                            CatalogueManager.show(context, "saypromo", action.itemId())
                            return
                        }
                        is OpenUrlAction -> {
                            context.openUrl(action.url())
                        }
                        is StoreAction -> {
                            if (!AdActivity.tryOpenStore(context, action.storeLink())) {
                                context.openUrl(action.url())
                            }
                        }
                        else -> return
                    }
                }

            } else {
                val context = activityHolder.activity
                context.startActivity(FileIntentFactory.create(context, storePage.file()))

            }

        } else if (content is PlayablePlayback) {
            val playable = playable
            if (playable == null) {
                val action = promoAction
                if (action != null) {
                    tracker.trackTap(x, y, trackingName = "video")
                    val context = activityHolder.activity
                    when (action) {
                        is CatalogueAction -> {
                            CatalogueManager.show(context, "saypromo", action.itemId())
                        }
                        is OpenUrlAction -> {
                            context.openUrl(action.url())
                        }
                        is StoreAction -> {
                            if (!AdActivity.tryOpenStore(context, action.storeLink())) {
                                context.openUrl(action.url())
                            }
                        }
                    }
                }
                close()

            } else showPlayable(playable)
        }
    }

    /**
     * Taps on the playable surface pass the tapTimer throttle but no content tapDelay gate, and
     * the result never changes the stage.
     */
    override fun onPlayableTap(x: Float, y: Float) {
        val state = state
        if (state !is PlayableState) return

        if (tapTimer.elapsed() < AdConstants.tapDelay) return
        tapTimer.reset()

        tracker.trackEvent("playable_tap", name = null)
        if (storePage == null) {
            val action = promoAction
            if (action != null) {
                tracker.trackTap(x, y, trackingName = "playable")
                val context = activityHolder.activity
                when (action) {
                    is CatalogueAction -> {
                        CatalogueManager.show(context, "saypromo", action.itemId())
                        return
                    }
                    is OpenUrlAction -> {
                        context.openUrl(action.url())
                    }
                    is StoreAction -> {
                        if (!AdActivity.tryOpenStore(context, action.storeLink())) {
                            context.openUrl(action.url())
                        }
                    }
                    else -> return
                }
            }
        } else {
            val context = activityHolder.activity
            context.startActivity(FileIntentFactory.create(context, storePage.file()))
        }
    }

    /**
     * Normal exit: onHidden is tracked before the activity finishes.
     */
    private fun close() {
        tracker.onHidden()
        activityHolder.activity.finish()
    }

    /**
     * Finishes the activity directly, without the onHidden call that close() makes; onWebError
     * below does the same.
     */
    fun onVideoError(error: SayPromoThrowable.Video) {
        tracker.trackVideoError(error)
        activityHolder.activity.finish()
    }

    fun onWebError(error: SayPromoThrowable.Web) {
        tracker.trackWebError(error)
        activityHolder.activity.finish()
    }

    /**
     * Updates the bar only for video content whose showsProgress is true. Example: (15, 30) is
     * applied, while (0, 30), (40, 30) and (5, -1) are all ignored.
     */
    fun onProgress(currentProgress: Int, duration: Int) {
        val state = state
        if (state !is VideoState) return
        if (!state.content().showsProgress()) return
        // Ignore out-of-range values.
        if (currentProgress <= 0) return
        if (duration < 0) return
        if (duration < currentProgress) return

        // Only progressBar is named, so every other widget keeps its stored value.
        applyState(progressBar = ProgressBarState(currentProgress, duration))
    }

    fun onDestroy() {
        // Ends the scope that scheduleTiming launches its coroutines in, then releases the
        // tracker.
        scope.destroy()
        tracker.release()
    }

    fun onPause() {
        // Cancels any running countdown, and onResume starts it again from the paused stageTimer.
        scope.clear()

        // Reset tap throttles and pause display timers while in background.
        tapTimer.reset()
        // Pausing rather than resetting keeps the display time already counted, which
        // scheduleTiming and the video tapDelay gate rely on after onResume.
        stageTimer.pause()
        eventTimer.reset()
        tapDelayTimer.pause()
    }

    fun onResume() {
        // Reset tap throttles and resume display timers.
        tapTimer.reset()
        stageTimer.resume()
        eventTimer.reset()
        tapDelayTimer.resume()

        // The countdown is rebuilt from stageTimer's elapsed time, so it resumes with the time
        // left rather than restarting.
        val state = state
        // Each branch uses the same skippable rule as the matching show method: skip only when a
        // later stage exists. scheduleTiming builds the overlay again through createOverlayFor, so
        // its shown event is tracked again on each resume that reaches the reveal.
        when (state) {
            is EndCardState -> {
                scheduleTiming(
                    skippable = false,
                    timing = state.closeTiming(),
                    media = state.media()
                )
            }
            is PlayableState -> {
                scheduleTiming(
                    skippable = splash != null,
                    timing = state.content().closeTiming(),
                    media = state.content().media()
                )
            }
            is VideoState -> {
                scheduleTiming(
                    skippable = playable != null,
                    timing = state.content().closeTiming(),
                    media = state.content().media()
                )
            }
        }
    }

    /**
     * Enters the video stage. The timers are reset first, so stageTimer and tapDelayTimer count
     * from this moment. The method then sets the widgets, schedules the close timing and loads the
     * media image.
     */
    private fun showVideo(content: VideoContent) {
        state = VideoState(content)
        tapTimer.reset()
        stageTimer.reset()
        eventTimer.reset()
        tapDelayTimer.reset()
        tracker.trackEvent("video_shown", name = null)

        // Each close style maps to its matching container state.
        val containerState = when (content.closeStyle()) {
             is DefaultCloseStyle -> DefaultCloseContainer
             is AlternateCloseStyle -> AlternateCloseContainer
        }

        val playerState = VideoPlayerState(
            content.playerConfig().video(),
            content.playerConfig().muted()
        )
        // Each banner format puts the logo in a fixed corner; EmptyFormat passes null to
        // applyLogoState.
        val logoCorner = when (content.bannerFormat()) {
            is VideoFormat -> LogoBottomStart
            is PlayableFormat -> LogoBottomEnd
            is EmptyFormat -> null
            is WebFormat -> LogoTopStart
            is NativeFormat -> LogoTopEnd
        }

        // progressBar and splashCopy are cleared explicitly. buttonVisibility and overlayState are
        // left for scheduleTiming below to set.
        applyState(
            animate = true,
            closeContainer = containerState,
            playerState = playerState,
            logoCorner = logoCorner,
            progressBar = null,
            splashCopy = null
        )

        // skippable when a playable follows, since closing the video then advances instead of
        // ending the ad.
        scheduleTiming(skippable = playable != null, timing = content.closeTiming(), media = content.media())

        // Loads the image into the view of the matching overlay. The else branch covers a null
        // media value, which loads nothing.
        when (val media = content.media()) {
            is GetButtonConfig -> {
                val storeUrl = media.imageUrl()
                val activity = activityHolder.activity
                activity.loadImage(activity.storeGetImageView, storeUrl)
            }
            is StoreConfig -> {
                val storeUrl = media.imageUrl()
                val activity = activityHolder.activity
                activity.loadImage(activity.storeNativeImageView, storeUrl)
            }
            else -> {}
        }
    }

    /**
     * Mirrors showVideo for the playable stage, using the web player and also loading the splash
     * image.
     */
    private fun showPlayable(content: PlayableContent) {
        state = PlayableState(content)
        tapTimer.reset()
        stageTimer.reset()
        eventTimer.reset()
        tapDelayTimer.reset()
        tracker.trackEvent("playable_shown", name = null)

        val containerState = when (content.closeStyle()) {
             is DefaultCloseStyle -> DefaultCloseContainer
             is AlternateCloseStyle -> AlternateCloseContainer
        }

        val playerState = WebPlayerState
        val logoCorner = when (content.bannerFormat()) {
            is VideoFormat -> LogoBottomStart
            is PlayableFormat -> LogoBottomEnd
            is EmptyFormat -> null
            is WebFormat -> LogoTopStart
            is NativeFormat -> LogoTopEnd
        }

        applyState(
            animate = true,
            closeContainer = containerState,
            playerState = playerState,
            logoCorner = logoCorner,
            progressBar = null,
            splashCopy = null
        )

        // skippable when a splash exists, since closing the playable then leads to the end card.
        scheduleTiming(
            skippable = splash != null,
            timing = content.closeTiming(),
            media = content.media()
        )

        when (val media = content.media()) {
            is GetButtonConfig -> {
                val storeUrl = media.imageUrl()
                val activity = activityHolder.activity
                activity.loadImage(activity.storeGetImageView, storeUrl)
            }
            is StoreConfig -> {
                val storeUrl = media.imageUrl()
                val activity = activityHolder.activity
                activity.loadImage(activity.storeNativeImageView, storeUrl)
            }
            else -> {}
        }
        // When there is no splash, loadImage receives a null url for the splash view.
        val splashUrl = splash?.imageUrl()
        val activity = activityHolder.activity
        activity.loadImage(activity.splashImageView, splashUrl)
    }

    /**
     * Stores each value, then pushes all seven widget states to the activity, including unchanged
     * ones. The defaults read the stored fields, so a call that names only some widgets leaves the
     * rest as they are. animate only reaches applyCloseButtonState and defaults to false.
     */
    internal fun applyState(
        animate: Boolean = false,
        closeContainer: CloseContainerState? = this.closeContainer,
        buttonVisibility: ButtonVisibility? = this.buttonVisibility,
        playerState: PlayerState? = this.playerState,
        logoCorner: LogoCorner? = this.logoCorner,
        progressBar: ProgressBarState? = this.progressBar,
        splashCopy: SplashCopy? = this.splashCopy,
        overlayState: OverlayState? = this.overlayState,
    ) {
        this.closeContainer = closeContainer
        this.buttonVisibility = buttonVisibility
        this.playerState = playerState
        this.logoCorner = logoCorner
        this.progressBar = progressBar
        this.splashCopy = splashCopy
        this.overlayState = overlayState

        activityHolder.activity.applyCloseContainerState(closeContainer)
        activityHolder.activity.applyCloseButtonState(animate, buttonVisibility)
        activityHolder.activity.applyPlayerState(playerState)
        activityHolder.activity.applyLogoState(logoCorner)
        activityHolder.activity.applyProgressState(progressBar)
        activityHolder.activity.applySplashState(splashCopy)
        activityHolder.activity.applyStoreState(overlayState)
    }

    /**
     * Reveals the close or skip button and the media overlay once the stage's close timing allows.
     * The wait is timing.delay() minus stageTimer.elapsed(), so a call from onResume waits only
     * for what is left.
     */
    private fun scheduleTiming(
        skippable: Boolean,
        timing: ShowTiming,
        media: MediaConfig?,
    ) {
        // Cancels any earlier countdown first, so a stale coroutine cannot apply its own button
        // state after this call.
        scope.clear()
        when (timing) {
            is ImmediateShow -> {
                val closeButton = if (skippable) SkipButton else CloseButton
                // media is null when the content has no media config, and overlayState is then
                // null.
                val overlay = media?.let(::createOverlayFor)
                applyState(buttonVisibility = closeButton, overlayState = overlay)
            }
            is TimedShow -> {
                // Example: a 4.5 s delay with 2 s already shown leaves 2.5 s, so fullSeconds is 2,
                // fraction is 0.5 s and totalSeconds is 3. The button shows 3 now, 2 after 0.5 s,
                // 1 one tickInterval later, and the real button after one more tickInterval.
                val delay = timing.delay() - stageTimer.elapsed()
                if (delay > Duration.ZERO) {
                    var fullSeconds = delay.inWholeSeconds.toInt()
                    val fraction = delay - fullSeconds.toDuration(DurationUnit.SECONDS)
                    val totalSeconds = if (fraction > Duration.ZERO) fullSeconds + 1 else fullSeconds

                    // The rounded-up count appears in this call, before the coroutine starts.
                    applyState(buttonVisibility = RemainingSeconds(totalSeconds), overlayState = null)
                    // Count down whole seconds on the close button, then show it.
                    scope.launch(dispatchers.ui()) {
                        // Waiting out the fractional part first makes each later tick land on a
                        // whole second of the remaining time.
                        if (fraction > Duration.ZERO) {
                            kotlinx.coroutines.delay(fraction)
                        }
                        while (fullSeconds > 0) {
                            // The overlay stays null throughout the countdown and appears only
                            // together with the button.
                            applyState(buttonVisibility = RemainingSeconds(fullSeconds), overlayState = null)
                            kotlinx.coroutines.delay(AdConstants.tickInterval())
                            fullSeconds--
                        }
                        val closeButton = if (skippable) SkipButton else CloseButton
                        val overlay = media?.let(::createOverlayFor)
                        applyState(buttonVisibility = closeButton, overlayState = overlay)
                    }
                } else {
                    // Nothing is left to wait, for example when onResume runs after the delay has
                    // already passed.
                    val closeButton = if (skippable) SkipButton else CloseButton
                    val overlay = media?.let(::createOverlayFor)
                    applyState(buttonVisibility = closeButton, overlayState = overlay)
                }
            }
            is DelayedShow -> {
                // Example: with a 5 s delay and 2 s shown before a pause, onResume hides the
                // button and waits 3 s.
                val delay = timing.delay() - stageTimer.elapsed()
                if (delay > Duration.ZERO) {
                    // Clearing both removes any button or overlay left over from the previous
                    // stage until the delay ends.
                    applyState(buttonVisibility = null, overlayState = null)

                    scope.launch(dispatchers.ui()) {
                        kotlinx.coroutines.delay(delay)
                        val closeButton = if (skippable) SkipButton else CloseButton
                        val overlay = media?.let(::createOverlayFor)
                        applyState(buttonVisibility = closeButton, overlayState = overlay)
                    }
                } else {
                    val closeButton = if (skippable) SkipButton else CloseButton
                    val overlay = media?.let(::createOverlayFor)
                    applyState(buttonVisibility = closeButton, overlayState = overlay)
                }
            }
        }
    }

    /**
     * Builds the overlay for the given media and tracks its shown event on every call, so each
     * reveal records the event again.
     */
    internal fun createOverlayFor(media: MediaConfig): OverlayState = when (media) {
        is GetButtonConfig -> {
            tracker.trackEvent("get_button_shown", name = null)
            GetButtonOverlay(media.title())
        }
        is StoreConfig -> {
            tracker.trackEvent("store_panel_shown", name = null)
            StorePanelOverlay(media.title(), media.subtitle(), media.caption())
        }
    }

    companion object {
        /**
         * Forwarders to the instance members. The applyState forwarder sets only the button and
         * the overlay, so the other widgets keep their stored values.
         */
        fun createOverlay(host: PromoPresenter, media: MediaConfig) = host.createOverlayFor(media)

        fun applyState(host: PromoPresenter, showButton: ButtonVisibility?, showOverlay: OverlayState?) =
            host.applyState(buttonVisibility = showButton, overlayState = showOverlay)
    }
}
