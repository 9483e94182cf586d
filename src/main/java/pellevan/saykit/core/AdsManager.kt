/*
 * Coordinates banner, interstitial and rewarded ads. It decides whether a place may show an ad,
 * starts shows through AdsController, reacts to ad SDK events, and runs a loop that requests
 * loads. initialize waits for the remote config, then launches runFetchLoop and runs initRoutine;
 * initRoutine sets the ad unit ids, sets adsInitialized and raises both fetch flags, and most
 * public calls return early until that flag is set. The on... event handlers raise the need-fetch
 * flags and adjust the backoff delay that runFetchLoop reads. They also record the timestamps that
 * isPlaceBlocked compares with group limits, and post the caller's stored callback through the
 * event dispatcher, then clear it. Skip-period windows and counts are kept in Storage; all other
 * state lives in this singleton's fields.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.SayKitAdShownCallback
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.shared.util.trimOrNullIfBlank

/**
 * Timestamp fields start at 0, so before the first request or show a difference such as now -
 * lastInterstitialTimestamp equals now itself and passes every gap check.
 */
object AdsManager {
    private val adsController: AdsController = AdsController

    /**
     * Set by showInterstitial, then posted and cleared by onInterstitialDismissed or
     * onInterstitialShowFailed, so each stored callback is posted at most once by this object.
     */
    var interstitialClosedCallback: SayKitInterstitialClosedCallback? = null

        private set

    /**
     * Set by showRewarded, then posted with rewardedReceived on close, or as a failure on show
     * failure, and cleared in both cases.
     */
    var rewardedClosedCallback: SayKitRewardedClosedCallback? = null

        private set

    var adShownCallback: SayKitAdShownCallback? = null

    /**
     * showRewarded resets this to false and onRewardedReceived sets it to true; onRewardedClosed
     * reports the value current at close.
     */
    var rewardedReceived: Boolean = false

        private set

    /**
     * Set only by initRoutine; the show, can-show, banner and lifecycle calls check it before
     * using adsController.
     */
    private var adsInitialized: Boolean = false

    /**
     * Show-call time; the close and dismiss handlers subtract it from now to get the seconds spent
     * in the ad, which is tracked and added to UserStateService.
     */
    private var interstitialShowStartTimestamp: Int = 0

    private var rewardedShowStartTimestamp: Int = 0

    /**
     * Reset to 0 at each show and incremented per click, so the click event sent on close counts
     * clicks for that one show.
     */
    private var interstitialClickCount: Int = 0

    private var rewardedClickCount: Int = 0

    /**
     * Debounce stamps: a show call whose difference from the last accepted call is 1 or less is
     * rejected.
     */
    private var lastInterstitialShowCallTimestamp: Int = 0

    private var lastRewardedShowCallTimestamp: Int = 0

    /**
     * Raised by load failures, closes, show failures, impressions and the watchdog; runFetchLoop
     * clears a flag when it issues the request.
     */
    private var interstitialNeedFetch: Boolean = false

    private var rewardedNeedFetch: Boolean = false

    /**
     * Set in initRoutine, not at process start; skip_after_start and skip_after_first_app_start
     * are measured from here.
     */
    private var appStartTimestamp: Int = 0

    /**
     * Time of the last fetch pass for interstitials; it is used for the watchdog, the load latency
     * event and the minimum spacing between fetches.
     */
    private var lastInterstitialRequestTimestamp: Int = 0

    /**
     * Updated on impression and on dismissal; compared with skip_after_interstitial and the server
     * showTimeout in isPlaceBlocked.
     */
    private var lastInterstitialTimestamp: Int = 0

    private var lastRewardedRequestTimestamp: Int = 0

    private var lastRewardedTimestamp: Int = 0

    /**
     * Playing time that must pass before the automatic banner appears, unless timeouts are
     * disabled in the config.
     */
    private var timerDelay: Duration = 10.seconds

    /**
     * Unit id reported by the last load; passed to the focus tracker while that ad type is on
     * screen.
     */
    private var interstitialAdsId: String = ""

    private var rewardedAdsId: String = ""

    /**
     * Which fullscreen ad is on screen; it chooses the focus tracker call and goes back to None on
     * close, dismissal or show failure.
     */
    private var currentType: AdType = AdType.None

    /**
     * Cleared by hideBanner; initRoutine checks it after its wait, so a hide during that wait
     * stops the automatic banner.
     */
    private var autoBannerEnabled: Boolean = true
    /**
     * Corrected place names stored at show time; the impression handlers use them for analytics
     * and countAdShownAtPlace.
     */
    private var interstitialPlaceName: String = ""
    private var rewardedPlaceName: String = ""
    /**
     * Network name of the currently loaded ad, logged with the tag event at show time; emptied
     * when that ad is used up or fails.
     */
    private var interstitialShowAdTag: String = ""
    private var rewardedShowAdTag: String = ""

    /**
     * Seconds runFetchLoop sleeps between passes; a successful load of either ad type puts it back
     * to 0.5.
     */
    private var delayValue: Double = 0.5
    /**
     * Once the backoff reaches maxDelay, further failures keep delayValue at the cap without
     * doubling again.
     */
    private var delayMaxFlag: Boolean = false

    /**
     * Place status values from the remote ads place config: "off" blocks, "always" allows, "skip"
     * applies the cooldown rules.
     */
    private val MEDIATED_AD_OFF = "off"
    private val MEDIATED_AD_ALWAYS = "always"
    private val MEDIATED_AD_SKIP = "skip"

    /**
     * In-memory counter per ad group for force_impression_every; countAdShownAtPlace resets it to
     * 0 after each impression.
     */
    private val skippedCountPerGroup = mutableMapOf<String, Int>()

    private val lastSkippedTimestampPerGroup = mutableMapOf<String, Int>()
    /**
     * Throttle map for logEventOnce keyed by place and reason; a new entry is added for each new
     * combination.
     */
    private val lastEventTimeByKey = mutableMapOf<String, Int>()
    private var nextDelayValue = 2
    private var maxDelay = 10

    /**
     * Forwarded only after initRoutine has configured the controller.
     */
    fun onResume() {
        if (adsInitialized) adsController.onResume()
    }

    /**
     * Backoff after a failed load; runFetchLoop sleeps for delayValue seconds. Each call
     * doubles nextDelayValue and sets delayValue to (nextDelayValue - 1) * 0.25. Starting from 1
     * (the value after a successful load) the delays are 0.25, 0.75, 1.75, 3.75 and 7.75 s; the
     * next step gives 15.75, which is capped to maxDelay (10). From the initial 2 the first
     * failure already gives 0.75.
     */
    private fun processLoadFail() {
        try {
            var delay = 0.0
            // The cap path skips the doubling, so nextDelayValue stops growing once it reaches 64
            // and stays far inside Int range.
            if (delayMaxFlag) {
                delayValue = maxDelay.toDouble()
            } else {
                nextDelayValue = nextDelayValue shl 1
                delay = (nextDelayValue - 1) * 0.5 / 2
                val maxDelayVal = maxDelay.toDouble()
                if (delay >= maxDelayVal) {
                    delayMaxFlag = true
                    delay = maxDelayVal
                }
                delayValue = delay
            }
            AdsLogger.log("AdsManager IncrementDelayValue $delayValue")
        } catch (e: Throwable) {
            AdsLogger.log("AdsManager.IncrementDelayValue error ${e.message}")
            delayValue = 0.5
            delayMaxFlag = false
            nextDelayValue = 1
            AdsLogger.log("AdsManager CleanDelayValue $delayValue")
        }
    }

    // Returns false when the free memory is too low to show a fullscreen ad.
    private fun hasMemoryForFullscreenAd(): Boolean {
        // The check runs only when the runtime flag is exactly 1. A reading of 0 or below is
        // treated as unknown and allows the ad. Example: threshold 200 and free memory 150 blocks
        // the ad and sends the skip event.
        if (SayKitCore.getRuntimeConfig().runtime.ads_free_memory_check_enabled == 1) {
            val memoryCount = DeviceMemoryInfo.freeMemory()
            if (memoryCount > 0 && memoryCount <= SayKitCore.getRuntimeConfig().runtime.ads_free_memory_count) {
                AdsAnalytics.trackEvent(
                    "interstitial_memory_skip",
                    memoryCount,
                    0,
                    0,
                    0,
                    null,
                    null,
                    null
                )
                return false
            }
        }
        return true
    }

    fun onInterstitialClicked() {
        // Counts clicks since the last showInterstitial; onInterstitialDismissed reports the
        // total.
        interstitialClickCount++
    }

    fun onRewardedClicked() {
        rewardedClickCount++
    }

    fun onStop() {
        if (adsInitialized) adsController.onStop()
    }

    /**
     * Banners need init, no remote disable, a non-premium user, and either disabled timeouts or
     * 10 s elapsed.
     */
    fun showBannerAd() {
        if (!adsInitialized) return
        if (BooleanParser.parse(RemoteConfigManager.getConfig().ads_settings.banner_disabled)) return
        if (Storage.isPremium()) return
        // With timeouts disabled the banner shows at once; otherwise at least timerDelay of
        // playing time is required.
        if (SayKitCore.getConfig().disableAutoBannerTimeouts
            || PlaybackTracker.getPlayingTime() >= timerDelay
        ) {
            adsController.showBanner()
        }
    }

    fun postAdShown(impressionId: String, adUnitId: String, adType: String, networkName: String) {
        // Only posts an event; no state here changes.
        ServiceLocator.eventDispatcher.post(AdShownEvent(impressionId, adUnitId, adType, networkName))
    }

    fun onBannerImpression(networkName: String, adUnitId: String) {
        // A banner impression for a premium user is logged under its own event name and the banner
        // is hidden again.
        if (Storage.isPremium()) {
            analytics().track("banner_premium_imp", false, false, null, null, 0, 0, 0, networkName, adUnitId)
            adsController.hideBanner()
        } else {
            analytics().track("banner_imp", false, false, null, null, 0, 0, 0, networkName, adUnitId)
        }
    }

    fun onRewardedClosed(networkName: String) {
        // The click event is sent only when at least one click happened during this show.
        if (rewardedClickCount > 0) {
            AdsAnalytics.trackEvent("rewarded_click", rewardedClickCount, 0, 0, 0, networkName, null, null)
        }
        AdsLogger.log("AdsManager.OnRewardedClosedEvent")
        // The rewarded gap used by skip_after_rewarded and the server cooldown starts again from
        // the close.
        lastRewardedTimestamp = Timestamps.now()
        currentType = AdType.None
        rewardedShowAdTag = ""
        rewardedNeedFetch = true
        // Example: showRewarded at 100 and close at 130 gives 30 seconds, tracked and added to the
        // user's ad time.
        val elapsed = Timestamps.now() - rewardedShowStartTimestamp
        AdsAnalytics.trackEvent("rewarded_close", elapsed, 0, 0, 0, networkName, null, null)
        UserStateService.addAdSpentSeconds(elapsed)
        // After posting, the field is cleared, so a second close event for the same show posts
        // nothing.
        if (rewardedClosedCallback != null) {
            ServiceLocator.eventDispatcher.post(RewardedClosedEvent(rewardedClosedCallback!!, rewardedReceived))
            rewardedClosedCallback = null
        }
    }

    fun onRewardedLoadFailed(code: String) {
        AdsAnalytics.trackEvent("rewarded_error", 0, 0, 0, 0, code, null, null)
        rewardedShowAdTag = ""
        rewardedNeedFetch = true
        AdsLogger.log("AdsManager.OnRewardedFailedEvent")
        // Interstitial and rewarded share one backoff, so a failure of either lengthens the sleep
        // for both, and a load of either resets it.
        processLoadFail()
    }

    /**
     * Same gate as showRewarded but with no debounce and no stored state. Premium users are not
     * excluded here, unlike with interstitials. isPlaceBlocked can still update the
     * forced-impression counter and the first-interstitial mark.
     */
    fun canShowRewarded(placeTag: String?): Boolean {
        if (!adsInitialized) return false

        // Null and empty names map to fixed place names, so these cases can be configured and
        // appear in the analytics events.
        val correctedTag = when {
            placeTag == null -> "ad_rewarded_null"
            placeTag.isEmpty() -> "ad_rewarded_empty"
            else -> placeTag
        }

        if (isPlaceBlocked(correctedTag, true, 0)) return false

        return adsController.isRewardedLoaded()
    }

    /**
     * Places absent from the config, and every place before the config loads, count as active;
     * only status off makes this false.
     */
    fun isPlaceActive(adPlaceName: String): Boolean {
        val configLoaded = RemoteConfigManager.isConfigLoaded()
        var disabled = false
        if (configLoaded) {
            disabled = SayKitCore.getRuntimeConfig().findAdsPlace(adPlaceName)?.status == MEDIATED_AD_OFF
        }
        return !disabled
    }

    /**
     * Called after each impression. It returns without counting when the place or its group is
     * missing from the config, so impressions at the default places built in isPlaceBlocked are
     * not counted.
     */
    private fun countAdShownAtPlace(adPlaceName: String) {
        val adPlace = SayKitCore.getRuntimeConfig().findAdsPlace(adPlaceName) ?: return
        val adGroup = SayKitCore.getRuntimeConfig().findAdsGroup(adPlace.group) ?: return

        val now = Timestamps.now()

        // A shown ad restarts the forced-impression cycle for the whole group.
        skippedCountPerGroup[adGroup.group] = 0

        val skipPeriodEnd = Storage.getSkipPeriodEnds()[adGroup.group] ?: 0
        val skipPeriodCount = Storage.getSkipPeriodCounts()[adGroup.group] ?: 0

        val newSkipPeriodCount: Int
        // A missing end reads as 0 and opens a new window. Example: duration 600 at now 1000 sets
        // the end to 1600 with count 1; another impression at 1200 makes the count 2.
        if (skipPeriodEnd < now) {
            val periodEnds = Storage.getSkipPeriodEnds().toMutableMap()
            periodEnds[adGroup.group] = adGroup.skip_period_duration + now
            Storage.setSkipPeriodEnds(periodEnds)
            newSkipPeriodCount = 1
        } else {
            newSkipPeriodCount = skipPeriodCount + 1
        }

        // Keeps the stored count at least 1 even if an earlier stored value was negative.
        val finalSkipPeriodCount = if (newSkipPeriodCount >= 1) newSkipPeriodCount else 1

        val periodCounts = Storage.getSkipPeriodCounts().toMutableMap()
        periodCounts[adGroup.group] = finalSkipPeriodCount
        Storage.setSkipPeriodCounts(periodCounts)
    }

    /**
     * Clears the tag of the failed ad, asks the loop to refetch and lengthens the shared backoff.
     */
    fun onInterstitialLoadFailed(errorCode: String) {
        AdsAnalytics.trackEvent("interstitial_error", 0, 0, 0, 0, errorCode, null, null)
        interstitialShowAdTag = ""
        interstitialNeedFetch = true
        processLoadFail()
        AdsLogger.log("AdsManager.onInterstitialFailedEvent")
    }

    /**
     * The caller's callback is told about the failure through the dispatcher and cleared;
     * currentType goes back to None so focus events are no longer tied to this ad.
     */
    fun onInterstitialShowFailed(error: String, networkName: String) {
        AdsLogger.log("AdsManager.OnInterstitialShowFailed")
        interstitialShowAdTag = ""
        interstitialNeedFetch = true
        val callback = interstitialClosedCallback
        if (callback != null) {
            ServiceLocator.eventDispatcher.post(InterstitialShowFailedEvent(callback))
            interstitialClosedCallback = null
        }
        AdsAnalytics.trackEvent("interstitial_failed", 0, 0, 0, 0, error, networkName, null)
        currentType = AdType.None
    }

    /**
     * Focus regained during a fullscreen ad is reported with that ad's loaded unit id; losing
     * focus is reported the same way for every type.
     */
    fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            when (currentType) {
                AdType.None -> ServiceLocator.adsFocusTracker.onFocusGained()
                AdType.Interstitial -> ServiceLocator.adsFocusTracker.onFocusGainedDuringInterstitial(interstitialAdsId)
                AdType.Rewarded -> ServiceLocator.adsFocusTracker.onFocusGainedDuringRewarded(rewardedAdsId)
            }
        } else {
            ServiceLocator.adsFocusTracker.onFocusLost()
        }
    }

    fun onRewardedShowFailed(error: String, networkName: String) {
        AdsAnalytics.trackEvent("rewarded_failed", 0, 0, 0, 0, error, networkName, null)
        AdsLogger.log("AdsManager.OnRewardedShowFailed")
        if (rewardedClosedCallback != null) {
            ServiceLocator.eventDispatcher.post(RewardedShowFailedEvent(rewardedClosedCallback!!))
            rewardedClosedCallback = null
        }
        rewardedShowAdTag = ""
        rewardedNeedFetch = true
        currentType = AdType.None
    }

    /**
     * The impression is attributed to the place stored by show, not to networkName. Logging to the
     * impression manager runs on the io dispatcher unless disabled remotely.
     */
    fun onRewardedShown(impressionAmount: Float, networkName: String) {
        // Set at impression as well as at close, so the rewarded cooldown counts from whichever
        // came last.
        lastRewardedTimestamp = Timestamps.now()
        AdsAnalytics.trackEvent("rewarded_imp", 0, 0, 0, 0, networkName, rewardedPlaceName, null)
        // Revenue is added immediately; only the per-impression log is moved to the io dispatcher
        // so the caller's thread is not held.
        ImpressionLogManager.addRevenue(impressionAmount)
        val entity = ImpressionRecord("r", lastRewardedTimestamp)
        if (SayKitCore.getRuntimeConfig().runtime.disable_imp_manager == 0) {
            ServiceLocator.coroutineScope.launch(ServiceLocator.dispatchers.io()) {
                ImpressionLogManager.logImpression(entity, impressionAmount)
            }
        }
        ServiceLocator.liveUpdateManager.onAdImpression()
        // Uses the place stored by showRewarded, so the group skip-period window advances for that
        // place's group.
        countAdShownAtPlace(rewardedPlaceName)
    }

    fun onRewardedLoaded(networkName: String, adUnitId: String) {
        val now = Timestamps.now()
        // Load latency is the seconds since the fetch pass that requested it.
        AdsAnalytics.trackEvent("rewarded_loaded", now - lastRewardedRequestTimestamp, 0, 0, 0, networkName, null, null)
        AdsLogger.log("AdsManager.OnRewardedLoadedEvent")
        delayValue = 0.5
        delayMaxFlag = false
        // Resets to 1 rather than the initial 2, so the first failure after a load sleeps 0.25 s.
        nextDelayValue = 1
        AdsLogger.log("AdsManager CleanDelayValue $delayValue")
        rewardedAdsId = adUnitId
        rewardedShowAdTag = networkName
    }

    fun onRewardedReceived(networkName: String) {
        rewardedReceived = true
        AdsAnalytics.trackEvent("rewarded_received", 0, 0, 0, 0, networkName, null, null)
    }

    fun onBannerClicked(networkName: String, adUnitId: String) {
        analytics().track("banner_click", false, false, null, null, 0, 0, 0, networkName, adUnitId)
    }

    /**
     * Mirrors onRewardedClosed: reports clicks, restarts the interstitial gap, raises the fetch
     * flag, measures the time spent and posts the callback once.
     */
    fun onInterstitialDismissed(networkName: String) {
        if (interstitialClickCount > 0) {
            AdsAnalytics.trackEvent("interstitial_click", interstitialClickCount, 0, 0, 0, networkName, null, null)
        }
        AdsLogger.log("AdsManager.OnInterstitialDismissed")
        lastInterstitialTimestamp = Timestamps.now()
        currentType = AdType.None
        interstitialShowAdTag = ""
        interstitialNeedFetch = true
        val elapsed = Timestamps.now() - interstitialShowStartTimestamp
        AdsAnalytics.trackEvent("interstitial_close", elapsed, 0, 0, 0, networkName, null, null)
        UserStateService.addAdSpentSeconds(elapsed)
        if (interstitialClosedCallback != null) {
            ServiceLocator.eventDispatcher.post(InterstitialDismissedEvent(interstitialClosedCallback!!))
            interstitialClosedCallback = null
        }
    }

    /**
     * Runs once from initialize. It chooses the unit ids, marks the manager initialized, prepares
     * the banner and, unless auto banners are disabled, shows one after the playing-time delay.
     */
    suspend fun initRoutine() {
        val config = SayKitCore.getConfig()
        val remote = RemoteConfigManager.getConfig().ads_settings

        val nativeId: String?
        val bannerAdUnitId: String?
        val interstitialAdUnitId: String?
        val rewardedAdUnitId: String?
        if (BooleanParser.parse(remote.maxsdk_enabled)) {
            // Blank or whitespace ids become null, which lets the elvis fallback pick the remote
            // id.
            nativeId = remote.maxsdk_native_id.trimOrNullIfBlank()
            bannerAdUnitId = config.bannerAdUnitId.trimOrNullIfBlank()
                ?: remote.maxsdk_banner_id.trimOrNullIfBlank()
            interstitialAdUnitId = config.interstitialAdUnitId.trimOrNullIfBlank()
                ?: remote.maxsdk_interstitial_id.trimOrNullIfBlank()
            rewardedAdUnitId = config.rewardedAdUnitId.trimOrNullIfBlank()
                ?: remote.maxsdk_rewarded_id.trimOrNullIfBlank()
        } else {
            ServiceLocator.logger.warning("[AdsManager][initRoutine] maxsdk_enabled=false")
            analytics().track("sk_mediation_error", false, false, null, null, 0, 0, 0, null, null)
            bannerAdUnitId = config.bannerAdUnitId.trimOrNullIfBlank()
            interstitialAdUnitId = config.interstitialAdUnitId.trimOrNullIfBlank()
            rewardedAdUnitId = config.rewardedAdUnitId.trimOrNullIfBlank()
            nativeId = null
        }

        // Ids are set before adsInitialized becomes true, so every gated call finds them in place.
        adsController.setAdUnitIds(
            nativeId,
            bannerAdUnitId,
            interstitialAdUnitId,
            rewardedAdUnitId
        )

        appStartTimestamp = Timestamps.now()
        adsInitialized = true

        // Both fetch flags are set so the first pass of runFetchLoop requests both ad
        // types.
        interstitialShowAdTag = ""
        interstitialNeedFetch = true
        rewardedShowAdTag = ""
        rewardedNeedFetch = true

        val ads = RemoteConfigManager.getConfig().ads_settings
        // Banner preparation is skipped for premium users or when banners are disabled remotely;
        // interstitial and rewarded fetching is still enabled above.
        if (!BooleanParser.parse(ads.banner_disabled) && !Storage.isPremium()) {
            adsController.prepare()
        }
        // Returns after setting the fetch flags, so the ads still load without an automatic
        // banner.
        if (config.disableAutoBanner) return
        if (!config.disableAutoBannerTimeouts) {
            val elapsed = PlaybackTracker.getPlayingTime()
            // Waits out the rest of timerDelay. Example: 4 s of playing time gives a 6 s wait
            // before the banner check.
            if (elapsed < timerDelay) {
                delay(timerDelay - elapsed)
            }
            withContext(ServiceLocator.dispatchers.main()) { }
        }
        // Checked after the wait, so hideBanner during the wait prevents the automatic banner;
        // showBannerAd applies its own checks again.
        if (autoBannerEnabled) {
            showBannerAd()
        }
    }

    fun onInterstitialLoaded(networkName: String, adUnitId: String, revenue: Double) {
        val now = Timestamps.now()
        AdsAnalytics.trackEvent("interstitial_loaded", now - lastInterstitialRequestTimestamp, 0, 0, 0, networkName, null, null)
        AdsLogger.log("AdsManager.onInterstitialLoadedEvent")
        delayValue = 0.5
        delayMaxFlag = false
        nextDelayValue = 1
        AdsLogger.log("AdsManager CleanDelayValue $delayValue")
        interstitialAdsId = adUnitId
        interstitialShowAdTag = networkName
        // The load's revenue is forwarded to liveUpdateManager.
        ServiceLocator.liveUpdateManager.onInterstitialLoaded(networkName, revenue)
    }

    fun onInterstitialShown(impressionAmount: Float, networkName: String) {
        AdsLogger.log("AdsManager.onInterstitialShownEvent")
        lastInterstitialTimestamp = Timestamps.now()
        AdsAnalytics.trackEvent("interstitial_imp", 0, 0, 0, 0, networkName, interstitialPlaceName, null)
        ImpressionLogManager.addRevenue(impressionAmount)
        val entity = ImpressionRecord("i", lastInterstitialTimestamp)
        if (SayKitCore.getRuntimeConfig().runtime.disable_imp_manager == 0) {
            ServiceLocator.coroutineScope.launch(ServiceLocator.dispatchers.io()) {
                ImpressionLogManager.logImpression(entity, impressionAmount)
            }
        }
        ServiceLocator.liveUpdateManager.onAdImpression()
        // Advances the group's forced-impression reset and skip-period count for the place stored
        // by showInterstitial.
        countAdShownAtPlace(interstitialPlaceName)
        interstitialShowAdTag = ""
        // Unlike rewarded, the next interstitial is requested as soon as this one is shown, not
        // only after dismissal.
        interstitialNeedFetch = true
        // Resets the live-update playing-time baseline, which feeds the minPlayingTime check in
        // isPlaceBlocked.
        ServiceLocator.liveUpdateManager.resetMinPlayingTime()
    }

    /**
     * Never returns; it runs in initialize's coroutine until that is cancelled. Each pass applies
     * the watchdogs, issues at most one request per ad type, and then sleeps for the shared
     * backoff.
     */
    suspend fun runFetchLoop() {
        // Minimum seconds between two fetch passes of the same type.
        val fetchInterval = 1
        while (true) {
            val now = Timestamps.now()

            // Watchdog: when enabled, no ad is loaded and more seconds than the limit have passed
            // since the last request, fetching is forced again. Example: limit 30, last request at
            // 100 and now 131 raises the flag.
            if (SayKitCore.getRuntimeConfig().ads_settings.watchdog_interstitial > 0) {
                if (!adsController.isInterstitialLoaded()
                    && now - lastInterstitialRequestTimestamp > SayKitCore.getRuntimeConfig().ads_settings.watchdog_interstitial
                ) {
                    AdsAnalytics.trackEvent(
                        "interstitial_watchdog",
                        0, 0, 0, 0,
                        null, null, null
                    )
                    interstitialNeedFetch = true
                }
            }

            if (SayKitCore.getRuntimeConfig().ads_settings.watchdog_rewarded > 0) {
                if (!adsController.isRewardedLoaded()
                    && now - lastRewardedRequestTimestamp > SayKitCore.getRuntimeConfig().ads_settings.watchdog_rewarded
                ) {
                    AdsAnalytics.trackEvent(
                        "rewarded_watchdog",
                        0, 0, 0, 0,
                        null, null, null
                    )
                    rewardedNeedFetch = true
                }
            }

            // Premium users get no interstitial requests, but the flag stays raised, so fetching
            // resumes if premium ends.
            if (interstitialNeedFetch && now - lastInterstitialRequestTimestamp >= fetchInterval && !Storage.isPremium()) {
                // The timestamp, the cleared flag and the fetch event are recorded even when an ad
                // is already loaded; load is called only when none is.
                lastInterstitialRequestTimestamp = now
                interstitialNeedFetch = false
                AdsAnalytics.trackEvent(
                    "interstitial_fetch",
                    0, 0, 0, 0,
                    null, null, null
                )
                if (!adsController.isInterstitialLoaded()) {
                    adsController.loadInterstitial()
                }
            }

            if (rewardedNeedFetch && now - lastRewardedRequestTimestamp >= fetchInterval) {
                lastRewardedRequestTimestamp = now
                rewardedNeedFetch = false
                AdsAnalytics.trackEvent(
                    "rewarded_fetch",
                    0, 0, 0, 0,
                    null, null, null
                )
                if (!adsController.isRewardedLoaded()) {
                    adsController.loadRewarded()
                }
            }

            // Normally 0.5 s; after repeated failures it grows up to maxDelay.
            delay(delayValue.seconds)
        }
    }

    /**
     * Same checks as showInterstitial, but with no debounce and no stored state. isPlaceBlocked
     * can still advance the forced-impression counter and mark the first interstitial as shown.
     */
    fun canShowInterstitial(placeName: String?, countdown: Int): Boolean {
        if (!adsInitialized) return false

        val corrected = when {
            placeName == null -> "ad_interstitial_null"
            placeName.isEmpty() -> "ad_interstitial_empty"
            else -> placeName
        }

        if (Storage.isPremium()) return false
        if (isPlaceBlocked(corrected, false, countdown)) return false
        if (!hasMemoryForFullscreenAd()) return false
        return adsController.isInterstitialLoaded()
    }

    // Returns true when the ad for this place must not be shown now.
    private fun isPlaceBlocked(placeName: String, isRewarded: Boolean, countdown: Int): Boolean {
        val configLoaded = RemoteConfigManager.isConfigLoaded()
        // Before the remote config loads, no place is blocked.
        if (!configLoaded) return false

        var adPlace = SayKitCore.getRuntimeConfig().findAdsPlace(placeName)
        // An unknown place gets a default in group "default": rewarded is always allowed and
        // interstitial uses the skip rules.
        if (adPlace == null) {
            logEventOnce(placeName, "ads_place_not_found", "")
            adPlace = AdsPlace().apply {
                if (isRewarded) {
                    type = "rewarded"
                    status = MEDIATED_AD_ALWAYS
                } else {
                    type = "interstitial"
                    status = MEDIATED_AD_SKIP
                }
                this.place = placeName
                group = "default"
            }
        }

        val status = adPlace.status

        if (status == MEDIATED_AD_OFF) {
            logEventOnce(placeName, "ads_off", "")
            return true
        }

        // Status always bypasses every cooldown, memory aside, which the callers check separately.
        if (status == MEDIATED_AD_ALWAYS) {
            return false
        }

        if (status == MEDIATED_AD_SKIP) {
            val serverCooldowns = ServiceLocator.liveUpdateManager.getPlayingTime()

            val minPlayingTime = serverCooldowns.minPlayingTime
            val interCooldown = serverCooldowns.showTimeout

            // Any positive server cooldown switches to the server path below and skips the group
            // rules entirely.
            val hasServerCooldown = interCooldown > Duration.ZERO || minPlayingTime > Duration.ZERO
            if (!hasServerCooldown) {
                val adGroup = SayKitCore.getRuntimeConfig().findAdsGroup(adPlace.group)
                if (adGroup == null) {
                    logEventOnce(adPlace.group, "ads_group_not_found", "")
                    // A skip place whose group is missing from the config is always blocked.
                    return true
                }

                val now = Timestamps.now()
                val timeSinceStart = now - appStartTimestamp
                // The longer first-start delay applies only in the first session, only while no
                // interstitial has been marked shown, and only if it is configured.
                // countdown is subtracted from whichever delay is chosen. Example:
                // skip_after_start 30 and countdown 5 allow the ad once more than 25 s have passed
                // since initRoutine.
                val requiredDelay = if (AdsAnalytics.getSessionCount() <= 1 && adGroup.skip_after_first_app_start > 0 && !AdsAnalytics.isFirstInterstitialShown()) {
                    AdsLogger.log("AdsManager.GetSkipAfterStart: skip_after_first_app_start.")
                    adGroup.skip_after_first_app_start
                } else {
                    adGroup.skip_after_start
                }.minus(countdown)

                if (timeSinceStart <= requiredDelay) {
                    logEventOnce(placeName, "ads_skip_start", "")
                    return true
                }

                // The first interstitial is marked once the start delay has passed, even if a
                // later check blocks this call or the place is a rewarded one with status skip.
                if (!AdsAnalytics.isFirstInterstitialShown()) {
                    AdsAnalytics.markFirstInterstitialShown()
                    if (AdsAnalytics.getSessionCount() <= 1 && adGroup.skip_after_first_app_start > 0) {
                        AdsAnalytics.trackEvent("sk_first_inter_shown", adGroup.skip_after_first_app_start, AdsAnalytics.getSessionCount(), 0, 0, null, null, null)
                    }
                }

                // Forced impressions: the per-group counter advances at most once per more than
                // one second, so repeated checks within the same second count once. With
                // force_impression_every 3, every third counted check is allowed regardless of the
                // timeouts below. countAdShownAtPlace resets the counter to 0 after a shown
                // ad.
                if (adGroup.force_impression_every > 0) {
                    val currentSkippedCounter = skippedCountPerGroup[adGroup.group] ?: 0
                    val lastSkippedTimestamp = lastSkippedTimestampPerGroup[adGroup.group] ?: 0
                    var nextSkippedCounter = currentSkippedCounter

                    if (now - lastSkippedTimestamp > 1) {
                        nextSkippedCounter++
                        skippedCountPerGroup[adGroup.group] = nextSkippedCounter
                        lastSkippedTimestampPerGroup[adGroup.group] = now
                    }

                    // The test runs even when the counter did not advance, so with
                    // force_impression_every 3 and the count at 3, each repeat call in that same
                    // second is allowed too.
                    if (nextSkippedCounter % adGroup.force_impression_every == 0) {
                        logEventOnce(placeName, "ads_force_impression", "")
                        return false
                    }
                }

                // Both the interstitial and rewarded gaps must exceed their group limits,
                // shortened by countdown. Example: skip_after_interstitial 60, countdown 0, last
                // interstitial 61 s ago passes this part.
                if (now - lastInterstitialTimestamp > adGroup.skip_after_interstitial - countdown &&
                    now - lastRewardedTimestamp > adGroup.skip_after_rewarded - countdown) {
                    // Within an active skip period window, at most skip_period_limit ads pass. The
                    // window and count are persisted in Storage and advanced by
                    // countAdShownAtPlace.
                    if (adGroup.skip_period_duration > 0) {
                        val periodEndTimestamp = Storage.getSkipPeriodEnds()[adGroup.group] ?: 0
                        val skippedCountPeriod = Storage.getSkipPeriodCounts()[adGroup.group] ?: 0

                        // Blocks only while the window is still open and the limit is reached.
                        // Example: limit 2 with two impressions in the window blocks until the
                        // stored end passes.
                        if (periodEndTimestamp >= now && skippedCountPeriod >= adGroup.skip_period_limit) {
                            logEventOnce(placeName, "ads_skip_period", "")
                            return true
                        }
                    }
                    return false
                }

                logEventOnce(placeName, "ads_skip", "")
                return true
            }

            // The stored Int timestamps are converted with .seconds and compared as second counts
            // against this Duration.
            val serverNow = ServiceLocator.currentDuration.value

            if (interCooldown > Duration.ZERO) {
                // Example: cooldown 60 s, last interstitial at 1000 s and serverNow 1030 s gives
                // 30 < 60, so the place is blocked.
                if (serverNow - lastInterstitialTimestamp.seconds < interCooldown) {
                    analytics().track(
                        "interstitial_server_skip",
                        false,
                        false,
                        null,
                        null,
                        interCooldown.inWholeSeconds.toInt(),
                        0,
                        0,
                        "timeout",
                        null
                    )
                    return true
                }

                // Rewarded impressions and closes use the same interCooldown as interstitials.
                if (serverNow - lastRewardedTimestamp.seconds < interCooldown) {
                    analytics().track(
                        "interstitial_server_skip",
                        false,
                        false,
                        null,
                        null,
                        interCooldown.inWholeSeconds.toInt(),
                        0,
                        0,
                        "timeout",
                        null
                    )
                    return true
                }
            }

            // Requires PlaybackTracker playing time to reach the server minimum;
            // onInterstitialShown resets the live-update baseline after each impression.
            if (minPlayingTime > Duration.ZERO
                && PlaybackTracker.getPlayingTime() < minPlayingTime
            ) {
                analytics().track(
                    "interstitial_server_skip",
                    false,
                    false,
                    null,
                    null,
                    minPlayingTime.inWholeSeconds.toInt(),
                    0,
                    0,
                    "min_ptime",
                    null
                )
                return true
            }
            return false
        }

        // Any status other than off, always or skip blocks the place.
        return true
    }

    /**
     * countdown is passed into the place rules as seconds taken off the group delays. Returns true only
     * when the SDK show call was made.
     */
    fun showInterstitial(countdown: Int, placeName: String?, callback: SayKitInterstitialClosedCallback?): Boolean {
        if (!adsInitialized) return false

        val corrected = when {
            placeName == null -> "ad_interstitial_null"
            placeName.isEmpty() -> "ad_interstitial_empty"
            else -> placeName
        }

        if (Storage.isPremium()) return false
        if (isPlaceBlocked(corrected, false, countdown)) return false
        if (!hasMemoryForFullscreenAd()) return false
        if (adsController.isInterstitialLoaded()) {
            // Debounce: with the last call at 100, a call at 101 is rejected and one at 102
            // proceeds.
            if (Timestamps.now() - lastInterstitialShowCallTimestamp <= 1) return false

            lastInterstitialShowCallTimestamp = Timestamps.now()
            // Reports the network name of the loaded ad that is about to be shown.
            logEventOnce(corrected, "interstitial_tag", interstitialShowAdTag)

            // The callback, place and start time are stored before the SDK call, so the shown and
            // dismissed handlers that follow read this show's values.
            interstitialClosedCallback = callback
            interstitialPlaceName = corrected
            currentType = AdType.Interstitial
            interstitialShowStartTimestamp = Timestamps.now()
            interstitialClickCount = 0

            SayKitCore.getRuntimeConfig().runtime.disable_new_interstitial_ads
            adsController.showInterstitialAd()
            return true
        }
        logEventOnce(corrected, "interstitial_not_loaded", "")
        return false
    }

    /**
     * Unlike showInterstitial, there is no premium or memory check, and countdown is always 0.
     */
    fun showRewarded(adPlaceName: String?, callback: SayKitRewardedClosedCallback?): Boolean {
        if (!adsInitialized) return false

        val corrected = when {
            adPlaceName == null -> "ad_rewarded_null"
            adPlaceName.isEmpty() -> "ad_rewarded_empty"
            else -> adPlaceName
        }

        if (isPlaceBlocked(corrected, true, 0)) return false
        if (adsController.isRewardedLoaded()) {
            // Same one-second debounce as showInterstitial.
            if (Timestamps.now() - lastRewardedShowCallTimestamp <= 1) return false

            lastRewardedShowCallTimestamp = Timestamps.now()
            logEventOnce(corrected, "rewarded_tag", rewardedShowAdTag)

            rewardedClosedCallback = callback
            rewardedPlaceName = corrected
            // Cleared per show, so the reward flag reported on close applies only to this show.
            rewardedReceived = false
            currentType = AdType.Rewarded
            rewardedShowStartTimestamp = Timestamps.now()
            rewardedClickCount = 0
            adsController.showRewardedAd()
            return true
        }
        logEventOnce(corrected, "rewarded_not_loaded", "")
        return false
    }

    // Sends an event for a place at most once per 15 seconds.
    private fun logEventOnce(placeName: String, reason: String, networkName: String) {
        // networkName is not part of the key, so the same place and reason are throttled together
        // across networks. Example: calls at 100 and 110 send one event; a call at 115 sends a
        // second.
        val key = "${placeName}_$reason"
        val lastTimestamp = lastEventTimeByKey[key]

        val shouldLog = lastTimestamp == null || Timestamps.now() - lastTimestamp >= 15

        if (shouldLog) {
            lastEventTimeByKey[key] = Timestamps.now()
            AdsAnalytics.trackEvent(reason, 0, 0, 0, 0, placeName, networkName, null)
        }
    }

    private fun analytics(): Analytics {
        return ServiceLocator.analytics
    }

    fun isInitialized(): Boolean {
        return adsInitialized
    }

    fun isInterstitialLoaded(): Boolean {
        return adsController.isInterstitialLoaded()
    }

    fun isRewardedLoaded(): Boolean {
        return adsController.isRewardedLoaded()
    }

    /**
     * Also stops the automatic banner in initRoutine; a direct showBannerAd call does not check
     * this flag.
     */
    fun hideBanner() {
        autoBannerEnabled = false
        adsController.hideBanner()
    }

    /** Starts the ads once the remote config is there: the fetch loop and initRoutine. */
    fun initialize() {
        ServiceLocator.coroutineScope.launch(ServiceLocator.dispatchers.main()) {
            // Suspends until the remote config is loaded, because the ad unit ids and place rules
            // come from it.
            CoroutineHelpers.awaitCondition { RemoteConfigManager.isConfigLoaded() }
            // Child coroutine, so the fetch loop runs alongside initRoutine on the main dispatcher
            // and is cancelled with this coroutine.
            launch { runFetchLoop() }
            initRoutine()
        }
    }

    /**
     * Empty string when no advertising id is available.
     */
    fun advertisingId(): String = ServiceLocator.advertisingIdManager.value.orEmpty()

    // The activity reports pause (true) and resume (false).
    fun reportAdState(paused: Boolean) {
        // Pause reports lost focus and stops the controller; resume does the opposite. Both
        // controller calls are ignored until initialization.
        onFocusChanged(!paused)
        if (paused) onStop() else onResume()
    }

    // Consent changed: the SDK gets the new consent.
    fun refreshAds() {
        // Ignored before initialization.
        if (adsInitialized) adsController.refresh()
    }

    fun resumeAds() = refreshAds()

    private fun Storage.getSkipPeriodEnds(): Map<String, Int> = getAdsGroupPeriodEnds().toIntMap()
    private fun Storage.getSkipPeriodCounts(): Map<String, Int> = getAdsGroupPeriodImpressions().toIntMap()
    private fun Storage.setSkipPeriodEnds(map: Map<String, Int>) = setAdsGroupPeriodEnds(map)
    private fun Storage.setSkipPeriodCounts(map: Map<String, Int>) = setAdsGroupPeriodImpressions(map)
    /**
     * Stored maps hold untyped values: numbers are truncated to Int, anything else becomes 0, and
     * a null map becomes empty. Example: 5.0 gives 5.
     */
    private fun Map<String, Any>?.toIntMap() = orEmpty().mapValues { (it.value as? Number)?.toInt() ?: 0 }
}
