package pellevan.saykit.core

import pellevan.shared.manager.AdvertisingIdManager

internal class ServiceLookup1 : () -> AdvertisingIdManager {

    /**
     * Resolves the container on every call, then builds the primary module from it.
     */
    override fun invoke(): AdvertisingIdManager {
        return AdvertisingIdManager(ServiceLocator)
    }

    companion object {
        @JvmField
        val instance = ServiceLookup1()
    }
}
