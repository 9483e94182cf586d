package pellevan.saykit.core

import pellevan.shared.manager.DeviceIdManager

/**
 * Creates a new DeviceIdManager over the shared ServiceLocator2 dependencies on each call.
 */
internal object DeviceIdFactory : Function0<Any?> {
    override fun invoke(): DeviceIdManager {
        val host = ServiceLocator2.dependencies()
        return DeviceIdManager(host)
    }
}
