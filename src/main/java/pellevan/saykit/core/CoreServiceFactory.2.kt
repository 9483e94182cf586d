package pellevan.saykit.core

internal class CoreServiceFactory : () -> CoreService {

    /**
     * Each call builds a new CoreService; nothing is cached here.
     */
    override fun invoke(): CoreService {
        return CoreService()
    }

    companion object {
        @JvmField
        val instance = CoreServiceFactory()
    }
}
