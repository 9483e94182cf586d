package pellevan.saykit.core

import pellevan.shared.manager.AdvertisingIdManager

internal class AdvertisingIdManagerProvider : () -> AdvertisingIdManager {

    /**
     * Resolves the container on every call, then builds the advertising id manager from it.
     */
    override fun invoke(): AdvertisingIdManager {
        return AdvertisingIdManager(ServiceLocator)
    }

    companion object {
        /**
         * The shared provider instance; it still builds a new manager on each invoke.
         */
        @JvmField
        val instance = AdvertisingIdManagerProvider()
    }
}
