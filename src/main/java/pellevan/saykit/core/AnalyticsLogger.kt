/*
 * Routes events to three third-party services. Facebook app events go through a logger created in
 * start, while Firebase Analytics and Crashlytics use their shared instances, fetched on each
 * call. start must run before any Facebook call: until then the logger is null, and each Facebook
 * call only logs a notice. Firebase calls need only ServiceLocator.context.
 */
package pellevan.saykit.core

import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.math.BigDecimal
import java.util.Currency

/** Third-party analytics: Facebook app events, Firebase Analytics and Crashlytics. */
object AnalyticsLogger {
    private var facebook: AppEventsLogger? = null
    /**
     * A getter rather than a stored value, so each call asks Firebase for the instance for the
     * current context.
     */
    private val firebase get() = FirebaseAnalytics.getInstance(ServiceLocator.context)
    private val crashlytics get() = FirebaseCrashlytics.getInstance()

    /** Facebook needs its app id in the host's manifest; without it its events are only logged here. */
    fun start() {
        val context = ServiceLocator.context
        try {
            if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(context)
            facebook = AppEventsLogger.newLogger(context)
        } catch (e: Throwable) {
            AdsLogger.log("[AnalyticsLogger] Facebook: ${e.message}")
        }
    }

    fun isFacebookInitialized() = FacebookSdk.isInitialized()

    private fun facebook() = facebook.also { if (it == null) AdsLogger.log("[AnalyticsLogger] Facebook is not initialized") }

    fun logFacebookEvent(name: String, valueToSum: Float, params: Bundle) {
        facebook()?.logEvent(name, valueToSum.toDouble(), params)
    }

    /** A Facebook app event without value. */
    fun logEvent(name: String) {
        facebook()?.logEvent(name)
    }

    fun logPurchase(value: Number, currency: String) {
        // The number goes through its string form into BigDecimal, which keeps a Float's printed
        // digits such as 1.99 rather than its binary value. An unknown currency code makes
        // Currency.getInstance throw IllegalArgumentException.
        facebook()?.logPurchase(BigDecimal(value.toString()), Currency.getInstance(currency))
    }

    fun logFirebaseEvent(name: String, valueToSum: Float, params: Bundle) {
        // Copies params, so adding value leaves the caller's Bundle unchanged.
        trackEvent(name, Bundle(params).apply { putFloat("value", valueToSum) })
    }

    /** A Firebase event. */
    fun trackEvent(name: String, params: Bundle? = null) {
        firebase.logEvent(name, params)
    }

    fun send(name: String, params: EventDictionary?) = trackEvent(name, params?.toBundle())

    /** Ad revenue of one impression, in US dollars, as Firebase's ad_impression. */
    fun logRevenue(revenue: Float) {
        trackEvent("ad_impression", Bundle().apply {
            putDouble("value", revenue.toDouble())
            putString("currency", "USD")
        })
    }

    fun setFirebaseUserProperty(key: String, value: String) {
        firebase.setUserProperty(key, value)
    }

    fun logCrashlytics(message: String) {
        crashlytics.log(message)
    }

    fun logCrashlyticsException(throwable: Throwable) {
        crashlytics.recordException(throwable)
    }

    fun setCrashlyticsParam(key: String, value: String) {
        crashlytics.setCustomKey(key, value)
    }
}
