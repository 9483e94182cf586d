package pellevan.saykit.core

/**
 * Creates a ConfigService wired from the service locator on each call.
 */
internal val ConfigServiceFactory: () -> Any = { ConfigService(ServiceLocator.getOrStub()) }
