/*
 * Reads the MediaStore rows behind one Uri and returns the first as MediaStoreData, or null. A
 * null Uri, a failed or null query, or a failure while reading columns each yield null, and
 * failures are logged. The cursor is closed in every case after the query succeeds.
 */
package com.galrifen.feature.xscoped.media.api.reader

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.xscoped.publish.MediaStoreData

class QueryMediaDataByUriLambda(private val uri: Uri?) {

    suspend fun invoke(): MediaStoreData? {
        if (uri == null) return null
        var c: Cursor? = null
        try {
            // The query passes no projection, selection or sort order, so all columns and rows for
            // this Uri come back.
            c = CommonEnv.getContext().applicationContext.contentResolver.query(uri, null, null, null, null)
        } catch (e: Exception) {
            com.didiglobal.booster.instrument.c.logError("x_scoped", "queryMediaDataByUri error", null)
            return null
        }
        if (c == null) return null
        try {
            val mediaStoreData = mutableListOf<MediaStoreData>()
            // Every row is converted, but only the first one is returned.
            while (c.moveToNext()) {
                val mediaPath = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                val mediaId = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                // The row id is appended to the uri that was passed in, unless the uri already ends with it.
                val mediaUri = if (uri.lastPathSegment == mediaId.toString()) uri else ContentUris.withAppendedId(uri, mediaId)
                mediaStoreData.add(MediaStoreData(mediaPath, mediaId, mediaUri))
            }
            // An empty cursor leads to null, the same result as a failed query.
            return mediaStoreData.firstOrNull()
        } catch (e: Exception) {
            com.didiglobal.booster.instrument.c.logError("x_scoped", "queryMediaDataByUri error", null)
            return null
        } finally {
            c.close()
        }
    }
}
