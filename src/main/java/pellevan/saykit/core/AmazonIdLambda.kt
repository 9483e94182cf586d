package pellevan.saykit.core

internal object AmazonIdLambda : Function0<Any> {
    override operator fun invoke(): Any {
        // Builds a new instance from the locator dependencies on every call.
        return AmazonIdFactory.create(ServiceLocator2.dependencies())
    }
}
