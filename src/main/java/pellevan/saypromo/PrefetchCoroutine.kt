package pellevan.saypromo

/**
 * Despite its name, this only clears the owner's file cache; nothing is fetched.
 */
internal suspend fun prefetch(
    owner: AppComponent,
    ) {
        val fileCache = owner.storage
        fileCache.clearCache()
    }
