package pellevan.saykit.core

internal object EventDispatcherLambda : Function0<EventDispatcher> {
    /**
     * Posts through a handler of the main looper.
     */
    override fun invoke() = EventDispatcher(HandlerFactoryLambda())
}
