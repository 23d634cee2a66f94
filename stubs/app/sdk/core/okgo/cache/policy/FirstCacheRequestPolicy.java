// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package app.sdk.core.okgo.cache.policy;

import app.net.request.BaseRequest;

public class FirstCacheRequestPolicy<T> extends CachePolicy<T> {
    public FirstCacheRequestPolicy(BaseRequest request) {
        super(request);
    }
}
