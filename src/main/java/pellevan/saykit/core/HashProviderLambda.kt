package pellevan.saykit.core

internal object HashProviderLambda : Function0<Any> {
    /**
     * Fetches Storage's hash provider on each call, typed as Any.
     */
    override fun invoke(): Any {
        return Storage.getHashProvider()
    }
}
