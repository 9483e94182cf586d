package pellevan.saykit.core

internal class ServiceLookup1 : () -> Any? {

    /**
     * Resolves the container on every call, then builds the primary module from it.
     */
    override fun invoke(): Any? {
        return PrimaryModule.create(ServiceLocator.container())
    }

    companion object {
        @JvmField
        val instance = ServiceLookup1()
    }
}
