package pellevan.saykit.core

/**
 * Creates a fresh SessionCounter on each call; the fetched locator is not used.
 */
internal object SessionCounterFactory : Function0<Any?> {
    override fun invoke(): Any {             val locator = ServiceLocator2
        return SessionCounter()
    }
}
