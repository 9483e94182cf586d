package pellevan.saykit.core

/**
 * Gives the shared preferences cache (one per process).
 */
internal val provideSharedCache: () -> PrefsCache = {
    PrefsCache
}
