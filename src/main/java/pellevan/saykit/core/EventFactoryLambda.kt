/*
 * Factory that returns a new DefaultEventFactory on each call, typed only as Any.
 */
package pellevan.saykit.core

internal object EventFactoryLambda : Function0<Any> {
    override fun invoke() = DefaultEventFactory()
}
