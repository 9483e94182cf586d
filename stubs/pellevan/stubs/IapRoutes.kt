// Stands in for the purchase verification server (live.vendor.example: POST /iap/verify/{appKey}), a billing
// service: it answers unpaid unless a test's own call says otherwise.
package pellevan.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.Collections

/** Answers every verification with [answer] ({"success": false} by default); requests go to [requests]. */
object IapRoutes {
    @Volatile var answer = """{"success": false}"""
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    fun register(server: HttpServer) {
        server.createContext("/iap/verify/") { handle(it) }
    }

    private fun handle(it: HttpExchange) = try {
        requests += "${it.requestMethod} ${it.requestURI} " + it.requestBody.readBytes().decodeToString()
        val body = answer.toByteArray()
        it.sendResponseHeaders(200, body.size.toLong())
        it.responseBody.write(body)
    } finally {
        it.close()
    }
}
