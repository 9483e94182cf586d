package pellevan.saypromo

import pellevan.stubs.PromoServer

/** One stand-in server for the test run: the library's one component keeps the server it first reached. */
object StandInServer {
    /**
     * Lazy: the property is set on first access, so that access must come before the library's
     * component is created.
     */
    val server by lazy { PromoServer().also { System.setProperty("pellevan.server", it.url) } }
}
