package pellevan.saypromo.cache

// Matches the ads test file and the cache files.
internal object CacheFileFilter : (String) -> Boolean {
    override fun invoke(name: String): Boolean {
        // Exact match for the test file, prefix match for cache files.
        return name == "SayPromoAdsTest.txt" || name.startsWith("SPCache")
    }
}
