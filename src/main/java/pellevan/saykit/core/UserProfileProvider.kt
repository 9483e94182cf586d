package pellevan.saykit.core

/**
 * Creates a new user profile on each invoke.
 */
internal object UserProfileProvider : () -> UserProfile {
    override fun invoke(): UserProfile {
        return UserProfile()
    }
}
