/*
 * Adds a long query parameter to an OkHttp URL builder as its decimal string.
 */
package pellevan.saypromo.cache;

import okhttp3.HttpUrl;

final class QueryParameters {
    static HttpUrl.Builder add(HttpUrl.Builder builder, String name, long value) {
        return builder.addQueryParameter(name, String.valueOf(value));
    }
}
