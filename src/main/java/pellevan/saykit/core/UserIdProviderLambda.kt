package pellevan.saykit.core

internal object UserIdProviderLambda : Function0<Any> {
    /**
     * Invoked once by the lazy holder for the user id provider.
     */
    override fun invoke() = DefaultUserIdProvider.create()
}
