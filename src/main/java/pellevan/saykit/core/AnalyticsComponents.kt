package pellevan.saykit.core

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails

/** The level events carry: the one last tracked, unless overridden (a negative override ends it). */
internal class LevelTracker {
    var level = 0
    var override = -1
    /**
     * With level 7: override -1 gives 7, override 3 gives 3, and 0 already counts as an override.
     */
    val current get() = if (override >= 0) override else level
}

/** Sends uncaught exceptions as crash events, then hands them on to the handler that was there before. */
internal class CrashReporter {
    fun start() {
        // Captured before replacing, so every crash still reaches the previous handler, which may
        // end the process.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val handler = CrashReportHandler(ServiceRegistry)
        // Each start wraps the current handler again; a second call would report each crash twice.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            handler(e)
            previous?.uncaughtException(thread, e)
        }
    }
}

/** Reads Google Play's install referrer until it was once sent as install_referrer. */
internal class InstallTracker {
    fun eventTracker() = AdsAnalytics

    fun start() {
        // 1 marks the referrer as sent; until then every start connects again.
        if (PrefsCache.getInt(SENT_KEY) == 1) return
        val client = InstallReferrerClient.newBuilder(ServiceLocator.context).build()
        val handler = InstallReferrerHandler(this) { PrefsCache.putInt(SENT_KEY, 1) }
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Non-OK codes and a failing read both reach the handler as InstallReferrerError.
                handler(if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) InstallReferrerError("responseCode=$responseCode")
                    else runCatching { InstallReferrerDetails(client.installReferrer) }.getOrElse { InstallReferrerError(it.toString()) })
                // Disconnects after the single result.
                client.endConnection()
            }

            // A dropped connection is ignored and not retried; the next start tries again while
            // the sent flag is unset.
            override fun onInstallReferrerServiceDisconnected() {}
        })
    }

    private companion object {
        const val SENT_KEY = "SAYKIT_INSTALL_REFERRER_SENT"
    }
}

internal sealed class InstallReferrerResult

internal class InstallReferrerError(private val message: String) : InstallReferrerResult() {
    fun errorMessage() = message
}

/** Times in seconds. */
internal class InstallReferrerDetails(private val details: ReferrerDetails) : InstallReferrerResult() {
    fun requestTime() = details.referrerClickTimestampSeconds
    fun responseTime() = details.installBeginTimestampSeconds
    fun isGooglePlay() = details.googlePlayInstantParam
    fun referrerUrl(): String? = details.installReferrer
}

/** trackAvailableMemory: free and total memory, in MB. */
internal class MemoryTracker {
    /**
     * Free memory goes in param1, total memory in param2.
     */
    fun track() = AdsAnalytics.trackEvent("available_memory", DeviceMemoryInfo.freeMemory(), DeviceMemoryInfo.totalMemory())
}

/** The analytics part of the start that runs beside the rest of it. */
internal suspend fun AnalyticsStartupWork() = AttributionManager.start()
