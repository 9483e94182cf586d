package pellevan.saykit.core

/**
 * Builds the screen info provider from the shared ServiceLocator dependencies on each call.
 */
internal object ScreenInfoProviderFactory : Function0<Any?> {
    override fun invoke(): Any {
        return ScreenInfoProvider.create(ServiceLocator)
    }
}
