package pellevan.saykit.core

/**
 * Gives the storage service (one per process).
 */
internal val StorageServiceFactory: () -> Any = { Storage }
