package pellevan.saykit.core

internal class CoreComponentFactory : () -> AppComponents {

    /**
     * Gives the holder of the core components (one per process).
     */
    override fun invoke(): AppComponents {
        return AppComponents
    }

    companion object {
        @JvmField
        val instance = CoreComponentFactory()
    }
}
