/*
 * Reads video entries from the Android MediaStore and turns cursor rows into MediaVideoData
 * records, dropping unwanted files. loadMediaData and getVideoById pick volume URIs through
 * getVideoContentUri or parseVideoUri, and every cursor goes through parseCursor, so the same skip
 * rules apply everywhere. scanMediaFile inserts a file path, asks the media scanner to scan it,
 * then reads the scanned row back and hands the first result to the caller. RefreshRunnable
 * throttles change notifications on the shared main-looper handler, and contentObservers collects
 * observers that RegisterObserverRunnable registers.
 */
package com.galrifen.md.mediasource

import android.content.ContentValues
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.utils.StoragePaths
import java.io.File

class MediaVideoSource {

    companion object {
        /**
         * Shared by every RefreshRunnable, so delayed reruns always execute on the main thread.
         */
        val mainHandler: Handler = Handler(Looper.getMainLooper())
    }

    /**
     * RegisterObserverRunnable appends each observer it registers here.
     */
    val contentObservers = mutableListOf<ContentObserver>()

    /**
     * Results from several volumes are concatenated, so each volume's block is sorted newest first
     * but the whole list is not globally sorted.
     */
    fun loadMediaData(limitTime: Long?, before: Boolean): List<MediaVideoData> {
        c.logInfo("xmedia", "start loadMediaData  limitTime = $limitTime")
        val result = mutableListOf<MediaVideoData>()
        // Before Q one external URI covers storage; from Q each external volume is queried
        // separately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            result.addAll(queryVideos(getVideoContentUri(), before, limitTime))
        } else {
            val externalVolumes = MediaStore.getExternalVolumeNames(CommonEnv.getContext())
            for (volume in externalVolumes) {
                val collection = MediaStore.Video.Media.getContentUri(volume)
                result.addAll(queryVideos(collection, before, limitTime))
            }
        }

        c.logInfo("xmedia", "MediaVideoDataSource loadData cursor.count = ${result.size}")
        return result
    }

    /**
     * The callback runs only when the scanned row survives parseCursor; a failed insert, query
     * error or filtered file means it is never called.
     */
    fun scanMediaFile(path: String, callback: ((MediaVideoData?) -> Unit)?) {
        val cv = ContentValues()
        cv.put(MediaStore.MediaColumns.DATA, path)
        val context = CommonEnv.getContext()
        var uri: Uri? = null
        try {
            // parseVideoUri picks the volume from the path prefix, so a path on an unknown volume
            // falls back to the general external URI.
            uri = context.contentResolver.insert(parseVideoUri(path), cv)
        } catch (e: IllegalArgumentException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val externalVolumeNames = MediaStore.getExternalVolumeNames(context)
                c.logError("xmedia", "$externalVolumeNames = $externalVolumeNames  parseVideoExternalUri = ${parseVideoUri(path)}", e)
            } else {
                c.logError("xmedia", "parseVideoExternalUri = ${parseVideoUri(path)}", e)
            }
            // Any insert failure stops here, before the broadcast and the scan.
            return
        } catch (e: Exception) {
            c.logError("xmedia", "parseVideoExternalUri = ${parseVideoUri(path)}", e)
            return
        }
        // Both the broadcast and MediaScannerConnection are used; the scan callback below is what
        // produces the result.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        CommonEnv.getContext().sendBroadcast(intent)

        MediaScannerConnection.scanFile(
            CommonEnv.getContext(),
            arrayOf(path),
            null
        ) { thePath, scanedUri ->
            val mediaInfos = if (scanedUri == null) emptyList() else {
                var cursor: Cursor? = null
                try {
                    cursor = CommonEnv.getContext().applicationContext.contentResolver.query(
                        scanedUri,
                        null,
                        null,
                        null,
                        null
                    )
                    if (cursor == null) emptyList() else {
                        parseCursor(cursor)
                    }
                } catch (e: Exception) {
                    c.logError("xmedia", "MediaStoreVideoSource loadMediaData error")
                    emptyList<MediaVideoData>()
                } finally {
                    cursor?.close()
                }
            }
            var mediaVideoData: MediaVideoData? = null
            if (mediaInfos.isNotEmpty()) {
                mediaVideoData = mediaInfos[0]
                // Only the first parsed row is reported, even if the query returned more.
                callback?.invoke(mediaInfos[0])
            }
            c.logInfo("xmedia", "notifyMediaAdd sucess result  Info  = $mediaVideoData")
        }
    }

    /**
     * From Q, a path such as "/vol1/Movies/a.mp4" matches a volume named "vol1" and yields that
     * volume's URI; otherwise, and below Q, the general external URI is returned.
     */
    fun parseVideoUri(path: String): Uri {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val externalVolumes = MediaStore.getExternalVolumeNames(CommonEnv.getContext())
            for (volume in externalVolumes) {
                // The separators on both sides keep a volume name from matching a longer directory
                // name with the same start.
                if (path.startsWith("${File.separator}$volume${File.separator}")) {
                    return MediaStore.Video.Media.getContentUri(volume)
                }
            }
        }
        return getVideoContentUri()
    }

    /**
     * limitTime is compared with the raw DATE_MODIFIED column, which is in seconds, not the
     * milliseconds stored in dateModify; a null limit becomes 0.
     */
    fun queryVideos(
        contentUri: Uri, before: Boolean,
        limitTime: Long?
    ): List<MediaVideoData> {
        val result = mutableListOf<MediaVideoData>()
        var cursor: Cursor? = null
        try {
            val applicationContext = CommonEnv.getContext().applicationContext
            val contentResolver = applicationContext.contentResolver
            cursor = contentResolver.query(
                contentUri,
                null,
                if (before) "${MediaStore.Video.Media.DATE_MODIFIED} < ?" else "${MediaStore.Video.Media.DATE_MODIFIED} > ?",
                arrayOf("${limitTime ?: 0}"),
                "${MediaStore.Video.Media.DATE_MODIFIED} DESC"
            )

            cursor?.let {
                result.addAll(parseCursor(it))
            }
        } catch (e: Exception) {
            c.logError("xmedia", "MediaStoreVideoSource loadMediaData error", e)
            // Any failure, including a missing column thrown from parseCursor, yields an empty
            // list rather than partial results.
            return emptyList()
        } finally {
            cursor?.close()
        }
        return result
    }


    /**
     * The path only chooses the volume URI; the row is found by _ID. A row that exists but is
     * skipped by parseCursor still returns null.
     */
    fun getVideoById(mediaId: String, path: String): MediaVideoData? {
        var cursor: Cursor? = null
        val colID = MediaStore.Video.Media._ID
        return try {
            val applicationContext = CommonEnv.getContext().applicationContext
            val contentResolver = applicationContext.contentResolver
            cursor = contentResolver.query(
                parseVideoUri(path), null,
                "$colID = ?", arrayOf(mediaId), null
            )
            cursor?.let {
                val mediaInfos = parseCursor(it)
                if (mediaInfos.isNotEmpty()) mediaInfos[0] else null
            }
        } catch (e: Exception) {
            c.logError("xmedia", e.toString())
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * Rows are kept in cursor order; getColumnIndexOrThrow throws if a column is missing, and
     * every caller catches that.
     */
    fun parseCursor(cursor: Cursor): MutableList<MediaVideoData> {
        val mediaList = mutableListOf<MediaVideoData>()

        val colData = MediaStore.Video.Media.DATA
        val colID = MediaStore.Video.Media._ID
        val colResolution = MediaStore.Video.Media.RESOLUTION
        val colDuration = MediaStore.Video.Media.DURATION
        val colDateModified = MediaStore.Video.Media.DATE_MODIFIED
        val colMimeType = MediaStore.Video.Media.MIME_TYPE
        val colWidth = MediaStore.Video.Media.WIDTH
        val colHeight = MediaStore.Video.Media.HEIGHT

        // Computed once per cursor and reused for every row.
        val removeFolder = StoragePaths.getStorageVolumePaths(
            CommonEnv.getContext(),
            8
        )

        while (cursor.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndexOrThrow(colData))

            // Empty paths and paths ending in ".hidex" are skipped before any file access.
            if (TextUtils.isEmpty(path) || path.endsWith(".hidex")) {
                continue
            }

            val file = File(path)
            // Files that MediaConfig flags as small, or that StoragePaths does not treat as
            // regular files, are dropped.
            if (MediaConfig.isSmallFile(file) || !StoragePaths.isRegularFile(file)) {
                continue
            }

            // Skip videos that lie inside one of the excluded folders
            var hasFiltered = false
            if (removeFolder.isNotEmpty()) {
                removeFolder.let { paths ->
                    for (folder in paths) {
                        // This is a substring test, not a prefix test, so a folder string anywhere
                        // in the path excludes the video.
                        if (path.contains(folder)) {
                            hasFiltered = true
                            break
                        }
                    }
                }
            }
            if (hasFiltered) {
                continue
            }

            mediaList.add(
                MediaVideoData(
                    mediaId = cursor.getInt(cursor.getColumnIndexOrThrow(colID)).toString(),
                    path = path,
                    resolution = cursor.getString(cursor.getColumnIndexOrThrow(colResolution)),
                    size = File(path).length(),
                    duration = cursor.getLong(cursor.getColumnIndexOrThrow(colDuration)),
                    // MediaStore stores seconds; convert to milliseconds
                    dateModify = cursor.getLong(cursor.getColumnIndexOrThrow(colDateModified)) * 1000,
                    mimeType = cursor.getString(cursor.getColumnIndexOrThrow(colMimeType)),
                    width = cursor.getInt(cursor.getColumnIndexOrThrow(colWidth)),
                    height = cursor.getInt(cursor.getColumnIndexOrThrow(colHeight))
                )
            )
        }
        return mediaList
    }

    fun getVideoContentUri(): Uri {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else {
            // VOLUME_EXTERNAL covers all external volumes, unlike the per-volume URIs from
            // parseVideoUri.
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        }
    }

    class RefreshRunnable(var callback: (Uri?) -> Unit) : Runnable {
        /**
         * Starts at 0, so the first run always notifies.
         */
        var lastNotifyTime = 0L
        var uri: Uri? = null

        // Notifies at most once every 30 seconds; otherwise reschedules itself for the remaining time
        override fun run() {
            val currentTimeMills = System.currentTimeMillis()
            // Example: run 10000 ms after the last notify gives t = 10000, so it reposts itself
            // with a delay of 20000 ms.
            val t = currentTimeMills - lastNotifyTime
            if (t > 30000) {
                lastNotifyTime = currentTimeMills
                callback(uri)
                c.logInfo("xmedia", "MediaObserver RefreshRunnable ->  notify")
            } else {
                c.logInfo("xmedia", "MediaObserver RefreshRunnable ->  block")
                // Removing pending copies first keeps at most one scheduled instance on the
                // handler.
                mainHandler.removeCallbacks(this@RefreshRunnable)
                mainHandler.postDelayed(this@RefreshRunnable, 30000 - t)
            }
        }
    }

    /**
     * dateModify is in milliseconds, converted from the seconds in MediaStore.
     */
    data class MediaVideoData(
        val path: String,
        val mediaId: String?,
        val resolution: String?,
        val size: Long,
        val duration: Long,
        val dateModify: Long,

        val mimeType: String?,
        val width: Int,
        val height: Int
    )

}
