package pellevan.saykit.core

internal object AnalyticsLambda : Function0<Any> {
    override operator fun invoke(): Any {
        // Returns whatever the provider yields on each call.
        return ServiceLocator2.analyticsProvider().provide()
    }
}
