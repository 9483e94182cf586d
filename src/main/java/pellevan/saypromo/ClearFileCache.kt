package pellevan.saypromo

/**
 * Clears the owner's file cache when the component starts.
 */
internal suspend fun clearFileCache(
    owner: AppComponent,
    ) {
        // The storage decides which files go; this only passes the call on.
        owner.storage.clearCache()
    }
