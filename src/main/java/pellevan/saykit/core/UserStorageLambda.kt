package pellevan.saykit.core

internal object UserStorageLambda : Function0<Any> {
    /**
     * Receives the shared dependencies so the storage can resolve its collaborators on demand.
     */
    override fun invoke() = DefaultUserStorage.create(AppComponents.dependencies())
}
