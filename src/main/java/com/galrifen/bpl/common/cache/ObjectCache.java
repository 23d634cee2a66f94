/*
 * Keeps two static string-keyed maps and an instance built lazily inside a nested holder class.
 * get reads the static object map, so every instance sees the same entries.
 */
package com.galrifen.bpl.common.cache;

import java.lang.ref.Reference;
import java.util.HashMap;

public class ObjectCache {

    public static class SingletonHolder {
        public static ObjectCache instance = new ObjectCache();
    }

    public static HashMap<String, Object> objects = new HashMap<>();
    public static HashMap<String, Reference<Object>> referenceCache = new HashMap<>();

    private ObjectCache() {
    }

    public Object get(String key) {
        return objects.get(key);
    }
}
