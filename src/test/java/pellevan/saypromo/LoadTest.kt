/*
 * Robolectric tests of promo ad loading. They check that creatives download into the SayPromo
 * cache directory and are deleted on destroy, that each load failure maps to a typed error, and
 * that repeated calls are refused according to state. They also check that the cache is wiped when
 * a component starts, that the token encodes app info, and that the space quota keeps headroom.
 * component sets the server property and StatFs stats before constructing a PromoComponent, so the
 * new component sees those values, and it keeps every component so tearDown can cancel its scope.
 * load wraps AdController.load in a future and returns the controller with its error or null,
 * failing after 10 s if no callback arrives.
 */
package pellevan.saypromo

import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okio.buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import pellevan.saypromo.cache.AdController
import pellevan.saypromo.cache.AdEnvironment
import pellevan.saypromo.cache.DeviceInfo
import pellevan.saypromo.cache.EmptyState
import pellevan.saypromo.cache.TokenProvider
import pellevan.stubs.PromoServer

@RunWith(RobolectricTestRunner::class)
class LoadTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so each test gets its own server, which tearDown
     * closes.
     */
    private val server = PromoServer()
    private val dir = File(app.cacheDir, "SayPromo")
    private val components = mutableListOf<PromoComponent>()

    /**
     * The default free space is 1 shl 32 bytes (4 GiB). StatFs receives free / 4096 available
     * blocks, so 6 MiB becomes 1536 blocks.
     */
    private fun component(free: Long = 1L shl 32, server: String = this.server.url): PromoComponent {
        System.setProperty("pellevan.server", server)
        ShadowStatFs.registerStats(dir, 1, 1, (free / 4096).toInt())
        return PromoComponent(app).also { components += it }
    }

    private fun load(place: String, env: AdEnvironment = component()): Pair<AdController, SayPromoAdLoadError?> {
        val done = CompletableFuture<SayPromoAdLoadError?>()
        // The id names the cached files: ad1 gives ad1.mp4 and ad1_playable.html.
        val ad = AdController(EmptyState(place, "ad1", "ad1"), env)
        ad.load(object : SayPromoAdLoadCallback {
            override fun onSuccess() { done.complete(null) }
            override fun onError(error: SayPromoAdLoadError) { done.complete(error) }
        })
        return ad to done.get(10, TimeUnit.SECONDS)
    }

    /**
     * Sorted names in the cache directory, or an empty list if the directory does not exist.
     */
    private fun files() = dir.list().orEmpty().sorted()

    /**
     * Waits up to about 5 s and never fails on its own, so callers assert afterwards.
     */
    private fun waitFor(condition: () -> Boolean) = repeat(50) { if (!condition()) Thread.sleep(100) }

    @After
    fun tearDown() {
        // Cancelling each scope stops background work from leaking into the next test. Clearing
        // the property keeps a later component from picking up this server.
        components.forEach { it.scope.cancel() }
        server.close()
        System.clearProperty("pellevan.server")
    }

    @Test
    fun loadDownloadsTheCreativesAndDestroyDeletesThem() {
        val env = component()
        val (ad, error) = load("main", env)
        assertEquals(null, error?.message)
        // A successful load leaves exactly the video, playable and store files, all named from the
        // ad id.
        assertEquals(listOf("ad1.mp4", "ad1_playable.html", "ad1_store.html"), files())
        assertArrayEquals(PromoServer.FILES["video.mp4"], File(dir, "ad1.mp4").readBytes())
        // Reading the gz creative through the source loader yields the plain playable bytes, so
        // the loader decompresses it.
        val gzipped = runBlocking { env.sourceLoader.openSource("${server.url}/creative/playable.html.gz?v=1".toHttpUrl()) }
        assertArrayEquals(PromoServer.FILES["playable.html"], gzipped.buffer().use { it.readByteArray() })
        waitFor { server.requests.any { it.startsWith("/track/load?client_time=") } }
        assertTrue(server.requests.any { it.startsWith("/track/load?client_time=") })
        ad.destroy()
        // Deletion is asynchronous, because destroy returns before the files are gone.
        waitFor { files().isEmpty() }
        assertEquals(emptyList<String>(), files())
    }

    @Test
    fun loadErrorsAreTyped() {
        // Each placement name makes the server answer differently: nofill maps to NoFill and error
        // maps to Server.
        assertTrue(load("nofill").second is SayPromoAdLoadError.NoFill)
        assertTrue(load("error").second is SayPromoAdLoadError.Server)
        // 1 MiB free (256 blocks) leaves no room above the quota's reserve. The load fails with
        // NoSpace, and a hide tracking request carries extra=NoSpace.
        assertTrue(load("main", component(free = 1 shl 20)).second is SayPromoAdLoadError.NoSpace)
        waitFor { server.requests.any { it.startsWith("/track/hide?") } }
        assertTrue(server.requests.any { it.startsWith("/track/hide?") && "extra=NoSpace" in it })
        // A refused connection to port 1 on localhost maps to NoInternet.
        assertTrue(load("main", component(server = "http://127.0.0.1:1")).second is SayPromoAdLoadError.NoInternet)
        // Delegation keeps the component's environment but shortens loadTimeout to 200 ms, so the
        // slow placement ends in Timeout.
        val quick = object : AdEnvironment by component() { override val loadTimeout = 200.milliseconds }
        assertTrue(load("slow", quick).second is SayPromoAdLoadError.Timeout)
    }

    @Test
    fun repeatedCallsAreRefused() {
        val callback = object : SayPromoAdLoadCallback {
            override fun onSuccess() {}
            override fun onError(error: SayPromoAdLoadError) {}
        }
        val loading = AdController(EmptyState("slow", "ad2", "ad2"), component())
        loading.load(callback)
        // The slow placement keeps this controller loading, so a second load is refused with
        // AlreadyLoading.
        assertTrue(loading.load(callback) is SayPromoAdLoadResult.Error.AlreadyLoading)
        val (ad, _) = load("main")
        // Each later state has its own refusal: AlreadyLoaded once loaded, AlreadyDisplayed after
        // show, and AlreadyDestroyed after destroy.
        assertTrue(ad.load(callback) is SayPromoAdLoadResult.Error.AlreadyLoaded)
        ad.show({}, object : SayPromoAdShowCallback {
            override fun onDisplayed() {}
            override fun onHidden() {}
            override fun onClick() {}
            override fun onError(error: SayPromoAdShowError) {}
        })
        assertTrue(ad.load(callback) is SayPromoAdLoadResult.Error.AlreadyDisplayed)
        loading.destroy()
        assertTrue(loading.load(callback) is SayPromoAdLoadResult.Error.AlreadyDestroyed)
    }

    @Test
    fun cacheIsClearedAtStart() {
        dir.mkdirs()
        File(dir, "old.mp4").writeText("x")
        // Both a leftover file inside SayPromo and a sibling SPCache1 file in cacheDir must be
        // removed once a component starts.
        val legacy = File(app.cacheDir, "SPCache1").apply { writeText("x") }
        component()
        waitFor { files().isEmpty() && !legacy.exists() }
        assertEquals(emptyList<String>(), files())
        assertFalse(legacy.exists())
    }

    @Test
    fun tokenAndItsErrorPath() {
        fun token(provider: TokenProvider): Pair<String?, String?> {
            val done = CompletableFuture<Pair<String?, String?>>()
            provider.requestToken(object : SayPromoTokenCallback {
                override fun onSuccess(token: String) { done.complete(token to null) }
                override fun onError(message: String) { done.complete(null to message) }
            })
            return done.get(10, TimeUnit.SECONDS)
        }
        val component = component()
        // The token is Base64-encoded JSON; flag 0 is Base64.DEFAULT.
        val json = String(android.util.Base64.decode(token(component.tokenProvider).first, 0))
        // The JSON must name bundle pellevan.saykit and version 19, and a failed check prints the
        // whole JSON.
        assertTrue(json, "\"bundle\":\"pellevan.saykit\"" in json && "\"version\":19" in json)
        // Delegating everything except deviceInfo, which throws, makes requestToken report a fixed
        // error message instead of throwing.
        val broken = object : AppComponent by component {
            override val deviceInfo: DeviceInfo get() = throw IllegalStateException()
        }
        assertEquals(null to "Failed to generate token", token(TokenProvider(broken)))
    }

    @Test
    fun quotaKeepsOneMebibyteFree() = runBlocking {
        val quota = component(free = 6L shl 20).quota
        var ran = false
        quota.withReservedSpace(3L shl 20) {
            // With 6 MiB free and 3 MiB held, reserving 2 MiB more would leave exactly 1 MiB, and
            // it is refused with NoSpace.
            assertTrue(runCatching { quota.withReservedSpace(2L shl 20) {} }.exceptionOrNull() is SayPromoThrowable.NoSpace)
            // One byte less leaves 1 MiB plus one byte and runs, so nested reservations count
            // toward one total and the space left must stay above 1 MiB.
            quota.withReservedSpace((2L shl 20) - 1) { ran = true }
        }
        assertTrue(ran)
    }
}
