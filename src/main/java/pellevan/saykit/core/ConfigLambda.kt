package pellevan.saykit.core

internal class ConfigLambda private constructor() : () -> Any? {
    /**
     * Creates a new config object on each call.
     */
    override fun invoke(): Any? = ConfigFactory.create()

    companion object {
        val INSTANCE = ConfigLambda()
    }
}
