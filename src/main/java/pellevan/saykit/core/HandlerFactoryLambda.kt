package pellevan.saykit.core

internal object HandlerFactoryLambda : Function0<Any> {
    /**
     * Builds a new handler from ServiceLocator.context on every invocation.
     */
    override fun invoke(): Any {
        return HandlerFactory.create(ServiceLocator.context)
    }
}
