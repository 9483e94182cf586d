/*
 * Exposes the library's CoroutineContexts to callers, including Java code.
 */
package pellevan.saypromo.cache;

/**
 * Callers read the contexts through this getter.
 */
public interface CoroutineContextsProvider {
    CoroutineContexts getCoroutineContexts();
}
