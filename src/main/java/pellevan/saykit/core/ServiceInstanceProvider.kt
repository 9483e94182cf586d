package pellevan.saykit.core

internal object ServiceInstanceProvider : () -> Any? {
    /**
     * Each call asks the factory for an instance.
     */
    override fun invoke() = ServiceInstanceFactory.create()
}
