package pellevan.saykit.core

/**
 * Default factory that builds Analytics from the app context.
 */
internal object DefaultAnalyticsFactory : () -> Analytics {
    override fun invoke(): Analytics {
        return AnalyticsFactory.create(ServiceLocator.context())
    }
}
