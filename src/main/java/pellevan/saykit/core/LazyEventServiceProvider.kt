package pellevan.saykit.core

internal object LazyEventServiceProvider : () -> Any {
    /**
     * Gives the event service.
     */
    override fun invoke(): Any = AdsAnalytics
}
