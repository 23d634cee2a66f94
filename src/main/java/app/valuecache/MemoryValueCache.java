/*
 * ValueCache that stores nothing: put discards its arguments and get returns null for every id.
 */
package app.valuecache;

import app.ads.core.value.AdValue;

public class MemoryValueCache implements ValueCache {
    @Override
    public AdValue get(String id) {
        return null;
    }

    @Override
    public void put(String id, AdValue ad) {
    }
}
