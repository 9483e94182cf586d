package pellevan.saykit.core

/**
 * Builds the key-value storage from the shared ServiceLocator2 dependencies on each call.
 */
internal object KeyValueStorageFactory : Function0<Any?> {
    override fun invoke(): Any {             val host = ServiceLocator2.dependencies()
        return KeyValueStorage.create(host)
    }
}
