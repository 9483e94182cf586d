package pellevan.saykit.core

/**
 * Gives the analytics service.
 */
internal val AnalyticsServiceFactory: () -> Any = { AdsAnalytics }
