package pellevan.saykit.core

internal class StatsProviderLambda private constructor() : () -> Any? {
    /**
     * A new provider is created on each call; sharing is up to the caller.
     */
    override fun invoke(): Any? = StatsProviderFactory.create()

    companion object {
        val INSTANCE = StatsProviderLambda()
    }
}
