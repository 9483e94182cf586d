/*
 * Runs a blocking GET through the delegated client and returns the response body as a stream.
 * Failures while creating or running the call are wrapped as NoInternet, and a response with no
 * body or a status outside 200 to 299 becomes a Server error.
 */
package pellevan.saypromo.cache

import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okio.Source
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.throwIfCancel

/** Opens URL streams. */
internal class HttpFetcher(
    delegate: HttpClientProvider,
) : HttpClientProvider by delegate {

    /** Accepts only non-null 200..299 bodies. */
    suspend fun fetchBody(url: HttpUrl): Source {
        checkIsActive()
        val request = Request.Builder()
            .get()
            .url(url)
            .build()
        val response = execute(request)
        val body = response.body
        if (body != null && response.code in 200..299) {
            return body.source()
        }
        // Closing the rejected response frees its connection, and runCatching keeps a failure in
        // close from hiding the Server error thrown next.
        runCatching { response.close() }
        throw SayPromoThrowable.Server("Code: ${response.code}, message: ${response.message}")
    }

    /** Wraps transport failures in NoInternet. */
    private suspend fun execute(request: Request): Response {
        checkIsActive()
        val call = try {
            val newCall = httpClient.newCall(request)
            checkIsActive()
            newCall
        } catch (ex: Throwable) {
            ex.throwIfCancel()
            throw SayPromoThrowable.NoInternet(ex)
        }
        return try {
            call.execute()
        } catch (ex: Throwable) {
            ex.throwIfCancel()
            throw SayPromoThrowable.NoInternet(ex)
        }
    }
}
