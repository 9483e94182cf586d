package pellevan.saykit.core

import pellevan.shared.manager.DeviceIdManager

internal class ServiceLookup2 : () -> DeviceIdManager {

    /**
     * Resolves the container on every call, then builds the secondary module from it.
     */
    override fun invoke(): DeviceIdManager {
        return DeviceIdFactory()
    }

    companion object {
        @JvmField
        val instance = ServiceLookup2()
    }
}
