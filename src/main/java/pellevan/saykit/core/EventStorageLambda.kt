/*
 * Factory that returns a new EventStorage on each call, typed only as Any.
 */
package pellevan.saykit.core

internal object EventStorageLambda : Function0<Any> {
    override fun invoke() = EventStorage()
}
