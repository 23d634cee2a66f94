/*
 * Reads audio rows from MediaStore and turns them into MediaAudioData records. loadMediaData picks
 * which URIs to query by SDK level and merges queryAudio results, while findById resolves a volume
 * URI from a file path. Both pass their cursors to readCursor, which skips unusable rows and
 * converts the rest. The observers list is filled by MediaObserverRegistrar. RefreshRunnable
 * limits its callback to one call per 30 seconds, deferring later requests through the shared
 * main-thread handler.
 */
package com.galrifen.md.mediasource

import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.utils.StoragePaths
import java.io.File

class MediaStoreAudioSource {
    companion object {
        const val COLUMN_ID = MediaStore.Audio.Media._ID
        const val COLUMN_DATA = MediaStore.Audio.Media.DATA
        const val COLUMN_SIZE = MediaStore.Audio.Media.SIZE
        const val COLUMN_DURATION = MediaStore.Audio.Media.DURATION
        const val COLUMN_DATE_MODIFIED = MediaStore.Audio.Media.DATE_MODIFIED
        const val COLUMN_ARTIST = MediaStore.Audio.Media.ARTIST
        const val COLUMN_ARTIST_ID = MediaStore.Audio.Media.ARTIST_ID
        const val COLUMN_ALBUM = MediaStore.Audio.Media.ALBUM
        const val COLUMN_ALBUM_ID = MediaStore.Audio.Media.ALBUM_ID
        const val COLUMN_MIME_TYPE = MediaStore.Audio.Media.MIME_TYPE

        /**
         * Shared by every instance and bound to the main Looper, so RefreshRunnable's deferred
         * runs always happen on the main thread.
         */
        val mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * dateModify holds milliseconds, artist and album are empty when the column is null, and
     * mediaId is the text form of the integer _ID.
     */
    data class MediaAudioData(
        val mediaId: String?,
        val path: String,
        val size: Long,
        val duration: Long,
        val dateModify: Long,
        val artist: String,
        val artistId: Long,
        val album: String,
        val albumId: Long,
        val mimeType: String?
    )

    // 注册的观察者列表
    val observers: MutableList<ContentObserver> = mutableListOf()
    
    /**
     * Results are concatenated one volume after another, and each volume is sorted newest first,
     * so the combined list is only ordered within each volume; a volume whose query fails adds
     * nothing.
     */
    fun loadMediaData(limitTime: Long?, olderThan: Boolean = false): List<MediaAudioData> {
        c.logInfo("xmedia", "MediaStoreAudioSource start loadMediaData  limitTime = $limitTime")
        val result: MutableList<MediaAudioData> = mutableListOf()

        // Android Q之前的版本，直接用默认的音频URI查询
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            result.addAll(queryAudio(getAudioContentUri(), olderThan, limitTime))
        } else {
            // Android Q及之后的版本，需要把所有的volume的名称取出来，然后用MediaStore提供的接口获取每个volume对应的URI
            val names = MediaStore.getExternalVolumeNames(AppGlobals.context)
            names.forEach {
                val contentUri = MediaStore.Audio.Media.getContentUri(it)
                result.addAll(queryAudio(contentUri, olderThan, limitTime))
            }
        }
        c.logInfo("xmedia", "MediaStoreAudioSource loadData cursor.count = ${result.size}")
        return result
    }

    /**
     * 获取当前外置存储设备上音频文件的URI
     */
    fun getAudioContentUri(): Uri {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        }
    }

    /**
     * 获取指定路径所在volume的音频文件URI，
     * 当文件不是在独立volume上时，或者SDK版本小于Q时使用通用的URI
     */
    fun getVolumeContentUri(path: String): Uri {
        var result = getAudioContentUri()

        // Android Q之前的版本，直接用默认的音频URI查询
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q及之后的版本，需要把所有的volume的名称取出来，然后用MediaStore提供的接口获取每个volume对应的URI
            val names = MediaStore.getExternalVolumeNames(AppGlobals.context)
            for (name in names) {
                // 将形如/storage/xxxx/的名称与Volume name匹配，当包含时使用该名称的uri
                if (path.contains(File.separator + name + File.separator)) {
                    return MediaStore.Audio.Media.getContentUri(name)
                }
            }
        }

        return result
    }

    fun queryAudio(contentUri: Uri, olderThan: Boolean, limitTime: Long?): List<MediaAudioData> {
        val result = mutableListOf<MediaAudioData>()

        var query: Cursor? = null
        try {
            // Both comparisons are strict, so a row whose DATE_MODIFIED equals limitTime is
            // excluded in either mode.
            val selection = if (olderThan) "$COLUMN_DATE_MODIFIED < ?" else "$COLUMN_DATE_MODIFIED > ?"
            // limitTime is bound unchanged against the raw column, and null becomes 0, so with
            // olderThan false every row with a positive DATE_MODIFIED passes.
            val selectionArgs = arrayOf("${limitTime ?: 0}")
            val sortOrder = "$COLUMN_DATE_MODIFIED DESC"
            // A null projection returns all columns, which readCursor needs because it looks up
            // every column by name.
            query = AppGlobals.context.applicationContext.contentResolver.query(
                contentUri,
                null,
                selection,
                selectionArgs,
                sortOrder
            )

            if (query != null) {
                result.addAll(readCursor(query))
            }
        } catch (e: Exception) {
            c.logError("xmedia", "MediaStoreAudioSource loadMediaData error", e)
            // Any failure, including a missing column in readCursor, discards rows already read
            // and returns an empty list.
            return emptyList()
        } finally {
            // Runs on both the normal and the error return, so the cursor is closed either way.
            query?.close()
        }

        return result
    }

    /**
     * 根据ID和Path查询该路径对应的ID为X的Data
     */
    fun findById(mediaId: String, path: String): MediaAudioData? {
        // The URI is chosen from the path's volume so that the _ID is looked up in the table where
        // that file is stored.
        var query: Cursor? = null
        try {
            query = AppGlobals.context.applicationContext.contentResolver.query(
                getVolumeContentUri(path),
                null,
                "$COLUMN_ID = ?",
                arrayOf(mediaId),
                null
            )

            if (query != null) {
                val result = readCursor(query)
                // A row that exists but is skipped by readCursor yields null, just like a missing
                // row.
                return if (result.isNotEmpty()) result[0] else null
            }
        } catch (e: Exception) {
            c.logError("xmedia", e.toString())
        } finally {
            query?.close()
        }

        return null
    }

    /**
     * Rows are dropped when the path is null or empty, when MediaConfig.isSmallFile rejects the
     * file, or when the path starts with any prefix from StoragePaths; getColumnIndexOrThrow
     * throws if a column is absent, and callers catch that.
     */
    fun readCursor(query: Cursor): MutableList<MediaAudioData> {
        val result = mutableListOf<MediaAudioData>()
        // 路径以这些前缀开头的文件不收录
        val filterPaths = StoragePaths.getStorageVolumePaths(AppGlobals.context, 8)

        while (query.moveToNext()) {
            val path = query.getString(query.getColumnIndexOrThrow(COLUMN_DATA))
            if (path.isNullOrEmpty()) {
                continue
            }
            val file = File(path)
            if (MediaConfig.isSmallFile(file)) {
                continue
            }
            if (filterPaths.any { path.startsWith(it) }) {
                continue
            }
            // DATE_MODIFIED is stored in seconds, so it is multiplied by 1000 here to store
            // milliseconds.
            result.add(
                MediaAudioData(
                    query.getInt(query.getColumnIndexOrThrow(COLUMN_ID)).toString(),
                    path,
                    query.getLong(query.getColumnIndexOrThrow(COLUMN_SIZE)),
                    query.getLong(query.getColumnIndexOrThrow(COLUMN_DURATION)),
                    query.getLong(query.getColumnIndexOrThrow(COLUMN_DATE_MODIFIED)) * 1000,
                    query.getString(query.getColumnIndexOrThrow(COLUMN_ARTIST)) ?: "",
                    query.getLong(query.getColumnIndexOrThrow(COLUMN_ARTIST_ID)),
                    query.getString(query.getColumnIndexOrThrow(COLUMN_ALBUM)) ?: "",
                    query.getLong(query.getColumnIndexOrThrow(COLUMN_ALBUM_ID)),
                    query.getString(query.getColumnIndexOrThrow(COLUMN_MIME_TYPE))
                )
            )
        }

        return result
    }

    /**
     * callback can be replaced at any time because it is a var; uri is passed through unchanged
     * and is never assigned within this class.
     */
    class RefreshRunnable(var callback:(Uri?) -> Unit) : Runnable {
        /**
         * Starting at 0 makes the first run call the callback at once.
         */
        var lastRefreshTime = 0L
        var uri: Uri? = null

        override fun run() {
            val currentTimeMillis = System.currentTimeMillis()
            // For example, if the last call was at t=0 and run happens at t=10000, the check fails
            // and the runnable is reposted to run 20000 ms later.
            if(currentTimeMillis - lastRefreshTime > 30 * 1000){
                lastRefreshTime = currentTimeMillis
                callback.invoke(uri)
                c.logInfo("xmedia", "Audio MediaObserver RefreshRunnable ->  notify")
            }else{
                c.logInfo("xmedia", "Audio MediaObserver RefreshRunnable ->  block")
                // Removing pending copies first keeps at most one deferred run queued, however
                // many requests come in during the window.
                mainHandler.removeCallbacks(this)
                mainHandler.postDelayed(this, 30 * 1000 - (currentTimeMillis - lastRefreshTime))
            }
        }
    }
}
