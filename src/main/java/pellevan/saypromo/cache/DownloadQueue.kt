/*
 * Holds a first-in first-out list of URLs that one background loop, started at construction,
 * drains one at a time by fetching each through the source loader and discarding the body. Callers
 * may enqueue from any thread, because enqueue and pollUrl both lock on this instance around the
 * LinkedList.
 */
package pellevan.saypromo.cache

import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import pellevan.saypromo.AppComponent
import pellevan.shared.util.ignoreErrorCoroutineContext
import pellevan.shared.util.throwIfCancel

internal class DownloadQueue(private val provider: AppComponent) : ScopeProvider, CoroutineContextsProvider, SourceLoaderProvider {
    private val urls: LinkedList<HttpUrl> = LinkedList()

    init {
        scope.launch(
            coroutineContexts.background + ignoreErrorCoroutineContext
        ) {
            while (true) {
                // A URL found is downloaded at once with no pause between items; only an empty
                // queue makes the loop wait DownloadDelays.delayMillis() before polling again.
                pollUrl()?.let { downloadUrl(it) } ?: run {
                    delay(DownloadDelays.delayMillis())
                }
            }
        }
    }

    @Synchronized
    fun enqueue(url: HttpUrl) {
        urls.add(url)
    }

    private fun pollUrl(): HttpUrl? = synchronized(this) {
        urls.removeFirstOrNull()
    }

    private suspend fun downloadUrl(url: HttpUrl) {
        try {
            sourceLoader.probe(url)
        } catch (e: Throwable) {
            // Other errors are dropped here so a failed URL does not stop the loop.
            e.throwIfCancel()
        }
    }

    override fun getScope(): CoroutineScope = provider.scope
    override fun getCoroutineContexts(): CoroutineContexts = provider.coroutineContexts
    override fun getSourceLoader(): HttpSourceLoader = provider.sourceLoader
}
