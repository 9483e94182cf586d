package pellevan.saykit.core

internal object UserPropertiesStoreLambda : Function0<UserPropertiesStore> {
    /**
     * Builds the user properties store.
     */
    override fun invoke() = UserPropertiesStore()
}
