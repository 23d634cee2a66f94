// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package app.sdk.core.okgo;

import android.content.Context;

import app.sdk.core.okgo.cache.CacheMode;

import okhttp3.OkHttpClient;

public class OkGo {
    public Context context;
    public OkHttpClient okHttpClient;
    public int retryCount;
    public CacheMode cacheMode = CacheMode.NO_CACHE;
    public long cacheTime = -1L;

    public static class Holder {
        public static final OkGo INSTANCE = new OkGo();
    }
}
