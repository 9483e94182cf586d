package pellevan.saykit.core

/**
 * Creates a new manager on each invoke; unlike the others it needs no context.
 */
internal object SafetyNetManagerProvider : () -> SafetyNetManager {
    override fun invoke(): SafetyNetManager {
        return SafetyNetManagerFactory.create()
    }
}
