package pellevan.saykit.core

/**
 * Builds storage from the context held by ServiceLocator.
 */
internal object StorageFactory : () -> StorageLocations {
    override fun invoke() = StorageLocations(context = ServiceLocator.context)
}
