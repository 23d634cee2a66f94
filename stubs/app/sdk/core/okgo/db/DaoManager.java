// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package app.sdk.core.okgo.db;

public class DaoManager {
    public static class Holder {
        public static CacheDao cacheDao = new CacheDao();
    }
}
