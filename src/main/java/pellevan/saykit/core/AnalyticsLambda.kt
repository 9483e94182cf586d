/*
 * Returns the AdsAnalytics object, typed as Any, on every invocation.
 */
package pellevan.saykit.core

internal object AnalyticsLambda : Function0<Any> {
    override operator fun invoke(): Any {
        return AdsAnalytics
    }
}
