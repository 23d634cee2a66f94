/*
 * Caches download metadata (content type, length, final URL, extension) in a map and in a
 * database, keyed by a task key resolved from the download URL. database must be assigned first,
 * or each method throws IllegalStateException through error(). Reads go from findMetadata to
 * queryMetadata, which checks the map and then the database. saveOpenResult merges new values into
 * the found or new record and writes it back.
 */
package com.galrifen.dl.model

import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.db.DbMetadataInfo as MetadataInfo
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.stream.DataSource

object MetadataCache {
    var database: DownloadDatabase? = null
    /**
     * Keys are task keys or raw URLs; the code here only adds or replaces entries and never
     * removes them.
     */
    val cache = HashMap<String, MetadataInfo>()

    fun getFileSize(
        downloadUrl: DownloadUrl
    ): Long {
        if (database == null) {
            error("please call init method first")
        }
        val metadataInfo = findMetadata(downloadUrl)
        return metadataInfo?.contentLength ?: -1
    }

    fun saveOpenResult(
        downloadUrl: DownloadUrl,
        openResult: DataSource.OpenResult
    ) {
        if (database == null) {
            error("please call init method first")
        }

        val taskKey = PublishServiceHolder.publishService!!.resolveUrl(downloadUrl)
        var metadataInfo = findMetadata(downloadUrl)
        if (metadataInfo == null) {
            metadataInfo = MetadataInfo(
                taskKey = taskKey,
                contentType = "",
                contentLength = -1,
                actualUrl = "",
                ext = null
            )
            // A new record starts with empty or -1 fields and enters the map before the database
            // write, so it stays visible even if that write fails.
            cache[taskKey] = metadataInfo
        }
        // Only non-empty, non -1 and non-null values overwrite, so a later open that lacks a
        // content type keeps the one stored before.
        if (openResult.actualUrl.isNotEmpty()) {
            metadataInfo.actualUrl = openResult.actualUrl
        }
        if (openResult.contentType.isNotEmpty()) {
            metadataInfo.contentType = openResult.contentType
        }
        if (openResult.contentLength != -1L) {
            metadataInfo.contentLength = openResult.contentLength
        }
        if (openResult.ext != null) {
            metadataInfo.ext = openResult.ext
        }

        try {
            // Insert errors are ignored, which can leave the map holding values the database
            // lacks.
            database!!.metadataInfoDao().insert(metadataInfo)
        } catch (ignore: Exception) {
        }
    }

    fun findMetadata(downloadUrl: DownloadUrl): MetadataInfo? {
        if (database == null) {
            error("please call init method first")
        }

        val taskKey = PublishServiceHolder.publishService!!.resolveUrl(downloadUrl)
        val cached = queryMetadata(taskKey)
        if (cached != null) {
            return cached
        }
        // Falls back to an entry keyed by the raw URL; a record found this way is not also stored
        // under the task key.
        return queryMetadata(downloadUrl.url)
    }

    fun queryMetadata(taskKey: String): MetadataInfo? {
        if (database == null) {
            error("please call init method first")
        }
        var cached = cache[taskKey]
        val fromDb: MetadataInfo?
        if (cached == null) {
            try {
                fromDb = database!!.metadataInfoDao().findByTaskKey(taskKey)
            } catch (e: Exception) {
                // A database error returns null without caching, and a missing row is not cached
                // either, so the next lookup queries again.
                return null
            }
            if (fromDb != null) {
                cached = fromDb
                cache[taskKey] = fromDb
            }
        }
        return cached
    }

    fun getContentType(
        downloadUrl: DownloadUrl
    ): String? {
        if (database == null) {
            error("please call init method first")
        }
        val metadataInfo = findMetadata(downloadUrl)
        return metadataInfo?.contentType
    }
}
