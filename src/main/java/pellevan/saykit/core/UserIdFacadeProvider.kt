package pellevan.saykit.core

/**
 * Creates a new user profile on each invoke.
 */
internal object UserIdFacadeProvider : () -> UserProfile {
    override fun invoke(): UserProfile {
        return UserProfile()
    }
}
