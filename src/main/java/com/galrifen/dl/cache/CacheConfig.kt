package com.galrifen.dl.cache

import java.io.File

/**
 * cache config
 */
data class CacheConfig(
    val cacheDir: File,
    val maxCacheSize: Long = 1024 * 1024 * 1024L, // 1GB
    val taskMaxCacheSize: Long = 1024 * 1024 * 128L,// 128M
    val databaseDir: File? = null
)
