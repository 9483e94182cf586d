package pellevan.saykit.core

/**
 * Builds preferences from the context held by ServiceLocator2.
 */
internal object PreferencesFactory : () -> Preferences {
    override fun invoke(): Preferences {
        return PreferencesImpl.create(ServiceLocator2.context())
    }
}
