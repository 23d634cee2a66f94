package com.galrifen.player.music.data

import android.net.Uri
import android.os.Build
import android.provider.BaseColumns
import android.provider.MediaStore
import android.text.TextUtils
import com.galrifen.bs.CommonEnv
import com.galrifen.player.music.data.entity.UIAudioInfo

class OtherInfoInitializer(private var info: UIAudioInfo) {
    private val whereClause = "_data='%s'"
    private val sortOrder = null
    fun initOtherInfo(): UIAudioInfo {
        if (info.audioInfo?.path?.startsWith("file://") == true) {
            val substring: String = info.audioInfo?.path!!.substring(7)
            info.audioInfo?.path = substring
        }
        // Escape single quotes for the SQL string literal in the selection
        val replaceString = (info.audioInfo?.path ?: "").replace("'", "''")
        // Any exception while resolving or querying yields null, and the steps below then skip
        // both the copy and the close.
        val query = try {
            val contentResolver = CommonEnv.getContext().contentResolver
            // Below Android 10 the fixed external URI constant is used; from Q on, the URI comes
            // from the "external" volume name.
            val uri: Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Audio.Media.getContentUri("external")
            }
            contentResolver.query(
                uri, UIAudioRepository.audioProjection
                , String.format(whereClause, *arrayOf(replaceString)), null, sortOrder
            )
        } catch (e: Exception) {
            null
        }

        query?.apply {
            // Only the first matching row is read, so any further rows with the same path are
            // ignored.
            if (this.moveToNext()) {
                val id = this.getInt(this.getColumnIndexOrThrow(BaseColumns._ID))
                val path = this.getString(this.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                val size = this.getLong(this.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
                val duration =
                    this.getInt(this.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION))
                        .toLong()
                val dateAdd =
                    this.getLong(this.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED))
                val dateModify =
                    this.getLong(this.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED))
                var name: String? = path
                // The title becomes the last path segment, so /sdcard/Music/a.mp3 gives a.mp3. A
                // path with no slash is kept whole.
                if (!TextUtils.isEmpty(path) && path.contains("/")) {
                    name = path.substringAfterLast("/")
                }
                val artist =
                    this.getString(this.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST))
                val album =
                    this.getString(this.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM))
                val albumId =
                    this.getLong(this.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID))
                val mimeType =
                    this.getString(this.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.MIME_TYPE))

                // Every write uses a safe call, so an item without audioInfo is returned
                // unchanged.
                info.audioInfo?.mediaId = id.toString()
                info.audioInfo?.title = name
                info.audioInfo?.path = path
                info.audioInfo?.dateModify = dateAdd * 1000
                info.audioInfo?.dateModify = dateModify * 1000
                info.audioInfo?.durationTime = duration
                info.audioInfo?.size = size
                info.audioInfo?.artist = artist
                info.audioInfo?.album = album
                info.audioInfo?.albumId = albumId
                info.audioInfo?.mimeType = mimeType

            }

        }
        // The cursor is closed only when the query returned one; a null result from a failure
        // needs no close.
        query?.close()
        return info
    }
}
