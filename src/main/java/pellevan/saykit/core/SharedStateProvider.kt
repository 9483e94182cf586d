package pellevan.saykit.core

/**
 * Gives the shared state mirrored to storage.json (one per process).
 */
internal val provideSharedState: () -> Storage = {
    Storage
}
