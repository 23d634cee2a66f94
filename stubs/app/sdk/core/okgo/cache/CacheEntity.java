// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package app.sdk.core.okgo.cache;

import app.sdk.core.okgo.model.RequestHeaders;

public class CacheEntity<T> {
    public RequestHeaders responseHeaders;
    public boolean expired;
    public long timestamp;
    public T data;
}
