package pellevan.saykit.core

/**
 * Each call creates a new shared state from the service locator instance.
 */
internal val provideSharedState: () -> ISharedState = {
    createSharedState(ServiceLocator2.instance())
}
