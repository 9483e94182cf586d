/*
 * Supplies a lambda that builds the component through MemoryInfoFactory with ServiceLocator.
 */
package pellevan.saykit.core

internal object MemoryInfoProvider: SDKComponentProvider {
    override val instance: () -> Any = {
        MemoryInfoFactory.create(ServiceLocator)
    }
}
