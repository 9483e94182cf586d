package pellevan.saykit.core

internal class CoreComponentFactory : () -> CoreComponent {

    /**
     * Each call builds a new CoreComponent; nothing is cached here.
     */
    override fun invoke(): CoreComponent {
        return CoreComponent()
    }

    companion object {
        @JvmField
        val instance = CoreComponentFactory()
    }
}
