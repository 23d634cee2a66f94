// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package app.sdk.core.okgo.cache.policy;

import ad.sdk.core.net.error.AdFailure;
import app.net.request.BaseRequest;
import app.sdk.core.okgo.cache.CacheEntity;
import app.sdk.core.okgo.callback.Callback;

/** Every policy of the stand-in sends nothing: the callback hears a failure. */
public class CachePolicy<T> {
    public final BaseRequest request;
    public CacheEntity<T> cacheEntity;

    public CachePolicy(BaseRequest request) {
        this.request = request;
    }

    public void requestAsync(CacheEntity<T> entity, Callback<T> callback) {
        callback.onFailure(new AdFailure<T>(-1, "no network: " + request.url));
    }
}
