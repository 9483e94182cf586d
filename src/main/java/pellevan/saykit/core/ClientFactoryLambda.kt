package pellevan.saykit.core

internal object ClientFactoryLambda : Function0<Any> {
    /**
     * Builds a new client from ServiceLocator.context on every invocation.
     */
    override fun invoke(): Any {
        return ClientFactory.create(ServiceLocator.context)
    }
}
