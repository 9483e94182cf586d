/*
 * Singleton provider that returns a new DefaultRuntimeFactory every time it is invoked.
 */
package pellevan.saykit.core

internal object LazyRuntimeServiceProvider : () -> Any {
    override fun invoke(): Any = DefaultRuntimeFactory()
}
