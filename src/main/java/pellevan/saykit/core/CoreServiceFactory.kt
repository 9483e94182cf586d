package pellevan.saykit.core

/**
 * Builds a new CoreService with dependencies resolved from the service locator each time it is
 * invoked.
 */
internal val CoreServiceFactory: () -> Any = { CoreService(ServiceLocator.getOrStub()) }
