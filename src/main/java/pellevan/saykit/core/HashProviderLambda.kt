package pellevan.saykit.core

internal object HashProviderLambda : Function0<Any> {
    /**
     * Gives the shared hash generator (MD5), typed as Any.
     */
    override fun invoke(): Any {
        return ServiceLocator.md5Generator
    }
}
