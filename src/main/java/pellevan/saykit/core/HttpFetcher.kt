package pellevan.saykit.core

import android.net.ConnectivityManager
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Source
import pellevan.shared.util.ServerInterceptor
import pellevan.shared.util.throwIfCancel
import java.io.IOException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.toJavaDuration

enum class NetworkStatus(val type: String) {
    NotReachable("none"), ReachableViaWiFi("wifi"), ReachableViaWWAN("cellular")
}

/** The okhttp client every SDK request shares, sent where the server setting points. */
internal class HttpClient {
    val okHttp: OkHttpClient = OkHttpClient.Builder().addInterceptor(ServerInterceptor).build()

    /** The body of a GET; throws on a transport error or a status outside 200..299. */
    fun fetch(url: HttpUrl, timeout: Duration): Source = call(Request.Builder().url(url).build(), timeout).body!!.source()

    fun call(request: Request, timeout: Duration): Response {
        // A derived client shares the pool and interceptor; only the call timeout differs per
        // request.
        val response = okHttp.newBuilder().callTimeout(timeout.toJavaDuration()).build().newCall(request).execute()
        if (!response.isSuccessful) {
            // Closed before throwing, since the caller never gets this response.
            response.close()
            throw IOException("HTTP ${response.code}")
        }
        return response
    }
}

/** Requests with a timeout in seconds; each gives (data, error text), the error text empty on success. */
internal object HttpFetcher {
    /** A GET, or a POST of [body] as JSON when it is given. */
    suspend fun fetch(url: String, timeout: Int, body: String? = null): Pair<String, String> = load(url, timeout, body, "") { it.string() }

    suspend fun post(url: String, timeout: Int, body: String) = fetch(url, timeout, body)

    suspend fun getString(url: String, timeout: Int) = fetch(url, timeout)

    suspend fun getBytes(url: String, timeout: Int) = load(url, timeout, null, ByteArray(0)) { it.bytes() }

    private suspend fun <T> load(url: String, timeout: Int, body: String?, empty: T, read: (ResponseBody) -> T) =
        withContext(ServiceLocator.dispatchers.io()) {
            try {
                // A given body makes this a JSON POST; a null body keeps it a GET.
                val request = Request.Builder().url(url)
                    .apply { if (body != null) post(body.toRequestBody("application/json".toMediaType())) }.build()
                // use closes the response once read has consumed the body.
                ServiceLocator.httpClient.call(request, timeout.seconds).use { read(it.body!!) to "" }
            } catch (e: Throwable) {
                e.throwIfCancel()
                // On failure the data is the empty value: "" for strings, an empty array for
                // bytes.
                empty to (e.message ?: e.toString())
            }
        }

    fun networkStatus(): NetworkStatus {
        @Suppress("DEPRECATION")
        val info = NetworkFactory()?.activeNetworkInfo
        @Suppress("DEPRECATION")
        return when {
            // No network manager, no active network or no connection all count as not reachable.
            info == null || !info.isConnected -> NetworkStatus.NotReachable
            // Wi-Fi is matched by type; every other connected type, ethernet included, reports
            // cellular.
            info.type == ConnectivityManager.TYPE_WIFI -> NetworkStatus.ReachableViaWiFi
            else -> NetworkStatus.ReachableViaWWAN
        }
    }

    /** Re-reads the connection once a request has gone through. */
    fun updateStatus() = networkStatus()

    fun getConnectionType() = networkStatus().type
}
