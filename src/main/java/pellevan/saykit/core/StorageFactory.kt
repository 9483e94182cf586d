package pellevan.saykit.core

/**
 * Builds storage from the context held by ServiceLocator2.
 */
internal object StorageFactory : () -> Storage {
    override fun invoke() = StorageImpl.create(context = ServiceLocator2.context())
}
