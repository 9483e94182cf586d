package pellevan.saykit.core

/**
 * Builds the key-value storage on each call.
 */
internal object KeyValueStorageFactory : Function0<DeviceStorage> {
    override fun invoke(): DeviceStorage {
        return DeviceStorage()
    }
}
