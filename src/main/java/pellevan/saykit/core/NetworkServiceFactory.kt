package pellevan.saykit.core

/**
 * Creates a NetworkService wired from the service locator on each call.
 */
internal val NetworkServiceFactory: () -> Any = { NetworkService(ServiceLocator.getOrStub()) }
