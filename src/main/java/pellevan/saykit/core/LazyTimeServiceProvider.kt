package pellevan.saykit.core

internal object LazyTimeServiceProvider : () -> Any {
    /**
     * Builds a new time service on each call; callers wanting one instance must keep it.
     */
    override fun invoke(): Any = TimeServiceFactory.create()
}
