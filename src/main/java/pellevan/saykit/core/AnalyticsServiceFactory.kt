package pellevan.saykit.core

/**
 * Creates an AnalyticsService wired from the service locator on each call.
 */
internal val AnalyticsServiceFactory: () -> Any = { AnalyticsService(ServiceLocator.getOrStub()) }
