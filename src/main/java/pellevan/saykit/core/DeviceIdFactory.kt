package pellevan.saykit.core

import pellevan.shared.manager.DeviceIdManager

/**
 * Creates a new DeviceIdManager over the shared ServiceLocator dependencies on each call.
 */
internal object DeviceIdFactory : Function0<DeviceIdManager> {
    override fun invoke(): DeviceIdManager {
        return DeviceIdManager(ServiceLocator)
    }
}
