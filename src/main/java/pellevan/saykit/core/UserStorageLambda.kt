package pellevan.saykit.core

internal object UserStorageLambda : Function0<UserStorage> {
    /**
     * Builds the user storage.
     */
    override fun invoke() = UserStorage()
}
