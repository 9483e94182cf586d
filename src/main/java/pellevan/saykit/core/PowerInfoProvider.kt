/*
 * Supplies a lambda that builds the component through PowerInfoFactory with ServiceLocator.
 */
package pellevan.saykit.core

internal object PowerInfoProvider: SDKComponentProvider {
    override val instance: () -> Any = {
        PowerInfoFactory.create(ServiceLocator)
    }
}
