package pellevan.saykit.core

/**
 * Builds the locale provider from the shared ServiceLocator2 dependencies on each call.
 */
internal object LocaleProviderFactory : Function0<Any?> {
    override fun invoke(): Any {             val host = ServiceLocator2.dependencies()
        return LocaleProvider.create(host)
    }
}
