package pellevan.saykit.core

internal object UserPropertiesStoreLambda : Function0<Any> {
    /**
     * Receives the shared dependencies so the store can resolve its collaborators on demand.
     */
    override fun invoke() = DefaultUserPropertiesStore.create(AppComponents.dependencies())
}
