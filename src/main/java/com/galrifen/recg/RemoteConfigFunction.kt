/*
 * Gives typed access to one config function's JSON element, remoteJson. getRemoteValue looks up a
 * key, wraps the member in a RemoteValue and memoizes it in valueCache. Repeated reads of a key
 * therefore reuse one wrapper along with any objects it has already parsed. All typed getters and
 * both object readers go through getRemoteValue and return the caller's default when the key is
 * absent or the wrapper yields null. getAll adds a wrapper for every member of the object and
 * returns a copy of the cache.
 */
package com.galrifen.recg

import com.didiglobal.booster.instrument.c
import com.google.gson.JsonElement
import com.galrifen.recg.publish.ConfigFunction
import com.galrifen.recg.publish.ValueReader
import java.lang.reflect.Type

internal class RemoteConfigFunction(sectionKey: String, functionKey: String, val remoteJson: JsonElement?) :
    ConfigFunction {

    /**
     * Keyed by JSON member name. Entries are only ever added, by getRemoteValue and getAll, and
     * never removed.
     */
    private val valueCache: HashMap<String, ValueReader> by lazy { HashMap<String, ValueReader>() }

    init {
        // A null element is only logged here. Every lookup then finds nothing, and the getters
        // return their defaults.
        if (remoteJson == null) {
            c.logInfo(
                "config", "sectionKey=$sectionKey, functionKey=$functionKey, " +
                        "remoteJsonElement is empty!"
            )
        }
    }

    override fun getAll(): Map<String, ValueReader>? {
        // An array, a primitive or JsonNull yields null here, not an empty map.
        if (remoteJson == null || !remoteJson.isJsonObject) {
            return null
        }
        synchronized(valueCache) {
            // Existing wrappers are kept, so objects they already parsed survive.
            remoteJson.asJsonObject.entrySet().forEach { entry ->
                if (!valueCache.containsKey(entry.key)) {
                    valueCache[entry.key] = RemoteValue(entry.value)
                }
            }
        }
        // Returns a copy, so keys added to the cache later do not appear in an already returned
        // map.
        return valueCache.toMap()
    }

    override fun <T> getObject(key: String, classOfT: Class<T>, default: T): T {
        val value = getRemoteValue(key)
        if (value != null) {
            // A member that Gson cannot map to classOfT is logged inside readAs and gives the
            // default here.
            val obj = value.readAs(classOfT)
            if (obj != null) {
                return obj
            }
        }
        return default

    }

    override fun <T> getObjectOfType(key: String, typeOfT: Type, default: T): T {
        val value = getRemoteValue(key)

        if (value != null) {
            val obj = value.readObject<Any>(typeOfT)
            if (obj != null) {
                return obj as T
            }
        }
        return default
    }


    fun getRemoteValue(key: String): ValueReader? {
        // A key that is already wrapped returns its cached wrapper without taking the lock.
        if (valueCache.containsKey(key)) {
            return valueCache[key]
        }
        synchronized(valueCache) {
            // A missing key is not cached, so each lookup of it repeats the search and logs again.
            if (remoteJson != null && remoteJson.isJsonObject && remoteJson.asJsonObject.has(key)) {
                val valueElement = remoteJson.asJsonObject.get(key)
                val value = RemoteValue(valueElement)
                valueCache[key] = value
                return value
            }
        }
        c.logInfo("config", "can not find the value by $key!")
        return null
    }

    override fun getDouble(key: String, default: Double): Double {
        // default applies only to a missing key. A present but unparsable value gets RemoteValue's
        // fallback instead, so "abc" yields 0.0 and not default.
        return getRemoteValue(key)?.readDouble() ?: default
    }

    override fun getBoolean(key: String, default: Boolean): Boolean {
        return getRemoteValue(key)?.readBoolean() ?: default
    }

    override fun getInt(key: String, default: Int): Int {
        return getRemoteValue(key)?.readInt() ?: default
    }

    override fun getLong(key: String, default: Long): Long {
        return getRemoteValue(key)?.readLong() ?: default
    }

    override fun getString(key: String, default: String): String {
        return getRemoteValue(key)?.readString() ?: default
    }
}
