/*
 * Deletes a batch of media files and reports whether every deletion succeeded. Below Android 11
 * (R), for any type but DOWNLOADS, it also removes the matching MediaStore rows in a coroutine
 * launched on the caller's scope. The writer supplies both the DOWNLOADS check and the media type
 * used to pick each content URI.
 */
package com.galrifen.feature.xscoped.media.api.writer

import android.os.Build
import android.provider.MediaStore
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.publish.MediaStoreData
import com.galrifen.feature.xscoped.publish.getContentUriForPath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

class DeleteMediaCoroutine(
    private val writer: DefaultMediaStoreWriter,
    private val mediaStoreData: List<MediaStoreData>
) {

    suspend fun run(
        coroutineScope: CoroutineScope
    ): Boolean {
        CommonUtils.logScopedInfo("DefaultMediaStoreWriter -> delete mediaStoreData = $mediaStoreData")
        // An empty list counts as success and touches nothing.
        if (mediaStoreData.isEmpty()) return true

        // Every file is deleted; the result stays true only if all deletions succeeded
        var deleteNoMedia = true
        for (mediaStore in mediaStoreData) {
            // The delete call sits before && so it runs for every entry. With the operands
            // swapped, one failure would skip all later files.
            deleteNoMedia = ExtFileHelper.deleteFileOrDoc(CommonEnv.getContext(), File(mediaStore.path)) && deleteNoMedia
        }

        if (writer.isNotDownloads()) {
            // The row deletions are launched and not awaited, so the returned result covers only
            // the file deletions.
            coroutineScope.launch {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // One failing delete ends the loop, leaving later rows in place; the exception
                    // is only printed.
                    try {
                        for (mediaStore in mediaStoreData) {
                            CommonEnv.getContext().contentResolver.delete(
                                getContentUriForPath(mediaStore.path, writer.mediaType),
                                MediaStore.MediaColumns.DATA + "= ?",
                                arrayOf(mediaStore.path)
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return deleteNoMedia
    }
}
