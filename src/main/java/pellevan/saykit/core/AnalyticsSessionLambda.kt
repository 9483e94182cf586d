package pellevan.saykit.core

internal object AnalyticsSessionLambda : Function0<Any> {
    /**
     * Builds the session counter.
     */
    override fun invoke() = SessionTracker()
}
