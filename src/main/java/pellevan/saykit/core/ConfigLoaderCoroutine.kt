package pellevan.saykit.core

/**
 * Suspends until the catalogue manager finishes its init.
 */
internal suspend fun configLoaderCoroutine() {
    (ServiceLocator.sayCatalogManager as SayCatalogueManager).init()
}
