package pellevan.shared.util

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The one server setting: while the system property pellevan.server ("http://127.0.0.1:PORT") is set, every
 * request goes to that server, keeping its path and query; the URLs in the code stay as written.
 */
object ServerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Read on every request, so setting or clearing the property takes effect at once; a
        // malformed value throws.
        val server = System.getProperty("pellevan.server")?.toHttpUrl() ?: return chain.proceed(request)
        // Only the scheme, host and port are replaced.
        val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
