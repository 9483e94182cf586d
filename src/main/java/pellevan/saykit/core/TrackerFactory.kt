package pellevan.saykit.core

/**
 * Factory that needs no context, unlike the storage and network factories.
 */
internal object TrackerFactory : () -> TrackerProvider {
    override fun invoke(): TrackerProvider {
        return TrackerProviderImpl.create()
    }
}
