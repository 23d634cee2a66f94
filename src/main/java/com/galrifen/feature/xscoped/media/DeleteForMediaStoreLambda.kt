/*
 * Deletes a list of MediaStore entries through one of two writers and reports the outcome as a
 * Boolean. An empty list counts as success without creating any writer. When needsAllFilesAccess()
 * is true on Android R or newer, ScopedMediaStoreWriter.delete gets the activity and the list.
 * Otherwise a DefaultMediaStoreWriter is handed to DeleteMediaCoroutine, which runs on the IO
 * dispatcher.
 */
package com.galrifen.feature.xscoped.media

import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.galrifen.base.utils.logScopedInfo
import com.galrifen.base.utils.needsAllFilesAccess
import com.galrifen.feature.xscoped.media.api.writer.DefaultMediaStoreWriter
import com.galrifen.feature.xscoped.media.api.writer.DeleteMediaCoroutine
import com.galrifen.feature.xscoped.media.api.writer.ScopedMediaStoreWriter
import com.galrifen.feature.xscoped.publish.MediaStoreData
import com.galrifen.feature.xscoped.publish.PublishType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteForMediaStoreLambda(
    private val mediaStoreData: List<MediaStoreData>,
    private val mediaType: PublishType,
    private val activity: FragmentActivity
) {

    suspend fun invoke(): Boolean {
        logScopedInfo("MediaStoreCompatAPI-> deleteForMediaStore mediaStoreData = $mediaStoreData")
        // Returning true here means callers can't tell an empty request from a completed delete.
        if (mediaStoreData.isEmpty()) {
            com.didiglobal.booster.instrument.c.logDebug("x_scoped", "mediaStoreData is empty")
            return true
        }
        // Both conditions must hold, so needsAllFilesAccess() being true below R still takes the
        // default branch.
        return if (needsAllFilesAccess() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ScopedMediaStoreWriter(mediaType).delete(activity, mediaStoreData)
        } else {
            val writer = DefaultMediaStoreWriter(mediaType)
            withContext(Dispatchers.IO) {
                // The CoroutineScope created by withContext is passed to run, and its Boolean
                // becomes the result of invoke.
                DeleteMediaCoroutine(writer, mediaStoreData).run(this)
            }
        }
    }
}
