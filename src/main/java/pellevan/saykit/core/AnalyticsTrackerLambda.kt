/*
 * Calls TrackerFactory() on each invocation and returns the result as Analytics.
 */
package pellevan.saykit.core

internal object AnalyticsTrackerLambda : Function0<Analytics> {
    override operator fun invoke(): Analytics {
        return TrackerFactory()
    }
}
