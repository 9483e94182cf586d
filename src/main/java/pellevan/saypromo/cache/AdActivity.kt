/*
 * Shows one ad full-screen. onCreate takes the current AdModel from the app component's adStore,
 * binds the layout's views and builds a PromoPresenter around them, or finishes at once when no ad
 * is current. The internal apply methods each take a state value, keep the last one and change
 * views only when a new value differs, mostly through 150 ms property animations. Clicks go to the
 * presenter, and lifecycle callbacks pause and resume the presenter, the active player and a
 * screen wake lock. Every step after onCreate is gated by isReady, so an activity finished for
 * lack of an ad never touches an unset lateinit field.
 */
package pellevan.saypromo.cache

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import pellevan.saypromo.AppComponent
import pellevan.saypromo.AppComponentProvider
import pellevan.saypromo.R
import pellevan.saypromo.cache.ActivityHolder
import pellevan.saypromo.cache.LogoCorner
import pellevan.saypromo.cache.BitmapLoader
import pellevan.saypromo.cache.CloseContainerState
import pellevan.saypromo.cache.CoroutineContexts
import pellevan.saypromo.cache.DefaultCloseContainer
import pellevan.saypromo.cache.GetButtonOverlay
import pellevan.saypromo.cache.WebPlayerState
import pellevan.saypromo.cache.OverlayState
import pellevan.saypromo.cache.PlayerState
import pellevan.saypromo.cache.PromoPresenter
import pellevan.saypromo.cache.VideoPlayerState
import pellevan.saypromo.cache.ProgressBarState
import pellevan.saypromo.cache.RemainingSeconds
import pellevan.saypromo.cache.CloseButton
import pellevan.saypromo.cache.SkipButton
import pellevan.saypromo.cache.ButtonVisibility
import pellevan.saypromo.cache.AlternateCloseContainer
import pellevan.saypromo.cache.SplashCopy
import pellevan.saypromo.cache.StorePanelOverlay
import pellevan.saypromo.cache.LogoTopStart
import pellevan.saypromo.cache.LogoBottomStart
import pellevan.saypromo.cache.LogoBottomEnd
import pellevan.saypromo.cache.LogoTopEnd
import pellevan.saypromo.cache.VideoPlayerListener
import pellevan.saypromo.cache.VideoPlayerView
import pellevan.saypromo.cache.WebListener
import pellevan.saypromo.cache.WebPlayerView
import pellevan.saypromo.cache.AdModel
import pellevan.shared.util.BackPressedCallback
import pellevan.shared.util.DefaultCoroutineScope
import pellevan.shared.util.destroy
import pellevan.shared.util.ignoreErrorCoroutineContext
import kotlin.time.Duration.Companion.minutes

/**
 * Its lifecycle overrides are final, so a subclass cannot change how the presenter, the players
 * and the wake lock follow the activity lifecycle.
 */
public abstract class AdActivity constructor(): Activity() {

    /**
     * Owns the logo bitmap loads. loadImage cancels a view's earlier load; onDestroy destroys it.
     */
    private val scope: CoroutineScope = DefaultCoroutineScope()
    /** The running bitmap load of each image view. */
    private val imageLoads = mutableMapOf<ImageView, Job>()

    /**
     * Set only once onCreate has found a current ad; onPause, onResume and onDestroy check it
     * because every lateinit field below is still unset when onCreate returned early.
     */
    private var isReady: Boolean = false
    /**
     * True between onResume and onPause; applyPlayerState reads it so that a newly shown player
     * starts playing only while the activity is in the foreground.
     */
    private var isResumed: Boolean = false

    /**
     * Built in onCreate after all views are bound; it is handed an ActivityHolder wrapping this
     * activity and receives every click and lifecycle event.
     */
    internal lateinit var adViewModel: PromoPresenter
    private lateinit var backPressedCallback: BackPressedCallback
    internal lateinit var bitmapLoader: BitmapLoader
    internal lateinit var coroutineContexts: CoroutineContexts
    /**
     * Created in onCreate, acquired with a timeout in onResume and released in onPause.
     */
    private lateinit var wakeLock: PowerManager.WakeLock

    private lateinit var closeArrowView: View
    private lateinit var closeBackgroundView: View
    private lateinit var closeContainerView: View
    private lateinit var closeCrossView: View
    private lateinit var closeTextView: TextView
    private lateinit var logoView: View
    private lateinit var progressView: View
    private lateinit var splashButtonView: TextView
    private lateinit var splashContainerView: View
    internal lateinit var splashImageView: ImageView
    private lateinit var splashTitleView: TextView
    private lateinit var storeGetButtonView: TextView
    private lateinit var storeGetContainerView: View
    internal lateinit var storeGetImageView: ImageView
    private lateinit var storeNativeButtonView: TextView
    private lateinit var storeNativeContainerAnimationView: View
    private lateinit var storeNativeContainerClickView: View
    internal lateinit var storeNativeImageView: ImageView
    private lateinit var storeNativeRatingView: TextView
    private lateinit var storeNativeStarView: View
    private lateinit var storeNativeTitleView: TextView
    private lateinit var videoPlayerView: VideoPlayerView
    internal lateinit var webPlayerView: WebPlayerView

    /**
     * Each field holds the last value passed to its apply method, which compares against it to
     * skip repeated calls. They start as null, so a first call with null changes no view, except
     * for the close button when skipAnimation is true.
     */
    private var closeButtonState: ButtonVisibility? = null
    private var closeContainerState: CloseContainerState? = null
    private var logoState: LogoCorner? = null
    private var playerState: PlayerState? = null
    private var progressState: ProgressBarState? = null
    private var splashState: SplashCopy? = null
    private var storeState: OverlayState? = null

    /**
     * prepareFullscreen runs before super.onCreate so the window already has its full-screen flags
     * when the content is laid out.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        prepareFullscreen()
        super.onCreate(savedInstanceState)

        val appComponent: AppComponent = AppComponentProvider.get(this)
        // With no current ad, finish() is called and onCreate returns at once; isReady stays
        // false, which keeps the other lifecycle methods from touching views or the presenter.
        val ad: AdModel = appComponent
            .adStore
            .current
            ?: return finish()
        isReady = true
        bitmapLoader = appComponent.bitmapLoader
        coroutineContexts = appComponent.coroutineContexts
        backPressedCallback = BackPressedCallback(this, ::noOpStart)

        setContentView(R.layout.sp_ad)

        // Each lookup uses !!, so the sp_ad layout must contain every one of these ids or onCreate
        // throws a NullPointerException.
        closeArrowView = findViewById<View>(R.id.sp_close_arrow)!!
        closeBackgroundView = findViewById<View>(R.id.sp_close_background)!!
        closeContainerView = findViewById<View>(R.id.sp_close_container)!!
        closeCrossView = findViewById<View>(R.id.sp_close_cross)!!
        closeTextView = findViewById<TextView>(R.id.sp_close_text)!!
        logoView = findViewById<View>(R.id.sp_logo)!!
        progressView = findViewById<View>(R.id.sp_progress)!!
        splashButtonView = findViewById<TextView>(R.id.sp_splash_button)!!
        splashContainerView = findViewById<View>(R.id.sp_splash_container)!!
        splashImageView = findViewById<ImageView>(R.id.sp_splash_image)!!
        splashTitleView = findViewById<TextView>(R.id.sp_splash_title)!!
        storeGetButtonView = findViewById<TextView>(R.id.sp_store_get_button)!!
        storeGetContainerView = findViewById<View>(R.id.sp_store_get_container)!!
        storeGetImageView = findViewById<ImageView>(R.id.sp_store_get_image)!!
        storeNativeButtonView = findViewById<TextView>(R.id.sp_store_native_button)!!
        storeNativeContainerAnimationView = findViewById<View>(R.id.sp_store_native_animation_container)!!
        storeNativeContainerClickView = findViewById<View>(R.id.sp_store_native_click_container)!!
        storeNativeImageView = findViewById<ImageView>(R.id.sp_store_native_image)!!
        storeNativeRatingView = findViewById<TextView>(R.id.sp_store_native_rating)!!
        storeNativeStarView = findViewById<View>(R.id.sp_store_native_star)!!
        storeNativeTitleView = findViewById<TextView>(R.id.sp_store_native_title)!!
        videoPlayerView = findViewById<VideoPlayerView>(R.id.sp_video_player)!!
        webPlayerView = findViewById<WebPlayerView>(R.id.sp_web_player)!!

        // Created only after every view field is set, so anything the presenter does through the
        // ActivityHolder finds bound views.
        adViewModel = PromoPresenter(
            coroutineContexts,
            ad,
            ActivityHolder(this),
            appComponent.currentDuration
        )

        logoView.setOnClickListener(::onLogoClicked)

        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness; the string is only the
        // lock's tag.
        @Suppress("DEPRECATION")
        wakeLock = (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
            "SayPromo:WakeLock"
        )
    }

    final override fun onBackPressed() {
        // Back presses are handed to backPressedCallback instead of the default behavior that
        // finishes the activity.
        backPressedCallback.onBackPressed()
    }

    final override fun onDestroy() {
        if (isReady) {
            // The presenter is stopped first, before the scope is destroyed and the views are torn
            // down.
            adViewModel.onDestroy()

            scope.destroy()

            // Running property animations are cancelled so their update listeners and start or end
            // actions stop changing views of a destroyed activity.
            closeArrowView.animate().cancel()
            closeBackgroundView.animate().cancel()
            closeCrossView.animate().cancel()
            closeTextView.animate().cancel()
            progressView.animate().cancel()
            storeGetContainerView.animate().cancel()
            storeNativeContainerAnimationView.animate().cancel()

            // Listeners are cleared before release and destroy so neither player can call back
            // into this activity while or after it is torn down.
            videoPlayerView.setListener(null)
            videoPlayerView.release()

            webPlayerView.setListener(null)
            webPlayerView.stopLoading()
            webPlayerView.destroy()
        }

        super.onDestroy()
    }

    final override fun onPause() {
        if (isReady) {
            isResumed = false

            adViewModel.onPause()

            // Only the player that matches the last applied state is paused; with no player state,
            // nothing is paused.
            when (playerState) {
                is VideoPlayerState -> videoPlayerView.pause()
                is WebPlayerState -> webPlayerView.pause()
                null -> {}
            }

            // The lock may already have run out after its timeout
            if (wakeLock.isHeld) {
                wakeLock.release()
            }
        }

        super.onPause()
    }

    final override fun onResume() {
        prepareFullscreen()
        super.onResume()

        if (isReady) {
            isResumed = true

            adViewModel.onResume()

            // Resumes the same player that onPause paused, chosen again from the last applied
            // player state.
            when (playerState) {
                is VideoPlayerState -> videoPlayerView.resume()
                is WebPlayerState -> webPlayerView.resume()
                null -> {}
            }

            // The five-minute timeout (300000 ms) ends the lock on its own if onPause never comes;
            // onPause releases it earlier.
            wakeLock.acquire(5.minutes.inWholeMilliseconds)
        }
    }

    @Suppress("DEPRECATION")
    private fun prepareFullscreen() {
        // The flags are ORed into the current value, so bits that are already set stay set. It
        // runs in onResume as well as in onCreate, so the flags are set again each time the
        // activity returns to the foreground.
        window.decorView.apply {
            systemUiVisibility = systemUiVisibility or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
    }

    /**
     * The close corner is made of four stacked views whose alphas select what shows: CloseButton
     * shows background and cross, RemainingSeconds shows background and countdown text, SkipButton
     * shows background and arrow, and any other value, null included, hides all four.
     * skipAnimation forces the update even when the state is unchanged and sets alphas at once.
     */
    internal fun applyCloseButtonState(skipAnimation: Boolean, x: ButtonVisibility?) {
        if (skipAnimation || closeButtonState != x) {
            closeButtonState = x

            when (x) {
                is CloseButton -> {
                    // Only CloseButton and SkipButton make the container clickable, and both lead
                    // to onCloseClicked; RemainingSeconds and the hidden state remove the click
                    // listener.
                    closeContainerView.setOnClickListener(::onCloseCrossClicked)
                    if (skipAnimation) {
                        // Running fades are cancelled before the alphas are set, or a fade still
                        // in progress would keep moving the alpha toward its old target.
                        closeArrowView.animate().cancel()
                        closeBackgroundView.animate().cancel()
                        closeCrossView.animate().cancel()
                        closeTextView.animate().cancel()
                        closeArrowView.alpha = 0f
                        closeBackgroundView.alpha = 1f
                        closeCrossView.alpha = 1f
                        closeTextView.alpha = 0f
                    } else {
                        closeArrowView.animateAlpha(0f)
                        closeBackgroundView.animateAlpha(1f)
                        closeCrossView.animateAlpha(1f)
                        closeTextView.animateAlpha(0f)
                    }
                }
                is RemainingSeconds -> {
                    closeContainerView.setOnClickListener(null)
                    // The countdown text is refreshed only when the new RemainingSeconds differs
                    // from the stored one; an equal value is skipped by the check above.
                    closeTextView.text = x.text.toString()
                    if (skipAnimation) {
                        closeArrowView.animate().cancel()
                        closeBackgroundView.animate().cancel()
                        closeCrossView.animate().cancel()
                        closeTextView.animate().cancel()
                        closeArrowView.alpha = 0f
                        closeBackgroundView.alpha = 1f
                        closeCrossView.alpha = 0f
                        closeTextView.alpha = 1f
                    } else {
                        closeArrowView.animateAlpha(0f)
                        closeBackgroundView.animateAlpha(1f)
                        closeCrossView.animateAlpha(0f)
                        closeTextView.animateAlpha(1f)
                    }
                }
                is SkipButton -> {
                    closeContainerView.setOnClickListener(::onSkipArrowClicked)
                    if (skipAnimation) {
                        closeArrowView.animate().cancel()
                        closeBackgroundView.animate().cancel()
                        closeCrossView.animate().cancel()
                        closeTextView.animate().cancel()
                        closeArrowView.alpha = 1f
                        closeBackgroundView.alpha = 1f
                        closeCrossView.alpha = 0f
                        closeTextView.alpha = 0f
                    } else {
                        closeArrowView.animateAlpha(1f)
                        closeBackgroundView.animateAlpha(1f)
                        closeCrossView.animateAlpha(0f)
                        closeTextView.animateAlpha(0f)
                    }
                }
                else -> {
                    // The hidden state always snaps to zero without animating, whatever
                    // skipAnimation says.
                    closeContainerView.setOnClickListener(null)
                    closeArrowView.animate().cancel()
                    closeBackgroundView.animate().cancel()
                    closeCrossView.animate().cancel()
                    closeTextView.animate().cancel()
                    closeArrowView.alpha = 0f
                    closeBackgroundView.alpha = 0f
                    closeCrossView.alpha = 0f
                    closeTextView.alpha = 0f
                }
            }
        }
    }

    /**
     * Moves the close corner between top-start and top-end by changing its layout gravity; null
     * keeps the stored state as null but leaves the view where it is.
     */
    internal fun applyCloseContainerState(x: CloseContainerState?) {
        if (closeContainerState != x) {
            closeContainerState = x
            when (x) {
                DefaultCloseContainer -> closeContainerView.setViewGravity(Gravity.TOP or Gravity.START)
                AlternateCloseContainer -> closeContainerView.setViewGravity(Gravity.TOP or Gravity.END)
                null -> {}
            }
        }
    }

    /**
     * Each corner state makes the logo visible and pins it there; null or any other value hides it
     * with GONE. As with the other states, a first call with null does nothing, since the stored
     * state is already null.
     */
    internal fun applyLogoState(x: LogoCorner?) {
        if (logoState != x) {
            logoState = x
            when (x) {
                LogoBottomStart -> {
                    logoView.visibility = View.VISIBLE
                    logoView.setViewGravity(Gravity.BOTTOM or Gravity.START)
                }
                LogoBottomEnd -> {
                    logoView.visibility = View.VISIBLE
                    logoView.setViewGravity(Gravity.BOTTOM or Gravity.END)
                }
                LogoTopStart -> {
                    logoView.visibility = View.VISIBLE
                    logoView.setViewGravity(Gravity.TOP or Gravity.START)
                }
                LogoTopEnd -> {
                    logoView.visibility = View.VISIBLE
                    logoView.setViewGravity(Gravity.TOP or Gravity.END)
                }
                else -> logoView.visibility = View.GONE
            }
        }
    }

    /**
     * Shows exactly one of the two players. The one being hidden has its listener cleared and is
     * paused first, so it stops playing and sending callbacks before the other takes over.
     */
    internal fun applyPlayerState(x: PlayerState?) {
        if (playerState != x) {
            playerState = x
            when (x) {
                is VideoPlayerState -> {
                    webPlayerView.setListener(null)
                    webPlayerView.pause()
                    // Only the video branch passes content to its player; the web branch switches
                    // visibility and listener only.
                    videoPlayerView.setVideo(x.video, x.config)
                    videoPlayerView.visibility = View.VISIBLE
                    webPlayerView.visibility = View.GONE

                    videoPlayerView.setListener(VideoPlayerListener(this))

                    // When the activity is paused, playback is left to onResume, which resumes
                    // whichever player the stored state names.
                    if (isResumed) {
                        videoPlayerView.resume()
                    }
                }
                is WebPlayerState -> {
                    videoPlayerView.setListener(null)
                    videoPlayerView.pause()
                    videoPlayerView.visibility = View.GONE
                    webPlayerView.visibility = View.VISIBLE

                    webPlayerView.setListener(WebListener(this))

                    if (isResumed) {
                        webPlayerView.resume()
                    }
                }
                null -> {}
            }
        }
    }

    /**
     * Animates the bar once from fromMs to toMs in real time; an equal state does not restart it,
     * and null hides the bar and cancels its animation.
     */
    internal fun applyProgressState(x: ProgressBarState?) {
        if (progressState != x) {
            progressState = x

            if (x == null) {
                progressView.visibility = View.GONE
                progressView.animate().cancel()
            } else {
                progressView.visibility = View.VISIBLE
                val fromTimestampMs = x.fromMs
                val toTimestampMs = x.toMs
                // The animation length is the span between the two timestamps, for example 10000 -
                // 2000 = 8000 ms.
                val durationMs = toTimestampMs - fromTimestampMs
                progressView
                    .animate()
                    .setDuration(durationMs.toLong())
                    .setInterpolator(LinearInterpolator())
                    .setUpdateListener { animator ->
                        // Shifts the bar left by the share of the time that is still to go
                        val currentTimestampMs = fromTimestampMs + durationMs * animator.animatedFraction
                        // With fromMs 2000 and toMs 10000, fraction 0 gives 2000 / 10000 - 1 =
                        // -0.8, so the bar sits 80% of its width to the left; fraction 1 gives
                        // 10000 / 10000 - 1 = 0, fully in place.
                        val translationRatio = currentTimestampMs / toTimestampMs - 1
                        // The width is read on every frame, so the shift follows the bar's current
                        // laid-out width.
                        progressView.translationX = translationRatio * progressView.width
                    }.start()
            }
        }
    }

    /**
     * The splash fades in or out over 150 ms. Visibility and the click listener change at the
     * animation's start when it appears and at its end when it disappears, so the splash is
     * visible through the whole fade in both directions.
     */
    internal fun applySplashState(x: SplashCopy?) {
        if (splashState != x) {
            splashState = x

            if (x == null) {
                splashContainerView.animateAlpha(
                    alpha = 0f,
                    actionEnd = {
                        splashContainerView.visibility = View.GONE
                        splashContainerView.setOnClickListener(null)
                    }
                )
            } else {
                // Texts are set before the fade-in starts, so the splash never appears with stale
                // copy.
                splashButtonView.text = x.buttonText
                splashTitleView.text = x.title
                splashContainerView.animateAlpha(
                    alpha = 1f,
                    actionStart = {
                        splashContainerView.visibility = View.VISIBLE
                        splashContainerView.setOnClickListener(::onFinalEndCardClicked)
                    }
                )
            }
        }
    }

    /**
     * Switches between two overlays: GetButtonOverlay slides the get button in from the right and
     * the native panel down and out; StorePanelOverlay does the reverse. Any other value, null
     * included, slides both out, and in each case only the visible overlay keeps a click listener.
     */
    internal fun applyStoreState(x: OverlayState?) {
        if (storeState != x) {
            storeState = x

            when (x) {
                is GetButtonOverlay -> {
                    storeGetContainerView.animateCloseTransition(true)
                    storeNativeContainerAnimationView.animateGetContainer(false)
                    storeGetButtonView.text = x.buttonText
                    storeGetContainerView.setOnClickListener(::onGetButtonClicked)
                    storeNativeContainerClickView.setOnClickListener(null)
                }
                is StorePanelOverlay -> {
                    storeGetContainerView.animateCloseTransition(false)
                    storeNativeContainerAnimationView.animateGetContainer(true)
                    storeGetContainerView.setOnClickListener(null)
                    storeNativeButtonView.text = x.buttonText
                    storeNativeContainerClickView.setOnClickListener(::onStorePanelClicked)
                    storeNativeTitleView.text = x.title
                    // Without a rating, the rating text and its star are both removed with GONE so
                    // no empty star shows.
                    if (x.rating == null) {
                        storeNativeRatingView.visibility = View.GONE
                        storeNativeStarView.visibility = View.GONE
                    } else {
                        storeNativeRatingView.text = x.rating
                        storeNativeRatingView.visibility = View.VISIBLE
                        storeNativeStarView.visibility = View.VISIBLE
                    }
                }
                else -> {
                    storeGetContainerView.animateCloseTransition(false)
                    storeNativeContainerAnimationView.animateGetContainer(false)
                    storeGetContainerView.setOnClickListener(null)
                    storeNativeContainerClickView.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * The view's tag records the URL last asked for, so a repeat call with an equal URL returns at
     * once without reloading.
     */
    internal fun loadImage(view: ImageView, url: HttpUrl?) {
        if (view.tag == url) return
        view.tag = url
        // Cancels an earlier load so a late bitmap from an old URL cannot overwrite the new one.
        // Only this view's load is cancelled; the other views' loads go on.
        imageLoads.remove(view)?.cancel()

        // A null URL still clears the tag and cancels the pending load, but starts no new one.
        if (url == null) return
        // The load runs on the main context so setImageBitmap is called on the UI thread; the job
        // is stored per view so the next call for that view can cancel it.
        imageLoads[view] = scope.launch(coroutineContexts.main + ignoreErrorCoroutineContext) {
            val bitmap = bitmapLoader.loadBitmap(url)
            view.setImageBitmap(bitmap)
        }
    }

    /**
     * Returns false instead of throwing when startActivity fails, for example when no installed
     * app can handle the VIEW intent for this URL.
     */
    internal fun openUrl(url: String): Boolean {
        return try {
            // Uri.parse does not check the string, so a malformed URL only fails here if
            // startActivity rejects the intent, and that also ends in false.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Tapping the logo is reported to the presenter as a privacy policy click.
     */
    private fun onLogoClicked(view: View) {
        adViewModel.onPrivacyPolicyClicked()
    }

    private fun onCloseCrossClicked(view: View) {
        adViewModel.onCloseClicked()
    }

    /**
     * The skip arrow reports the same close click as the cross; only the visuals differ.
     */
    private fun onSkipArrowClicked(view: View) {
        adViewModel.onCloseClicked()
    }

    private fun onFinalEndCardClicked(view: View) {
        adViewModel.onFinalEndCardClicked()
    }

    private fun onGetButtonClicked(view: View) {
        adViewModel.onGetButtonClicked()
    }

    private fun onStorePanelClicked(view: View) {
        adViewModel.onStorePanelClicked()
    }

    /**
     * Default start action for animateAlpha when a caller passes none; also the action handed to
     * BackPressedCallback.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun noOpStart() {
    }

    /**
     * Default end action for animateAlpha when a caller passes none.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun noOpEnd() {
    }

    /**
     * Fades the receiver to the given alpha over 150 ms with ease-in-out timing. actionStart runs
     * when the animation starts and actionEnd when it ends.
     */
    private fun View.animateAlpha(
        alpha: Float,
        actionStart: Runnable = Runnable { noOpStart() },
        actionEnd: Runnable = Runnable { noOpEnd() }
    ) {
        animate()
            .alpha(alpha)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(150)
            .withEndAction(actionEnd)
            .withStartAction(actionStart)
            .start()
    }

    /**
     * Slides the receiver vertically over 150 ms. With isAnimateIn true it is made visible at the
     * start and moves up from one full height below into place; with false it moves down by its
     * height and becomes INVISIBLE at the end.
     */
    private fun View.animateGetContainer(isAnimateIn: Boolean) {
        animate()
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(150)
            .setUpdateListener { animator -> slideVertical(isAnimateIn, animator) }
            .withEndAction { hideStoreGet(isAnimateIn, this@animateGetContainer) }
            .withStartAction { showStoreGet(isAnimateIn, this@animateGetContainer) }
            .start()
    }

    /**
     * The receiver must sit in a FrameLayout, or the cast throws. An equal gravity returns early,
     * so no layout pass is requested when nothing changes.
     */
    private fun View.setViewGravity(gravity: Int) {
        val params = layoutParams as FrameLayout.LayoutParams
        if (gravity == params.gravity) return
        params.gravity = gravity
        requestLayout()
    }

    /**
     * Entering moves translationX from width down to 0, coming in from the right; leaving moves it
     * from 0 up to width. At fraction 0.25 with width 400, entering gives 300 and leaving gives
     * 100.
     */
    private fun View.slideHorizontal(animateIn: Boolean, animator: ValueAnimator) {
        translationX = if (animateIn) {
            width * (1 - animator.animatedFraction)
        } else {
            width * animator.animatedFraction
        }
    }

    /**
     * Same as slideHorizontal but on translationY, so entering comes up from one full height below
     * and leaving moves down by that height.
     */
    private fun View.slideVertical(animateIn: Boolean, animator: ValueAnimator) {
        translationY = if (animateIn) {
            height * (1 - animator.animatedFraction)
        } else {
            height * animator.animatedFraction
        }
    }

    /**
     * INVISIBLE, not GONE, so the view keeps its place in the layout while hidden off-screen.
     */
    private fun hideStoreGet(animateIn: Boolean, view: View) {
        if (!animateIn) {
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * Visibility is set at the animation's start, so the view can be seen while it slides in.
     */
    private fun showStoreGet(animateIn: Boolean, view: View) {
        if (animateIn) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Slides the receiver horizontally over 150 ms. With animateForward true it is made visible at
     * the start and moves in from the right; with false it slides out to the right and becomes
     * INVISIBLE at the end.
     */
    private fun View.animateCloseTransition(animateForward: Boolean) {
        animate()
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(150)
            .setUpdateListener { animator -> slideHorizontal(animateForward, animator) }
            .withEndAction { hideUnlessShown(animateForward, this@animateCloseTransition) }
            .withStartAction { showIfNeeded(animateForward, this@animateCloseTransition) }
            .start()
    }

    /**
     * Same rule as showStoreGet, used for the horizontal slide.
     */
    private fun showIfNeeded(animateIn: Boolean, view: View) {
        if (animateIn) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Same rule as hideStoreGet: the view is hidden only after a slide out, never after a slide
     * in.
     */
    private fun hideUnlessShown(animateBackWard: Boolean, view: View) {
        if (!animateBackWard) {
            view.visibility = View.INVISIBLE
        }
    }

    companion object {
        /** Opens a store link; false when no app can take it. */
        fun tryOpenStore(context: Context, storeLink: String): Boolean = try {
            // Any exception from startActivity is caught and turned into false, including one
            // raised because the given context cannot start this intent.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)))
            true
        } catch (e: Throwable) {
            false
        }
    }
}
