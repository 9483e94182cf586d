package pellevan.saykit.core

/**
 * Hands out the core service (SayKitCore, one per process) that the container serves as sayKitService.
 */
internal class CoreServiceFactory : () -> SayKitCore {
    override fun invoke(): SayKitCore {
        return SayKitCore
    }
    companion object {
        @JvmField
        val instance = CoreServiceFactory()
    }
}
