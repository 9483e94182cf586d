/*
 * Offers three ways to read a response body from the app's HTTP fetcher: open it and close it at
 * once, return it as a Source, or read it fully as UTF-8 text.
 */
package pellevan.saypromo.cache

import okhttp3.HttpUrl
import okio.BufferedSource
import okio.GzipSource
import okio.Source
import okio.buffer
import pellevan.saypromo.AppComponent
import pellevan.shared.util.checkIsActive

internal class HttpSourceLoader(private val provider: AppComponent) : ClientProvider {
    override fun getHttpClient(): HttpFetcher = provider.httpClient

    suspend fun probe(url: HttpUrl) {
        httpClient.fetchBody(url).close()
    }

    suspend fun openSource(url: HttpUrl): Source {
        val source = httpClient.fetchBody(url)
        // Only the URL path decides gunzipping: "/a/p.js.gz" is unzipped, but "/a/p.js?f=.gz" is
        // not. The caller must close the result.
        if (url.encodedPath.endsWith(".gz")) {
            return GzipSource(source)
        }
        return source
    }

    suspend fun fetchString(url: HttpUrl): String {
        // use closes the body even if reading throws.
        return httpClient.fetchBody(url).buffer().use { readString(it) }
    }

    private suspend fun readString(source: BufferedSource): String {
        checkIsActive()
        return source.readString(Charsets.UTF_8)
    }
}
