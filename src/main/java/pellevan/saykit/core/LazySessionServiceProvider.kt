package pellevan.saykit.core

internal object LazySessionServiceProvider : () -> Any {
    /**
     * Builds a new session counter on each call.
     */
    override fun invoke(): Any = SessionTracker()
}
