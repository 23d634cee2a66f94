/*
 * Looks up MediaStore rows for local file paths. Paths are grouped by the content Uri from
 * getContentUriForPath, and each group is split into chunks of at most 20. Each chunk is one query
 * with an OR of "_data = ?" terms bound to its paths. Each matched row becomes a MediaStoreData
 * built from its path, its id, and the group Uri with the id appended. Paths without a row add
 * nothing. Results follow each group's first appearance, then cursor order.
 */
package com.galrifen.feature.xscoped.media.api.reader

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.xscoped.publish.MediaStoreData
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.feature.xscoped.publish.getContentUriForPath

class QueryMediaDataByPathLambda(private val paths: List<String>, private val mediaType: PublishType) {
    suspend fun invoke(): MutableList<MediaStoreData> {
        val result = mutableListOf<MediaStoreData>()
        //首先将本地路径按照MediaStore Uri分组
        val groupPathMap = mutableMapOf<Uri?, MutableList<String>>()
        paths.forEach {
            val uri = getContentUriForPath(it, mediaType)
            if (!groupPathMap.containsKey(uri)) {
                groupPathMap[uri] = mutableListOf()
            }
            // Duplicate paths are kept, so the same path can be bound twice in one selection.
            groupPathMap[uri]?.add(it)
        }

        groupPathMap.forEach { entry ->
            val pathChunk = mutableListOf<MutableList<String>>()
            if (entry.value.isNotEmpty()) {
                // For example, a group of exactly 20 paths is copied into a single chunk.
                if (entry.value.size <= 20) { //如果该路径集合不超过20个，则无需分批处理
                    val chunk = mutableListOf<String>()
                    chunk.addAll(entry.value)
                    pathChunk.add(chunk)
                } else {
                    //集合大于20个 则需计算分批处理的数量
                    val chunkCount =
                        if (entry.value.size % 20 == 0) entry.value.size / 20 else entry.value.size / 20 + 1
                    for (index in 0 until chunkCount) {
                        // Both branches give index * 20. For 45 paths the ranges are [0,20),
                        // [20,40) and [40,45), and only the last ends at the list size.
                        val fromIndex = if (index < chunkCount - 1) index * 20 else index * 20
                        val endIndex =
                            if (index < chunkCount - 1) (index + 1) * 20 else entry.value.size
                        // subList returns a view of the group's list rather than a copy, so that
                        // list must not change while the chunks are used.
                        pathChunk.add(entry.value.subList(fromIndex, endIndex))
                    }
                }
            }
            pathChunk.forEach { chunk ->
                var c: Cursor? = null
                try {
                    // For a chunk of three paths the selection is "_data = ? or _data = ? or _data
                    // = ?" with the three paths as arguments. The query has no projection and no
                    // sort order.
                    c = CommonEnv.getContext().contentResolver.query(
                        entry.key,
                        null,
                        Array(chunk.size) { "_data = ?" }.joinToString(separator = " or "),
                        chunk.toTypedArray(),
                        null
                    )
                    c?.apply {
                        val mediaStoreData = mutableListOf<MediaStoreData>()
                        val mediaUri = entry.key
                        while (this.moveToNext()) {
                            // getColumnIndexOrThrow throws if the column is absent, and nothing
                            // here catches it, so the error leaves invoke after finally closes the
                            // cursor.
                            val mediaPath = getString(getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                            val mediaId = getLong(getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                            val uri = mediaUri?.let { ContentUris.withAppendedId(mediaUri, mediaId) }
                            mediaStoreData.add(
                                MediaStoreData(
                                    mediaPath,
                                    mediaId,
                                    uri
                                )
                            )
                        }
                        result.addAll(mediaStoreData)
                    }
                } finally {
                    // Each chunk's cursor is closed before the next chunk is queried, even when
                    // reading it throws.
                    c?.close()
                }
            }
        }
        return result
    }
}
