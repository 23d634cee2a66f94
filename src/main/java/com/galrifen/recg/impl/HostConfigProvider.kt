/*
 * Exposes remote configuration through the host's key-value store interface. create requires
 * RemoteConfig to have an apiService, then looks up the ConfigFunction for the given section and
 * function keys. It wraps that ConfigFunction, and each typed getter forwards to it unchanged.
 */
package com.galrifen.recg.impl

import com.galrifen.feature.base.host.KeyValueStore
import com.galrifen.feature.base.host.KeyValueStoreFactory
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.ensureValid
import com.galrifen.recg.publish.ConfigFunction

class HostConfigProvider : KeyValueStoreFactory {

    override fun create(sectionKey: String, functionKey: String): KeyValueStore {
        ensureValid(RemoteConfig.apiService, "please call init method first")
        val config = RemoteConfig.getConfig(sectionKey, functionKey)
        return HostConfigAdapter(config)
    }

    class HostConfigAdapter(val config: ConfigFunction) : KeyValueStore {
        override fun getDouble(key: String, defValue: Double): Double {
            return config.getDouble(key, defValue)
        }

        override fun getBoolean(key: String, defValue: Boolean): Boolean {
            return config.getBoolean(key, defValue)
        }

        override fun getInt(key: String, defValue: Int): Int {
            return config.getInt(key, defValue)
        }

        override fun getString(key: String, defValue: String?): String {
            // A null default becomes an empty string, so ConfigFunction always gets a non-null
            // fallback.
            return config.getString(key, defValue ?: "")
        }
    }
}
