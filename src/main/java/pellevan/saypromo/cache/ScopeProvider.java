/*
 * Exposes the coroutine scope the library launches work in, for Java callers.
 */
package pellevan.saypromo.cache;

public interface ScopeProvider {
    kotlinx.coroutines.CoroutineScope getScope();
}
