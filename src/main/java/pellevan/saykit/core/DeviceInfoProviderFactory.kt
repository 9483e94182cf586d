package pellevan.saykit.core

/**
 * Builds the device info provider from the shared ServiceLocator dependencies on each call.
 */
internal object DeviceInfoProviderFactory : Function0<DeviceInfo> {
    override fun invoke(): DeviceInfo {
        return DeviceInfoFactory.create(ServiceLocator)
    }
}
