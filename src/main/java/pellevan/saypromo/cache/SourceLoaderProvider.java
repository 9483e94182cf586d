/*
 * Exposes the HttpSourceLoader that fetches remote content, for Java callers.
 */
package pellevan.saypromo.cache;

public interface SourceLoaderProvider {
    HttpSourceLoader getSourceLoader();
}
