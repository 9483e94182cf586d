package pellevan.saykit.core

/**
 * Creates a StorageService wired from the service locator on each call.
 */
internal val StorageServiceFactory: () -> Any = { StorageService(ServiceLocator.getOrStub()) }
