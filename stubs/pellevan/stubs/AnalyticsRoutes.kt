// Stands in for the analytics server (live.analytics.example: POST /live/events, a batch of SayKit events as JSON).
package pellevan.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.util.Collections

/**
 * Keeps every batch posted to /live/events in [batches] and its events, in order, in [events]; answers 200, or
 * 500 while [failing] is set (the SDK then keeps the batch and sends it again later).
 */
object AnalyticsRoutes {
    val batches: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())
    val events: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())
    @Volatile var failing = false

    fun register(server: HttpServer) {
        server.createContext("/live/events") {
            try {
                val body = it.requestBody.readBytes().decodeToString()
                if (!failing) {
                    val batch = JsonParser.parseString(body).asJsonObject
                    batches += batch
                    batch.getAsJsonArray("events").forEach { e -> events += e.asJsonObject }
                }
                it.sendResponseHeaders(if (failing) 500 else 200, -1)
            } finally {
                it.close()
            }
        }
    }

    /** The names of the events received so far. */
    fun names() = events.map { it["name"].asString }
}
