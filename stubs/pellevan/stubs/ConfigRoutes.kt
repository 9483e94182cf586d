// Stands in for the game's config server (app.remote-config.example: /config/{appKey}, the catalogue page) and its
// live server (live.remote-config.example: /live/migrate, /live/updates, /live/catalogue/offer).
package pellevan.stubs

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPOutputStream

/**
 * Answers from what a test puts here: [configs] by app key (404 when absent), as plain JSON or, with v=2, as
 * blocks (int32 count; per top-level key: int32 tag 1 = gzip, int32 size, the gzipped {"key": value});
 * [reloadConfig] for the migrate POST; [liveUpdates] for the live-update GET. Every request goes to [requests]
 * ("METHOD path?query" and, for a POST, " body").
 */
object ConfigRoutes {
    val configs: MutableMap<String, String> = ConcurrentHashMap()
    @Volatile var reloadConfig = 0
    @Volatile var liveUpdates = "{}"
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    fun register(server: HttpServer) {
        for (path in listOf("/config/", "/catalogue/", "/live/migrate", "/live/updates", "/live/catalogue/")) {
            server.createContext(path) { handle(it) }
        }
    }

    private fun handle(it: HttpExchange) = try {
        val path = it.requestURI.path
        val query = it.requestURI.rawQuery.orEmpty()
        val body = it.requestBody.readBytes().decodeToString()
        requests += "${it.requestMethod} $path?$query" + if (body.isEmpty()) "" else " $body"
        val (code, answer) = when {
            path.startsWith("/config/") -> configs[path.removePrefix("/config/")]
                ?.let { c -> 200 to if ("v=2" in query.split('&')) blocks(c) else c.toByteArray() } ?: (404 to null)
            path.startsWith("/catalogue/") -> 200 to PAGE.toByteArray()
            path == "/live/migrate" -> 200 to """{"reload_config": $reloadConfig}""".toByteArray()
            path == "/live/updates" -> 200 to liveUpdates.toByteArray()
            else -> 200 to null
        }
        it.sendResponseHeaders(code, answer?.size?.toLong()?.takeIf { n -> n > 0 } ?: -1)
        answer?.let { a -> it.responseBody.write(a) }
    } finally {
        it.close()
    }

    fun blocks(json: String): ByteArray {
        val parts = JsonParser.parseString(json).asJsonObject.entrySet().map { (k, v) ->
            ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { z -> z.write("{\"$k\":$v}".toByteArray()) } }.toByteArray()
        }
        val buffer = ByteBuffer.allocate(4 + parts.sumOf { 8 + it.size }).putInt(parts.size)
        parts.forEach { buffer.putInt(1).putInt(it.size).put(it) }
        return buffer.array()
    }

    private const val PAGE = "<!DOCTYPE html><html><body style=\"margin:0;background:#fff;color:#222;font:20px sans-serif\">" +
        "<h1>Catalogue</h1><button onclick=\"window.sayCatalogue.close()\">Close</button>" +
        "<script>window.trackShow = function(placement, params) { window.sayCatalogue.sendEvent('catalogue_show', placement) }</script>" +
        "</body></html>"
}
