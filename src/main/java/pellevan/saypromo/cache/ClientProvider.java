/*
 * Java interface through which an implementer exposes its single HTTP fetcher.
 */
package pellevan.saypromo.cache;

public interface ClientProvider {
    HttpFetcher getHttpClient();
}
