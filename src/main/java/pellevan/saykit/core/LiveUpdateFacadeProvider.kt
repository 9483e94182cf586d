/*
 * Each invoke asks the factory for a facade using ServiceLocator.context.
 */
package pellevan.saykit.core

internal object LiveUpdateFacadeProvider : () -> LiveUpdateFacade {
    override fun invoke(): LiveUpdateFacade {
        return LiveUpdateFacadeFactory.create(ServiceLocator.context)
    }
}
