package pellevan.saykit.core

/**
 * Each call creates a new shared cache from the service locator instance.
 */
internal val provideSharedCache: () -> ISharedCache = {
    createSharedCache(ServiceLocator2.instance())
}
