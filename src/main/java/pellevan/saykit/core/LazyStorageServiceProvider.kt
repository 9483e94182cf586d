/*
 * Singleton provider that returns a new StorageServiceFactory every time it is invoked.
 */
package pellevan.saykit.core

internal object LazyStorageServiceProvider : () -> Any {
    override fun invoke(): Any = StorageServiceFactory()
}
