package pellevan.saykit.core

/**
 * Builds the locale provider from the shared ServiceLocator dependencies on each call.
 */
internal object LocaleProviderFactory : Function0<Any?> {
    override fun invoke(): Any {
        return LocaleProvider.create(ServiceLocator)
    }
}
