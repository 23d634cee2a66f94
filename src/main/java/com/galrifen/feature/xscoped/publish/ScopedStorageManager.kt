/*
 * Deletes or renames files, sending each path to MediaStore when a row for it is found and to
 * FileCompatAPI otherwise. Both methods first query MediaStore rows by path on the IO dispatcher.
 * They then pass the activity on to the MediaStore helpers.
 */
package com.galrifen.feature.xscoped.publish

import androidx.fragment.app.FragmentActivity
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.feature.xscoped.media.DeleteForMediaStoreLambda
import com.galrifen.feature.xscoped.media.MediaStoreCompat
import com.galrifen.feature.xscoped.media.api.reader.QueryMediaDataByPathLambda
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ScopedStorageManager {

    suspend fun delete(
        activity: FragmentActivity,
        mediaType: PublishType,
        filePaths: List<String>
    ): Boolean {
        CommonUtils.logScopedInfo("XScopedStorageManager -> delete  mediaType = $mediaType  filePaths = $filePaths")

        val mediaDataList: List<MediaStoreData> = withContext(Dispatchers.IO) {
            QueryMediaDataByPathLambda(filePaths, mediaType).invoke()
        }
        // 收集需要file删除的path
        val deleteFilePaths = filePaths.filter { mediaDataList.none { data -> data.path == it } }

        // Paths with no row of equal path go to file deletion. For example, with paths [a, b] and
        // a row only for a, this deletes b.
        val isFileSuc = FileCompatAPI.delete(deleteFilePaths)
        CommonUtils.logScopedInfo("XScopedStorageManager -> delete isFileSuc = $isFileSuc ")
        // Runs whether or not the file deletion succeeded, so both parts are always attempted.
        val isMediaSuc = withContext(Dispatchers.IO) {
            DeleteForMediaStoreLambda(mediaDataList, mediaType, activity).invoke()
        }
        CommonUtils.logScopedInfo("XScopedStorageManager -> delete  isMediaSuc = $isMediaSuc")
        // True only when both parts succeed. Both results are already computed, so && skips
        // neither.
        return isMediaSuc && isFileSuc
    }

    suspend fun rename(
        activity: FragmentActivity,
        mediaType: PublishType,
        filePath: String,
        displayName: String
    ): String? {
        CommonUtils.logScopedInfo("XScopedStorageManager -> rename  mediaType = $mediaType  filePath = $filePath displayName = $displayName")

        val mediaDataList = withContext(Dispatchers.IO) {
            QueryMediaDataByPathLambda(listOf(filePath), mediaType).invoke()
        }
        // Only the first returned row is renamed.
        val mediaData = mediaDataList.firstOrNull()
        return if (mediaData != null) {
            CommonUtils.logScopedInfo("MediaStoreCompatApi -> rename mediaType = $mediaType   displayName = $displayName storeData = $mediaData")
            val oldPath = mediaData.path
            val splitterIndex = oldPath.lastIndexOf(File.separator)
            // Keeps the directory with its trailing separator, so "/sdcard/DCIM/a.jpg" with
            // "b.jpg" gives "/sdcard/DCIM/b.jpg". A separator at index 0, or none at all, gives
            // just the display name.
            val oldDir = if (splitterIndex > 0) {
                oldPath.substring(0, splitterIndex + 1)
            } else {
                ""
            }
            val newPath = "$oldDir$displayName"
            val writer = MediaStoreCompat.createWriter(mediaType, oldPath, newPath)
            MediaStoreCompat.rename(writer, activity, displayName, mediaData)
        } else {
            // No MediaStore row was found, so the original path is renamed as a plain file.
            FileCompatAPI.rename(filePath, displayName)
        }
    }
}
