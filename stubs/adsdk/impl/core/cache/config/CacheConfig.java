// Stands in for the Torrono ad SDK's cache settings (in-house, not served by any registry).
package adsdk.impl.core.cache.config;

/** The SDK's ad cache settings. */
public class CacheConfig {
    private static final CacheConfig INSTANCE = new CacheConfig();

    public static CacheConfig getInstance() {
        return INSTANCE;
    }
}
