package pellevan.saykit.core

/**
 * Creates a new facade on each invoke, from the locator's context.
 */
internal object UserIdFacadeProvider : () -> UserIdFacade {
    override fun invoke(): UserIdFacade {
        return UserIdFacadeFactory.create(ServiceLocator2.context())
    }
}
