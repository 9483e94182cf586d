/*
 * Supplies the JVM's process-wide Runtime, so every call returns the same object.
 */
package pellevan.saykit.core

internal object DefaultRuntimeFactory : () -> Runtime {
    override fun invoke(): Runtime {
        return Runtime.getRuntime()
    }
}
