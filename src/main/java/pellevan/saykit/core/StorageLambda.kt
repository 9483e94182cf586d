/*
 * Returns a new FileStorage on every invocation.
 */
package pellevan.saykit.core

internal object StorageLambda : Function0<FileStorage> {
    override operator fun invoke(): FileStorage {
        return FileStorage()
    }
}
