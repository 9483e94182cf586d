package pellevan.saykit.core

internal object ServiceFactoryLambda : Function0<Any> {
    /**
     * Builds a new service from ServiceLocator.context on every invocation.
     */
    override fun invoke(): Any {
        return ServiceFactory.create(ServiceLocator.context)
    }
}
