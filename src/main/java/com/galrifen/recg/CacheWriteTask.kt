/*
 * Runnable that stores a freshly received config. It logs the data, writes it to
 * RemoteConfigClient's cache file and posts a ContentChangeNotifierAlt to ConcurrentUtils.handler.
 * It then serializes remoteConfigCache to RemoteConfig's JSON cache file and saves the holder's
 * value to the config file. Each step whose file or context is null is skipped.
 */
package com.galrifen.recg

import com.galrifen.bs.utils.concurrent.ConcurrentUtils
import com.galrifen.recg.ipc.ContentChangeNotifierAlt
import com.galrifen.recg.ipc.RemoteConfigClient

internal class CacheWriteTask(val holder: RemoteConfig.ApiServiceInitializer, val data: String) :
    Runnable {
    override fun run() {
        RemoteConfig.logger.log(data)
        RemoteConfigClient.cacheFile?.let { FileUtils.writeText(data, it) }
        RemoteConfigClient.scopeHolder?.appContext?.let {
            val r = ContentChangeNotifierAlt(it)
            ConcurrentUtils.handler.post(r)
        }
        // cache new remote config to local disk
        RemoteConfig.jsonCacheFile?.let {
            val json: String = RemoteConfig.gson.toJson(RemoteConfig.remoteConfigCache)
            FileUtils.writeText(json, it)
        }
        // configJson is assigned before the write, so the in-memory copy holds the same text that
        // the config file is given.
        RemoteConfig.configJson = holder.value
        RemoteConfig.configFile?.apply {
            FileUtils.writeText(RemoteConfig.configJson, this)
        }
    }
}
