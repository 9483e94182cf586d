/*
 * Builds the SDK's own analytics events and offers one call per game event. track assembles an
 * AnalyticsEvent from its arguments plus the current level, the session count and the two stored
 * currency balances. It lets the event factory finish the event and drops it if the validator
 * rejects it. Level, chunk and first-interstitial state is held here or in ServiceLocator's
 * trackers. Start calls must therefore come before their completed or failed calls, or the later
 * events carry stale values.
 */
package pellevan.saykit.core

/** The analytics event API under the name the container and its users give it. */
typealias Analytics = AdsAnalytics

/**
 * Every SayKit event goes through [track]: built with an id, checked, queued (stored so it survives a restart)
 * and uploaded by the scheduler once [startSending] ran.
 */
object AdsAnalytics {
    /**
     * Preference keys for the balances: the setters below write them, and every tracked event
     * reads them back.
     */
    private const val HARD_KEY = "SAYKIT_HARD_BALANCE"
    private const val SOFT_KEY = "SAYKIT_SOFT_BALANCE"

    /**
     * Set only by trackChunkStarted. Before the first chunk starts, completed and failed report an
     * empty name and number 0.
     */
    private var chunkName = ""
    private var chunkNumber = 0
    /**
     * Held only in memory, so it reads false again after the process restarts.
     */
    private var firstInterstitialShown = false

    /** [immediately] stores the event before returning; [urgent] wakes the sender. */
    fun track(
        name: String, immediately: Boolean = false, urgent: Boolean = false, tag: String? = null,
        connectionType: String? = null, param1: Int = 0, param2: Int = 0, param3: Int = 0,
        extra: String? = null, extra2: String? = null, param4: Int = 0,
    ) {
        // The level comes from LevelTracker.current, so an active override replaces the last
        // tracked level in every event.
        val event = ServiceLocator.eventFactory.create(AnalyticsEvent(
            name, param1, param2, param3, param4, extra, extra2, tag, connectionType,
            ServiceLocator.levelTracker.current, getSessionCount(),
            PrefsCache.getInt(HARD_KEY), PrefsCache.getInt(SOFT_KEY),
        ))
        // A rejected event is logged by name and dropped; it is not queued and does not wake the
        // scheduler.
        if (!ServiceLocator.eventValidator.isValid(event)) {
            AdsLogger.log("[AdsAnalytics] invalid event: $name")
            return
        }
        AdsLogger.log("[AdsAnalytics] $event")
        ServiceLocator.eventQueue.add(event, immediately)
        // Waking happens after queuing, so the sender finds the event already in the queue.
        if (urgent) ServiceLocator.eventScheduler.wake()
    }

    /**
     * Maps the parameters by name and leaves immediately and urgent false, so these events wait
     * for the normal send cycle.
     */
    fun trackEvent(
        name: String, param1: Int = 0, param2: Int = 0, param3: Int = 0, param4: Int = 0,
        extra: String? = null, extra2: String? = null, tag: String? = null,
    ) = track(name, tag = tag, param1 = param1, param2 = param2, param3 = param3, param4 = param4, extra = extra, extra2 = extra2)

    /** Ping events of the impression log. */
    fun logAdEvent(name: String) = trackEvent(name)

    fun trackLevelStarted(level: Int, score: Int, number: Int, tag: String, extra1: String, extra2: String) {
        // The level is stored before the event is built, so this event and all later ones carry it
        // unless an override is active.
        ServiceLocator.levelTracker.level = level
        // The attempt is counted before the event is tracked, whereas a completion is reported to
        // UserStateService only after its event is queued.
        UserStateService.onLevelAttempt()
        trackEvent("level_started", level, score, number, 0, extra1, extra2, tag)
    }

    fun trackLevelCompleted(level: Int, score: Int, number: Int, tag: String, extra1: String, extra2: String) {
        ServiceLocator.levelTracker.level = level
        trackEvent("level_completed", level, score, number, 0, extra1, extra2, tag)
        UserStateService.onLevelCompleted(level)
    }

    fun trackLevelFailed(level: Int, score: Int, number: Int, tag: String, extra1: String, extra2: String) {
        ServiceLocator.levelTracker.level = level
        trackEvent("level_failed", level, score, number, 0, extra1, extra2, tag)
    }

    /**
     * Extra starts put 0 in param1 and the number in param2. Completed and failed put the score
     * first: score 120 and number 3 give param1 120 and param2 3.
     */
    fun trackLevelExtraStarted(number: Int, tag: String, extra1: String, extra2: String) =
        trackEvent("level_extra_started", 0, number, extra = extra1, extra2 = extra2, tag = tag)

    fun trackLevelExtraCompleted(score: Int, number: Int, tag: String, extra1: String, extra2: String) =
        trackEvent("level_extra_completed", score, number, extra = extra1, extra2 = extra2, tag = tag)

    fun trackLevelExtraFailed(score: Int, number: Int, tag: String, extra1: String, extra2: String) =
        trackEvent("level_extra_failed", score, number, extra = extra1, extra2 = extra2, tag = tag)

    fun trackLevelStageStarted(number: Int, tag: String, extra1: String, extra2: String) =
        trackEvent("level_stage_started", 0, number, extra = extra1, extra2 = extra2, tag = tag)

    /**
     * The arguments here take number before score, yet score still goes to param1 and number to
     * param2.
     */
    fun trackLevelStageCompleted(number: Int, score: Int, tag: String, extra1: String, extra2: String) =
        trackEvent("level_stage_completed", score, number, extra = extra1, extra2 = extra2, tag = tag)

    fun trackLevelStageFailed(number: Int, score: Int, tag: String, extra1: String, extra2: String) =
        trackEvent("level_stage_failed", score, number, extra = extra1, extra2 = extra2, tag = tag)

    /** Completed and failed report the chunk that was last started. */
    fun trackChunkStarted(name: String, number: Int, params: String) {
        chunkName = name
        chunkNumber = number
        trackEvent("chunk_started", number, extra = name, extra2 = params)
    }

    /**
     * Uses the stored chunk, so calling it twice reports the same chunk twice.
     */
    fun trackChunkCompleted(params: String) = trackEvent("chunk_completed", chunkNumber, extra = chunkName, extra2 = params)

    fun trackChunkFailed(params: String) = trackEvent("chunk_failed", chunkNumber, extra = chunkName, extra2 = params)

    fun trackTutorialStep(name: String, step: String) = trackEvent("tutorial_step", extra = name, extra2 = step)

    fun trackInAppOffer(place: String, extra: String) = trackEvent("inapp_offer", extra = place, extra2 = extra)

    fun trackInterstitialOffer(place: String, extra: String) = trackEvent("interstitial_offer", extra = place, extra2 = extra)

    fun trackRewardedOffer(place: String, extra: String) = trackEvent("rewarded_offer", extra = place, extra2 = extra)

    fun trackApplicationLoaded() = trackEvent("app_loaded")

    /**
     * The seconds go in param1.
     */
    fun trackInitTime(seconds: Int) = trackEvent("init_time", seconds)

    /**
     * The value is only stored; it appears in events from the next tracked one on.
     */
    fun setHardCurrencyBalance(balance: Int) = PrefsCache.putInt(HARD_KEY, balance)

    fun setSoftCurrencyBalance(balance: Int) = PrefsCache.putInt(SOFT_KEY, balance)

    /** Events carry [level] in place of the level last tracked; a negative value ends the override. */
    fun overrideTrackLevel(level: Int) {
        // An override of 0 counts as active, so events then report level 0 rather than the tracked
        // level.
        ServiceLocator.levelTracker.override = level
    }

    /** Starts a session: the session counter moves on, crashes are reported, the install referrer is read once. */
    fun begin() {
        ServiceLocator.sessionTracker.start()
        ServiceLocator.crashReporter.start()
        ServiceLocator.installTracker.start()
    }

    fun getSessionCount(): Int = ServiceLocator.sessionTracker.count

    /** Stores the queued events now. */
    fun flush() = ServiceLocator.eventQueue.save()

    fun startSending() = ServiceLocator.eventScheduler.start()

    fun isFirstInterstitialShown() = firstInterstitialShown

    /**
     * Only ever set here; nothing in this object clears it.
     */
    fun markFirstInterstitialShown() {
        firstInterstitialShown = true
    }
}
