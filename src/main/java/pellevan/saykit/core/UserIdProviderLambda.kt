/*
 * Factory that returns a fresh UserIdProvider on every call, typed as UserIdProvider.
 */
package pellevan.saykit.core

internal object UserIdProviderLambda : Function0<UserIdProvider> {
    override fun invoke() = UserIdProvider()
}
