/*
 * Function object that returns the ServiceLocator object itself.
 */
package pellevan.saykit.core

internal object ServiceInstanceProvider : () -> ServiceLocator {
    override fun invoke() = ServiceLocator
}
