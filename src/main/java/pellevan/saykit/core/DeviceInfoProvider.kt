/*
 * Supplies a lambda that builds the component through DeviceInfoFactory with ServiceLocator.
 */
package pellevan.saykit.core

internal object DeviceInfoProvider: SDKComponentProvider {
    override val instance: () -> Any = {
        DeviceInfoFactory.create(ServiceLocator)
    }
}
