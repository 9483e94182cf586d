package pellevan.saykit.core

/**
 * Creates the platform's dispatchers with no dependencies.
 */
internal object DispatchersProviderLambda : () -> AppDispatchers {
    /**
     * Every invoke builds a new AppDispatchers; nothing is cached here.
     */
    override fun invoke() = AppDispatchers()
}
