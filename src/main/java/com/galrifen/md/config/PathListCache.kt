/*
 * Stores a list of paths as a JSON array in MediaConfig preferences under key, with a copy under
 * originKey and an in-memory cache filled on first read.
 */
package com.galrifen.md.config

import com.galrifen.base.utils.JsonUtils

class PathListCache(
    val key: String,
) {
    val originKey = "origin_$key"

    var cachedPaths: List<String>? = null

    /**
     * An empty or missing preference yields an empty list and leaves the cache untouched.
     */
    fun getPaths(): List<String> {
        val str = MediaConfig.getPreferences().getString(key, "")
        return if (str.isNullOrEmpty()) {
            emptyList()
        } else {
            val tempCacheList = cachedPaths ?: JsonUtils.fromJsonArray(str, String::class.java)
            cachedPaths = tempCacheList
            tempCacheList
        }
    }

    fun savePaths(paths: List<String>) {
        val str = MediaConfig.getPreferences().getString(key, "")
        val originPaths = if (str.isNullOrEmpty()) {
            emptyList()
        } else {
            JsonUtils.fromJsonArray(str, String::class.java)
        }
        // The check ignores order, so saving [b, a] while [a, b] is stored writes nothing.
        if (paths.size == originPaths.size && paths.containsAll(originPaths)) {
            return
        }
        MediaConfig.getEditor().putString(originKey, JsonUtils.toJson(paths)).apply()
        MediaConfig.getEditor().putString(key, JsonUtils.toJson(paths)).apply()
        cachedPaths = paths
    }

}
