package pellevan.saykit.core

internal object AnalyticsSessionLambda : Function0<Any> {
    /**
     * Receives the shared dependencies so the session can resolve its collaborators on demand.
     */
    override fun invoke() = DefaultAnalyticsSession.create(AppComponents.dependencies())
}
