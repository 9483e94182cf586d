package pellevan.saykit.core

/**
 * Builds the lifecycle monitor on each call.
 */
internal object LifecycleMonitorFactory : Function0<LifecycleObserver> {
    override fun invoke(): LifecycleObserver {
        return LifecycleObserver()
    }
}
