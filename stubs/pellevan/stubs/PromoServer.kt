// Stands in for the SayPromo ad server (api.saypromo.net) and the hosts of its creatives and tracking URLs.
package pellevan.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import javax.imageio.ImageIO

/**
 * A plain HTTP server on 127.0.0.1. GET /ad/request answers one full ad (video, playable, store page, end card)
 * whose files it serves under /creative/; the places "nofill", "error" and "slow" answer 204, 500 and the ad
 * after 3 s. Tracking (/track/...) and /ad/debug answer 200; every path asked for is kept in [requests].
 * Point the library at it with System.setProperty("pellevan.server", server.url).
 */
class PromoServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"
    val requests = CopyOnWriteArrayList<String>()

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { handle(it) }
        ConfigRoutes.register(server)
        AnalyticsRoutes.register(server)
        IapRoutes.register(server)
        server.start()
    }

    private fun handle(it: HttpExchange) = try {
        val uri = it.requestURI
        requests += uri.toString()
        val place = uri.query.orEmpty().split('&').firstOrNull { p -> p.startsWith("place=") }?.substringAfter('=')
        val (code, body) = when {
            uri.path == "/ad/request" && place == "nofill" -> 204 to null
            uri.path == "/ad/request" && place == "error" -> 500 to "error".toByteArray()
            uri.path == "/ad/request" -> {
                if (place == "slow") Thread.sleep(3000)
                200 to AD.toByteArray()
            }
            uri.path.startsWith("/creative/") -> FILES[uri.path.removePrefix("/creative/")]?.let { f -> 200 to f } ?: (404 to null)
            else -> 200 to null
        }
        it.sendResponseHeaders(code, body?.size?.toLong()?.takeIf { n -> n > 0 } ?: -1)
        body?.let { b -> it.responseBody.write(b) }
    } finally {
        it.close()
    }

    override fun close() = server.stop(0)

    companion object {
        private const val PAGE = "<!DOCTYPE html><html><body style=\"margin:0;background:#2d6cdf;color:#fff;font:24px sans-serif\">" +
            "<h1>%s</h1><button onclick=\"window.sayPromoBridge &amp;&amp; window.sayPromoBridge.%s\">%s</button></body></html>"
        private val PLAYABLE = PAGE.format("Playable", "close()", "Close").toByteArray()

        /** The creatives, made here: a tiny MP4 (an ftyp box and an empty mdat box), an icon, two HTML pages and the playable gzipped. */
        val FILES = mapOf(
            "video.mp4" to byteArrayOf(0, 0, 0, 20, 'f'.code.toByte(), 't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte(),
                'i'.code.toByte(), 's'.code.toByte(), 'o'.code.toByte(), 'm'.code.toByte(), 0, 0, 2, 0,
                'i'.code.toByte(), 's'.code.toByte(), 'o'.code.toByte(), 'm'.code.toByte(), 0, 0, 0, 8,
                'm'.code.toByte(), 'd'.code.toByte(), 'a'.code.toByte(), 't'.code.toByte()),
            "playable.html" to PLAYABLE,
            "playable.html.gz" to ByteArrayOutputStream().also { out ->
                GZIPOutputStream(out).use { it.write(PLAYABLE) }
            }.toByteArray(),
            "store.html" to PAGE.format("Store", "close()", "Back").toByteArray(),
            "icon.png" to ByteArrayOutputStream().also { out ->
                ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB).apply {
                    createGraphics().run { color = Color(0x2d6cdf); fillRect(0, 0, 64, 64) }
                }, "png", out)
            }.toByteArray(),
        )

        private const val CDN = "https://cdn.saypromo.net/creative"
        private const val TRACK = "https://api.saypromo.net/track"

        val AD = """{"type": "full",
 "load": "$TRACK/load", "impression": "$TRACK/impression", "click": "$TRACK/click?origin=__ORIGIN__",
 "close": "$TRACK/close", "hide": "$TRACK/hide", "event": "$TRACK/event?name=__EVENT__&extra=__EXTRA__",
 "store": {"url": "$CDN/store.html", "size": ${FILES.getValue("store.html").size}},
 "privacy": "https://saypromo.net/privacy", "urls": {"debug": true},
 "action": {"type": "store", "url": "https://play.google.com/store/apps/details?id=com.example.game", "storeLink": "market://details?id=com.example.game"},
 "endCard": {"title": "Example Game", "message": "Play now", "image": "$CDN/icon.png", "close": "default", "timing": "timed", "delayMs": 2000},
 "video": {"url": "$CDN/video.mp4", "size": ${FILES.getValue("video.mp4").size}, "timing": "timed", "delayMs": 5000,
  "close": "default", "banner": "video", "tap": "playable", "tapDelay": 1, "maxMs": 30000, "progress": true, "muted": false,
  "overlay": {"title": "Get", "image": "$CDN/icon.png"}},
 "playable": {"url": "$CDN/playable.html", "size": ${FILES.getValue("playable.html").size}, "timing": "delayed", "delayMs": 3000,
  "close": "alternate", "banner": "playable",
  "overlay": {"title": "Example Game", "button": "Install", "image": "$CDN/icon.png", "rating": "4.5"}}}"""
    }
}
