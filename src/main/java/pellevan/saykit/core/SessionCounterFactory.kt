package pellevan.saykit.core

/**
 * Creates a fresh session counter on each call.
 */
internal object SessionCounterFactory : Function0<Any?> {
    override fun invoke(): Any {
        return SessionTracker()
    }
}
