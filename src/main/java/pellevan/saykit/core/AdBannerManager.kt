/*
 * Shows a banner ad in one reused container at the bottom of the current activity, driven by a
 * visibility state and by events on the shared event hub. show and hide only flip that state. The
 * first initIfNeeded call that has an SDK launches three coroutines that do the work. One loads
 * the native MaxAdView and publishes it as AdBannerCreated. One starts the web loader's bid setup
 * on cap events. The last combines visibility with created banners, tries a fresh web banner each
 * time and falls back to the native one, then asks render to attach or detach the container.
 */
package pellevan.saykit.core

import android.app.Activity
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.withContext

class AdBannerManager(
    private val delegate: AdBannerContext
) : AdBannerContext by delegate {

    val events = MutableSharedFlow<AdEvent>()
    private var initialized = false
    /**
     * Decides whether the banner should show. It starts false, and all view work is left to the
     * pipeline started in initIfNeeded.
     */
    private val visible = MutableStateFlow<Boolean>(false)

    /**
     * One container reused across renders. It is created on the first render that has an activity,
     * and hiding detaches it rather than discarding it.
     */
    private var bannerLayout: FrameLayout? = null

    fun hide() {
        logger.log("[AdBannerManager][hide]")
        visible.value = false
    }

    fun show() {
        logger.log("[AdBannerManager][show]")
        visible.value = true
    }

    val visibility: Flow<Boolean> get() = visible
    val refreshState = MutableStateFlow(false)

    fun eventHub() = scope
    fun bannerEvents(): Flow<Any> = scope
    /**
     * Each resumed-flow emission is mapped to whatever activity is current at that moment; the
     * emitted value itself is ignored.
     */
    fun activityFlow(): Flow<Activity?> = ActivityBinder.getResumedFlow().map { ActivityBinder.getCurrentActivity() }
    /**
     * Returns at once if the banner is already marked visible; otherwise it suspends until show()
     * is called.
     */
    suspend fun awaitBannerVisible() = visible.first { it }
    suspend fun loadNativeAd(adFormat: MaxAdFormat): BannerAd? = scope.load(adFormat)
    suspend fun loadWebAd(sdk: AppLovinSdk, adFormat: MaxAdFormat, adUnitId: String): BannerAd? = webLoader.load(sdk, adFormat, adUnitId)

    // The shown banner's later events (a web banner's clicks and revenue) go to the event hub.
    suspend fun trackBanner(ad: BannerAd) {
        if (ad is WebAd) ad.events.collect { scope.emit(it) }
    }

    suspend fun destroyBanner(ad: BannerAd) = withContext(dispatchers.main()) { ad.destroy() }

    suspend fun initIfNeeded(
        adFormat: MaxAdFormat,
        maxSdk: AppLovinSdk?,
        amazonLeaderAdId: String?,
        amazonNormalAdId: String?,
        maxNativeAdId: String?,
        maxWebAdId: String?,
    ) {
        logger.log("[AdBannerManager][initIfNeeded] amazonLeaderAdId=$amazonLeaderAdId, amazonNormalAdId=$amazonNormalAdId, maxNativeAdId=$maxNativeAdId, maxWebAdId=$maxWebAdId")

        // A null SDK returns before initialized is set, so a later call that passes an SDK still
        // performs setup; after setup, every call returns at the next check.
        if (maxSdk == null) return
        if (initialized) return
        initialized = true

        // First coroutine. It does nothing when maxNativeAdId is null; otherwise it builds the
        // native view, waits for its first load, publishes it, then follows cap events.
        CoroutineHelpers.launchInScope {
            try {
                if (maxNativeAdId != null) {
                    val viewListener = object : MaxAdViewAdListener {
                        override fun onAdCollapsed(ad: MaxAd) {}
                        override fun onAdExpanded(ad: MaxAd) {}
                        override fun onAdLoaded(ad: MaxAd) = scope.emit(AdLoadLoaded(ad))

                        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}

                        override fun onAdClicked(ad: MaxAd) {
                            logger.log("[AdBannerManager][onAdClicked]: $ad")
                            scope.emit(AdClicked(ad))
                        }

                        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                            logger.log("[AdBannerManager][onAdDisplayFailed]: $ad")
                            scope.emit(AdDisplayFailed(ad, error))
                        }

                        override fun onAdDisplayed(ad: MaxAd) {
                            logger.log("[AdBannerManager][onAdDisplayed]: $ad")
                            scope.emit(AdDisplayed(ad))
                        }

                        override fun onAdHidden(ad: MaxAd) {
                            logger.log("[AdBannerManager][onAdHidden]: $ad")
                            scope.emit(AdHidden(ad))
                        }
                    }
                    // The empty stopAutoRefresh override means a stop request made through this
                    // view is ignored, so its refresh keeps running.
                    val view = object : MaxAdView(maxNativeAdId, maxSdk, context) {
                        override fun stopAutoRefresh() {}
                    }
                    view.placement = "native"
                    // Each revenue callback is published twice on the hub, once as a plain revenue
                    // event and once as the web-banner revenue event.
                    view.setRevenueListener { ad ->
                        logger.log("[AdBannerManager][setRevenueListener]: $ad")
                        scope.emitAll(AdRevenuePaid(ad), AdBannerWebRevenuePaid(ad))
                    }
                    view.setListener(viewListener)
                    view.loadAd()
                    // Created once loaded, when the banner's other collectors are listening.
                    scope.first { it is AdLoadLoaded }
                    scope.emit(AdBannerCreated(view))
                    // Either cap event retags the view with the cap_reached placement; this
                    // collection keeps the coroutine alive.
                    scope.collect { event ->
                        when (event) {
                            is CapReached -> view.setPlacement("cap_reached")
                            is NumMaxInterReached -> view.setPlacement("cap_reached")
                            else -> {}
                        }
                    }
                }
            } catch (t: Throwable) {
                // A failure during setup is reported on the hub as a load failure with an empty
                // unit id, wrapping the thrown value.
                scope.emit(AdLoadFailed("", MaxErrorImpl(t)))
            }
        }

        // Second coroutine: either cap event asks the web loader to prepare its Amazon bid; the
        // loader does that work only on its first call.
        CoroutineHelpers.launchInScope {
            scope.collect { event ->
                when (event) {
                    is CapReached -> webLoader.initIfNeeded(adFormat, amazonLeaderAdId, amazonNormalAdId)
                    is NumMaxInterReached -> webLoader.initIfNeeded(adFormat, amazonLeaderAdId, amazonNormalAdId)
                    else -> {}
                }
            }
        }

        // Third coroutine: combine runs only once visibility and at least one AdBannerCreated are
        // present, then reruns on each new value of either. The lambda yields true when a banner
        // stays on screen and false when the container should be emptied.
        CoroutineHelpers.launchInScope {
            combine(
                visible,
                scope.filterIsInstance<AdBannerCreated>()
            ) { isVisible, createdEvent ->
                if (isVisible) {
                    // With no current activity, render takes its hide branch, so nothing appears
                    // even while visible is true.
                    val activity = ActivityBinder.getCurrentActivity()
                    // Returns null at once when maxWebAdId is null; otherwise it suspends until
                    // the loader's bid state is set, which the cap-event collector above triggers.
                    val webAd = webLoader.load(maxSdk, adFormat, maxWebAdId)
                    if (webAd == null) {
                        logger.log("[AdBannerManager][show] web ad is null")
                        // Falls back to the native view from the latest AdBannerCreated; if that
                        // event carries no view, nothing is rendered but the lambda still yields
                        // true.
                        if (createdEvent.ad != null) {
                            render(adFormat, createdEvent.ad!!, activity)
                        }
                    } else {
                        try {
                            logger.log("[AdBannerManager][show] web ad is not null")

                            // Forwards the web ad's events to the hub in a separate coroutine so
                            // this lambda can go on to render and wait.
                            CoroutineHelpers.launchInScope {
                                webAd.events.collect { event -> scope.emit(event) }
                            }

                            scope.emit(event = when (webAd.reason) {
                                // For CLOSED, the lambda returns before emitting, but the finally
                                // block still runs.
                                WebAdReason.CLOSED -> return@combine false
                                // Only the HIDDEN reason emits AdBannerWebClosed and reaches the
                                // render below.
                                WebAdReason.HIDDEN -> AdBannerWebClosed()
                            })

                            render(adFormat, webAd.view, activity)
                            // Keeps the web banner on screen until its own events report AdHidden;
                            // the lambda then yields false, which empties the container.
                            webAd.events.first { it is AdHidden }
                        } finally {
                            logger.log("[AdBannerManager][show] web ad finally")

                            webAd.cancel()
                        }
                        return@combine false
                    }

                    return@combine true
                }

                // Not visible: the container is detached and emptied and AdBannerClosed is
                // published, e.g. after hide() or when a banner is created while hidden.
                render(adFormat, null, null)
                scope.emit(event = AdBannerClosed())
                return@combine false
            }
                .retryWhen { _, _ ->
                    logger.log("[AdBannerManager][show] retryWhen")
                    // Any exception in the combined flow restarts it after 250 ms; returning true
                    // means retries never stop.
                    delay(250)
                    true
                }
                .collectLatest { isVisible ->
                    logger.log("[AdBannerManager][show] collectLatest: $isVisible")

                    // Besides repeating the hidden path, this clears the screen after a web banner
                    // ends.
                    if (!isVisible) {
                        render(adFormat, null, null)
                    }
                }
        }
    }

    internal fun render(
        adFormat: MaxAdFormat,
        view: View?,
        activity: Activity?
    ) {
        // A null activity is the hide request: the container leaves its parent and is emptied but
        // kept for reuse.
        if (activity == null) {
            logger.log("[AdBannerManager][render][hide]")
            bannerLayout?.apply {
                (parent as? ViewGroup)?.removeView(this)
                removeAllViews()
            }
        } else {
            logger.log("[AdBannerManager][render][show]")
            val s = bannerLayout ?: createLayout().also {
                bannerLayout = it
            }
            (s.parent as? ViewGroup)?.removeView(s)
            s.removeAllViews()

            (view!!.parent as? ViewGroup)?.removeView(view)
            // banner height in dp converted to pixels
            val h = ServiceLocator.systemInfo.calculateScreen().dpi * adFormat.size.height / DisplayMetrics.DENSITY_DEFAULT
            s.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h, Gravity.CENTER))
            val g = activity.findViewById<ViewGroup>(android.R.id.content)
            // The container takes its own pixel height and sits at the bottom of the activity's
            // content view, with the banner centered inside it.
            val l = DeviceMemoryInfo.bannerHeightPx()
            g?.addView(s, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, l, Gravity.BOTTOM))
        }
    }

    private fun onClick(v: View?) {
        // no op
    }

    private fun createLayout(): FrameLayout {
        val s = FrameLayout(context)
        // A failure reading or parsing the configured color, such as an unrecognised string, falls
        // back to white.
        s.setBackgroundColor(try {
            Color.parseColor(settings.getConfig().ads_settings.banner_bg_color)
        } catch (t: Throwable) {
            Color.WHITE
        })
        // Setting a click listener makes the container clickable, so taps on its empty area stop
        // there instead of reaching views beneath.
        s.setOnClickListener(::onClick)
        return s
    }
}
