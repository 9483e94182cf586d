package pellevan.saykit.core

internal object LazyIdServiceProvider : () -> Any {
    /**
     * Builds a new id service on each call; callers wanting one instance must keep it.
     */
    override fun invoke(): Any = IdServiceFactory.create()
}
