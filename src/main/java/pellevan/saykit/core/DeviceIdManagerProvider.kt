package pellevan.saykit.core

import pellevan.shared.manager.DeviceIdManager

internal class DeviceIdManagerProvider : () -> DeviceIdManager {

    /**
     * Resolves the container on every call, then builds the device id manager from it.
     */
    override fun invoke(): DeviceIdManager {
        return DeviceIdFactory()
    }

    companion object {
        /**
         * JvmField makes instance a plain static field for Java callers, with no getter.
         */
        @JvmField
        val instance = DeviceIdManagerProvider()
    }
}
