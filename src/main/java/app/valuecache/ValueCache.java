/*
 * Contract for storing and fetching ad values by string id.
 */
package app.valuecache;

import app.ads.core.value.AdValue;

public interface ValueCache {
    AdValue get(String id);
    void put(String id, AdValue ad);
}
