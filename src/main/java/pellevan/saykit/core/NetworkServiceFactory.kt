package pellevan.saykit.core

/**
 * Gives the network service (HttpFetcher).
 */
internal val NetworkServiceFactory: () -> Any = { HttpFetcher }
