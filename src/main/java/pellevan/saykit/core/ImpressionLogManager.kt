/*
 * Records ad impressions in impressions.json inside the storage directory and turns them into
 * milestone event names, each sent once if the remote config's ping_events lists it. start or
 * loadData must run first so that impressionData holds the saved state or a fresh first-start
 * timestamp. Each logImpression with positive revenue forwards that revenue to analytics. Within
 * seven days of first start it also appends the record, saves it and reports new milestones. Read,
 * parse, serialize and write failures are logged, tracked as "sk_exception" and reported, but
 * never thrown.
 */
package pellevan.saykit.core

import android.os.Bundle
import pellevan.shared.platform.CurrentDuration
import java.io.File

object ImpressionLogManager {

    /**
     * Starting value for the accumulators in buildEventNames, where a timestamp of 0 also means
     * "not set yet".
     */
    const val DEFAULT_VALUE = 0
    private val clock: CurrentDuration get() = ServiceLocator.currentDuration

    var impressionData = ImpressionData()
        private set

    private val impressionsFile = File(
        ServiceLocator.storageLocations.storageDir,
        "impressions.json"
    )

    private const val PURCHASE_MIN = 0.01f

    fun start() = loadData()

    /** Ad revenue (US dollars) goes to Facebook as purchases of at least a cent, summed across restarts. */
    fun addRevenue(revenue: Float) {
        if (revenue <= 0f || RemoteConfigManager.getConfig().runtime.disable_fb_purchase_manager == 1) return
        // Sums below a cent carry over: 0.004 + 0.003 = 0.007 is stored, then adding 0.005 gives
        // 0.012, which is logged, and the stored sum resets to 0.
        val sum = PrefsCache.getPurchaseCpmSum() + revenue
        if (sum >= PURCHASE_MIN) AnalyticsLogger.logPurchase(sum, "USD")
        PrefsCache.setPurchaseCpmSum(if (sum >= PURCHASE_MIN) 0f else sum)
    }

    private fun reportNewImpressions() {
        try {
            val config = RemoteConfigManager.getConfig()
            if (config.ads_settings.ping_events.isEmpty()) {
                AdsLogger.log("ImpressionLogManager. Server events not found")
                return
            }
            // The split does no trimming, so each name must match a generated name exactly.
            val serverEvents = config.ads_settings.ping_events.split(',')
            val events = buildEventNames()

            // analyzedEvents keeps a name from being sent a second time, and saving it below
            // carries that across restarts.
            events.forEach { event ->
                if (serverEvents.contains(event) && !impressionData.analyzedEvents.contains(event)) {
                    AnalyticsLogger.logEvent(event)
                    AnalyticsLogger.trackEvent(event)
                    AdsAnalytics.logAdEvent(event)
                    impressionData.analyzedEvents.add(event)
                }
            }
            saveData(impressionData)
        } catch (e: Throwable) {
            AdsLogger.log(e.message ?: "")
        }
    }

    fun loadData() {
        // A missing file means first start: the current time in whole seconds becomes the install
        // timestamp, and that data is written out at once.
        val loadedData = if (!impressionsFile.exists()) {
            impressionData.firstStartTimestamp =
                ServiceLocator.currentDuration.value.inWholeSeconds.toInt()
            saveData(impressionData)
            impressionData
        } else {
            val jsonText: String? = try {
                ServiceLocator.fileStorage
                    .read(impressionsFile)
            } catch (e: Throwable) {
                ServiceLocator.logger.error("[ImpressionLogManager][readFile]", e)
                ServiceLocator.analytics.trackEvent(
                    "sk_exception",
                    extra = "[ImpressionLogManager][readFile]",
                    extra2 = e.message
                )
                ServiceLocator.errorReporter.report(e)
                null
            }

            val impressions = jsonText?.let { text ->
                try {
                    ServiceLocator.jsonSerializer
                        .fromJson<ImpressionData>(text)
                } catch (e: Throwable) {
                    ServiceLocator.logger.error("[ImpressionLogManager][deserializeData]", e)
                    ServiceLocator.analytics.trackEvent(
                        "sk_exception",
                        extra = "[ImpressionLogManager][deserializeData]",
                        extra2 = e.message
                    )
                    ServiceLocator.errorReporter.report(e)
                    null
                }
            }

            // A file that could not be read or parsed gets the same treatment as a missing one:
            // the data in memory is stamped with the current time and saved over it.
            impressions
                ?: run {
                    impressionData.firstStartTimestamp =
                        clock.value.inWholeSeconds.toInt()
                    saveData(impressionData)
                    impressionData
                }
        }
        impressionData = loadedData
    }

    fun logImpression(
        record: ImpressionRecord,
        revenue: Float
    ) {
        try {
            if (revenue > 0.0f) {
                record.CPM = revenue
                AnalyticsLogger.logRevenue(revenue)
                val params = Bundle()
                params.putString("extra", "ads_earnings")
                params.putFloat("ads_earnings", revenue)
                AnalyticsLogger.logFacebookEvent("Donate", revenue, params)
            }
            // Impressions are only collected during the first seven days after the first start
            val daysSinceInstall = ((Timestamps.now() - impressionData.firstStartTimestamp).toFloat() / 3600 / 24).toInt()
            if (daysSinceInstall < 7) {
                impressionData.data.add(record)
                saveData(impressionData)
                reportNewImpressions()
            }
        } catch (e: Throwable) {
            AdsLogger.log(e.message ?: "")
        }
    }

    /**
     * If serialization fails nothing is written. A write failure leaves the old file contents in
     * place.
     */
    private fun saveData(data: ImpressionData) {
        val json = runCatching { ServiceLocator.jsonSerializer.toJson(data) }
            .onFailure { e ->
                ServiceLocator.logger.error("[ImpressionLogManager][serializeData]", e)
                ServiceLocator.analytics.trackEvent(
                    "sk_exception",
                    extra = "[ImpressionLogManager][serializeData]",
                    extra2 = e.message
                )
                ServiceLocator.errorReporter.report(e)
            }
            .getOrNull() ?: return

        runCatching {
            ServiceLocator.fileStorage
                .write(impressionsFile, json)
        }.onFailure { e ->
            ServiceLocator.logger.error("[ImpressionLogManager][writeFile]", e)
            ServiceLocator.analytics.trackEvent(
                "sk_exception",
                extra = "[ImpressionLogManager][writeFile]",
                extra2 = e.message
            )
            ServiceLocator.errorReporter.report(e)
        }
    }

    /**
     * Each "r" impression weighs 2 and any other weighs 1. CPM values are summed, and the earliest
     * and latest timestamps are tracked. Example: two "r" records plus one other with a CPM total
     * of 0.034 on day 2 give imp_d2_1 to imp_d2_5 and ltv_d2_1 to ltv_d2_3.
     */
    private fun buildEventNames(): ArrayList<String> = arrayListOf<String>().apply {
        var cpmSum: Float = DEFAULT_VALUE.toFloat()
        var impressionWeight: Int = DEFAULT_VALUE
        var minTimeStamp: Int = DEFAULT_VALUE
        var maxTimeStamp: Int = DEFAULT_VALUE
        impressionData.data.forEach { item ->
            impressionWeight += if (item.type == "r") {
                2
            } else {
                1
            }
            cpmSum += item.CPM
            if (maxTimeStamp < item.timestamp) maxTimeStamp = item.timestamp
            if (minTimeStamp > item.timestamp || minTimeStamp == 0) minTimeStamp = item.timestamp
        }

        if (impressionData.firstStartTimestamp == 0) {
            // With no recorded start, one second before the earliest impression is used. This
            // change to impressionData is saved by the caller's saveData.
            impressionData.firstStartTimestamp = minTimeStamp - 1
        }
        var day =
            ((maxTimeStamp - impressionData.firstStartTimestamp).toFloat() / 3600 / 24)
        // Rounds a partial day up, so 1.2 becomes day 2 while exactly 1.0 stays day 1.
        if (day - day.toInt() > 0) day = day.toInt() + 1f
        (1..impressionWeight).forEach { add("imp_d${day.toInt()}_$it") }
        (1..(cpmSum * 100).toInt()).forEach { add("ltv_d${day.toInt()}_$it") }
    }
}
