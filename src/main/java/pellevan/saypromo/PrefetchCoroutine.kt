package pellevan.saypromo

/**
 * Despite its name, this only clears the owner's file cache; nothing is fetched.
 */
internal suspend fun prefetch(
    owner: PromoCacheOwner,
    ) {
        val fileCache = owner.fileCache()
        fileCache.clearCache()
    }
