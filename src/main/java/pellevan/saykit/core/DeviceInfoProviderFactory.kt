package pellevan.saykit.core

/**
 * Builds the device info provider from the shared ServiceLocator2 dependencies on each call.
 */
internal object DeviceInfoProviderFactory : Function0<Any?> {
    override fun invoke(): Any {             val locator = ServiceLocator2.dependencies()
        return DeviceInfoProvider.create(locator)
    }
}
