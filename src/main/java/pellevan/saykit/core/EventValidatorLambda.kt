/*
 * Factory that returns a new EventValidator on each call, typed only as Any.
 */
package pellevan.saykit.core

internal object EventValidatorLambda : Function0<Any> {
    override fun invoke() = EventValidator()
}
