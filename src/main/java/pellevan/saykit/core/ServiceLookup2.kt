package pellevan.saykit.core

internal class ServiceLookup2 : () -> Any? {

    /**
     * Resolves the container on every call, then builds the secondary module from it.
     */
    override fun invoke(): Any? {
        return SecondaryModule.create(ServiceLocator.container())
    }

    companion object {
        @JvmField
        val instance = ServiceLookup2()
    }
}
