package pellevan.saykit.core

/**
 * Creates the platform's dispatchers with no dependencies.
 */
internal object PlatformProviderLambda : () -> AppDispatchers {
    override fun invoke() = AppDispatchers()
}
