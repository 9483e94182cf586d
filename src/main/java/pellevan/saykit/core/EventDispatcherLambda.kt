package pellevan.saykit.core

internal object EventDispatcherLambda : Function0<Any> {
    /**
     * Hands the ServiceLocator dependencies to the dispatcher, so its collaborators are resolved
     * lazily through them.
     */
    override fun invoke() = DefaultEventDispatcher.create(AppComponents.dependencies())
}
