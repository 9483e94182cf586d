/*
 * Factory that returns a new EventScheduler on each call, typed only as Any.
 */
package pellevan.saykit.core

internal object EventSchedulerLambda : Function0<Any> {
    override fun invoke() = EventScheduler()
}
