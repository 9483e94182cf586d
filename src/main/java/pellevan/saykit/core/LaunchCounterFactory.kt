package pellevan.saykit.core

/**
 * Creates a fresh session (launch) counter on each call.
 */
internal object LaunchCounterFactory : Function0<Any?> {
    override fun invoke(): Any {
        return SessionTracker()
    }
}
