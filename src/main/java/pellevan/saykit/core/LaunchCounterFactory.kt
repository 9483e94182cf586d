package pellevan.saykit.core

/**
 * Creates a fresh LaunchCounter on each call; the fetched locator is not used.
 */
internal object LaunchCounterFactory : Function0<Any?> {
    override fun invoke(): Any {             val locator = ServiceLocator2
        return LaunchCounter()
    }
}
