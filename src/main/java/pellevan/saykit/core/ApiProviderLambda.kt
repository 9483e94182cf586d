package pellevan.saykit.core

/**
 * Gives the HTTP API (HttpFetcher).
 */
internal object ApiProviderLambda : () -> HttpFetcher {
    override fun invoke() = HttpFetcher
}
