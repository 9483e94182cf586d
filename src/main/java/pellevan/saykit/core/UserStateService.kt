/*
 * Keeps player counters in PrefsCache and turns thresholds into analytics events named in the
 * remote config's comma-separated ping_events list. The init block runs once, when the object is
 * first used. When remote config disables ping events, every public method returns at once. Each
 * on… method updates and stores its counter, then calls trackEvent, which drops names absent from
 * the remote list and sends non-repeatable names only once.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object UserStateService {
    private const val ATTEMPT_COUNT_KEY = "SAYKIT_US_ATTEMPT_COUNT"
    private const val AD_SPENT_SECONDS_KEY = "SAYKIT_US_AD_SPENT_SECONDS"
    private const val START_SESSION_COUNT_KEY = "SAYKIT_US_START_SESSION_COUNT"
    private const val TUTORIAL_FINISH_KEY = "SAYKIT_US_G_TUTORIAL_FINISH"
    private const val SENT_EVENTS_KEY = "SAYKIT_US_SENT_EVENTS"
    private const val MIN_LEVEL_COUNT_KEY = "SAYKIT_US_MIN_LEVEL_COUNT"

    /**
     * Periods and thresholds parsed from the remote event names in init.
     */
    private val levelCompletedEvery: ArrayList<Int> = ArrayList()
    private val sessionDayEvents: ArrayList<Int> = ArrayList()
    private val adTimeEvents: ArrayList<Int> = ArrayList()
    private val levelAttemptEvery: ArrayList<Int> = ArrayList()
    private var remoteEvents: MutableList<String> = mutableListOf()
    private var enabled: Boolean = false
    private var attemptCount: Int = 0
    private var startSessionCount: Int = 0
    private var adSpentSeconds: Int = 0
    private var minLevelCount: Int = 0
    /**
     * Names of non-repeatable events already sent, stored as JSON under SENT_EVENTS_KEY.
     */
    private var sentEvents: SentEventsData = SentEventsData()

    init {
        enabled = RemoteConfigManager.getConfig().runtime.disable_settings_ping_events != 1

        if (enabled) {
            attemptCount = PrefsCache.getInt(ATTEMPT_COUNT_KEY)
            adSpentSeconds = PrefsCache.getInt(AD_SPENT_SECONDS_KEY)
            startSessionCount = PrefsCache.getInt(START_SESSION_COUNT_KEY)
            minLevelCount = PrefsCache.getInt(MIN_LEVEL_COUNT_KEY)

            val json = PrefsCache.getString(SENT_EVENTS_KEY)
            // Unreadable JSON falls back to an empty record, so earlier events can fire again.
            sentEvents = try {
                JsonSerializer.fromJson<SentEventsData>(json, SentEventsTypeToken().getType())
            } catch (ignored: Throwable) {
                SentEventsData()
            }

            val pingEvents = RemoteConfigManager.getConfig().settings.ping_events
                .replace(" ", "")
            // Spaces are stripped first, so "ad_time_10, session_day_3" gives two names that
            // trackEvent matches exactly.
            remoteEvents = pingEvents.split(',').toMutableList()

            AdsLogger.log("UserStateService: remoteEvents:$pingEvents")

            // Periodic and threshold events are encoded in their names, e.g. level_completed_every_N or session_day_N
            remoteEvents.indices.forEach { idx ->
                val parts = remoteEvents[idx].split('_')
                if (parts.size < 3) return@forEach

                if (parts[0] == "level" && parts[1] == "completed" && parts[2] == "every") {
                    // Assumes a fourth part holding a number; "level_completed_every_5" adds 5,
                    // while a missing or non-numeric part is skipped.
                    parts.getOrNull(3)?.toIntOrNull()?.let { levelCompletedEvery.add(it) }
                }
                if (parts[0] == "level" && parts[1] == "attempt" && parts[2] == "every") {
                    parts.getOrNull(3)?.toIntOrNull()?.let { levelAttemptEvery.add(it) }
                }
                // session_day_3 stores 3 as a day threshold; ad_time_N below stores N as minutes
                // of ad time.
                if (parts[0] == "session" && parts[1] == "day") {
                    parts[2].toIntOrNull()?.let { sessionDayEvents.add(it) }
                }
                if (parts[0] == "ad" && parts[1] == "time") {
                    parts[2].toIntOrNull()?.let { adTimeEvents.add(it) }
                }
            }

            AdsLogger.log("UserStateService: SentEvents: $json")
        }
    }

    fun addAdSpentSeconds(seconds: Int) {
        if (!enabled) return
        // Each call counts at most 40 seconds (95 becomes 40, -3 becomes 0); the next check stops
        // adding near Int.MAX_VALUE.
        val sec = seconds.coerceIn(0, 40)
        if (Integer.MAX_VALUE - adSpentSeconds < sec + 5) return

        adSpentSeconds += sec
        PrefsCache.putInt(AD_SPENT_SECONDS_KEY, adSpentSeconds)

        for (i in adTimeEvents.indices) {
            // Every threshold already reached is checked on each call, for example ad_time_10 once
            // 600 seconds add up; trackEvent sends it once.
            if (adSpentSeconds >= adTimeEvents[i] * 60) {
                trackEvent("ad_time_${adTimeEvents[i]}", repeatable = false)
            }
        }
    }

    fun onLevelAttempt() {
        if (!enabled || attemptCount > Integer.MAX_VALUE - 5) return

        attemptCount++
        PrefsCache.putInt(ATTEMPT_COUNT_KEY, attemptCount)

        // Fires only if this exact count is listed, such as level_attempt_3 on the third attempt.
        trackEvent("level_attempt_$attemptCount", repeatable = false)

        for (i in levelAttemptEvery.indices) {
            // Repeatable: with every_5 listed, attempts 5, 10 and 15 each send.
            if (attemptCount % levelAttemptEvery[i] == 0) {
                trackEvent("level_attempt_every_${levelAttemptEvery[i]}", repeatable = true)
            }
        }
    }

    fun onSessionStarted() {
        if (!enabled || startSessionCount > Integer.MAX_VALUE - 5) return

        startSessionCount++
        PrefsCache.putInt(START_SESSION_COUNT_KEY, startSessionCount)

        trackEvent("session_started_$startSessionCount", repeatable = false)

        val start = ImpressionLogManager.impressionData.firstStartTimestamp.seconds

        // A zero first-start value skips the day events.
        if (start == Duration.ZERO) return

        sessionDayEvents.forEach { d ->
            val now = ServiceLocator.currentDuration.value
            // Three days and one hour after first start, session_day_1 through session_day_3
            // qualify, each sent once.
            if (now - start >= d.toDuration(DurationUnit.DAYS)) {
                trackEvent("session_day_$d", repeatable = false)
            }
        }
    }

    private fun trackEvent(event: String, repeatable: Boolean) {
        if (!remoteEvents.contains(event)) return

        if (repeatable) {
            sendEvent(event)
        } else if (!sentEvents.getSentEvents().contains(event)) {
            // Recorded before sending, then persisted, so init reloads it and later calls skip the
            // name.
            sentEvents.getSentEvents().add(event)
            sendEvent(event)
            val json = JsonSerializer.toJson(sentEvents, SentEventsTypeToken().getType())
            PrefsCache.putString(SENT_EVENTS_KEY, json)
            AdsLogger.log("UserStateService: Events JSON: $json")
        }
    }

    fun onTutorialCompleted() {
        if (!enabled) return
        // A stored flag of 1 makes this a one-time event; unlike trackEvent, it ignores the remote
        // list.
        if (PrefsCache.getInt(TUTORIAL_FINISH_KEY) == 0) {
            sendEvent("tutorial_completed")
            PrefsCache.putInt(TUTORIAL_FINISH_KEY, 1)
        }
    }

    /**
     * Logs the name, then forwards it to three analytics sinks.
     */
    private fun sendEvent(event: String) {
        AdsLogger.log("UserStateService: SendEvent: $event")
        AnalyticsLogger.trackEvent(event)
        AnalyticsLogger.logEvent(event)
        AdsAnalytics.logAdEvent(event)
    }

    fun onLevelCompleted(level: Int) {
        if (!enabled) return

        // Walks from the stored level to level inclusive: with 3 stored and level 5, it tries _3,
        // _4 and _5, and sentEvents drops repeats.
        var l = minLevelCount
        while (l <= level) {
            trackEvent("level_completed_$l", repeatable = false)
            if (l == level) break
            l++
        }
        minLevelCount = level
        PrefsCache.putInt(MIN_LEVEL_COUNT_KEY, minLevelCount)

        for (i in levelCompletedEvery.indices) {
            // Repeatable: every_10 fires at levels 10, 20 and so on.
            if (level % levelCompletedEvery[i] == 0) {
                trackEvent("level_completed_every_${levelCompletedEvery[i]}", repeatable = true)
            }
        }
    }
}
