/*
 * Copies the file produced by the rest of the chain into shared storage and returns a File for its
 * new location. When the task directory is a document URI, the copy goes through the SAF API into
 * that directory. Otherwise it is inserted into MediaStore under a collection chosen from the
 * file's MIME type.
 */
package com.galrifen.dl.processor.file

import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.logDownloadDebug
import com.galrifen.dl.publish.FileResolver
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import com.galrifen.feature.xscoped.media.MediaStoreCompat
import com.galrifen.feature.xscoped.publish.PublishType
import java.io.File
import kotlinx.coroutines.runBlocking

class ScopeStorageFileProcessor : FileResolver {

    override fun resolve(chain: FileTaskChain): File {
        val finalFile = chain.proceed()
        return resolveFile(chain.taskInfo, finalFile)
    }

    /**
     * Returns a File built from the SAF result path, or from the MediaStore data path when the
     * query yields one, otherwise from the content URI string.
     */
    fun resolveFile(taskInfo: TaskInfo, finalFile: File): File {
        logDownloadDebug("taskInfo:$taskInfo finalFile:$finalFile")
        // runBlocking keeps resolve synchronous for the chain by blocking the calling thread until
        // the storage work finishes.
        val resultPath = runBlocking {
            val documentFile =
                DocumentFile.isDocumentUri(AppGlobals.context, Uri.parse(taskInfo.fileDir))
            if (documentFile) {
                c.logDebug("x_scoped", "XScopedStorageManager safApi")
                // The !! turns a null result from copyFileToDir into a NullPointerException
                // instead of a path.
                SAFFileAPI.copyFileToDir(
                    finalFile.absolutePath,
                    taskInfo.fileDir,
                    taskInfo.fileName,
                    null
                )!!
            } else {
                c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")

                // Temporary suffixes are stripped before deriving the type, e.g. "clip.mp4.tmp"
                // becomes "clip.mp4" with extension "mp4".
                val fileName = taskInfo.fileName.replace(".tmp", "").replace(".xdl", "")
                var mimeType = MimeTypeMap.getFileExtensionFromUrl(fileName)
                // If MimeTypeMap extracts no extension, the text after the last dot is used; a
                // name without a dot leaves it empty.
                if (mimeType.isNullOrEmpty()) {
                    val pointIndex = fileName.lastIndexOf(".")
                    if (pointIndex >= 0) {
                        mimeType = fileName.substring(pointIndex + 1, fileName.length)
                    }
                }
                // The variable now changes from an extension to a MIME type; an unknown or empty
                // extension yields null, which becomes an empty string.
                mimeType = if (mimeType != null) MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType) else null
                mimeType = mimeType ?: ""
                // The MIME prefix picks the MediaStore collection, e.g. "video/mp4" gives VIDEO;
                // anything else, including an empty type, goes to DOWNLOADS.
                val publishType = when {
                    mimeType.startsWith("video") -> PublishType.VIDEO
                    mimeType.startsWith("audio") -> PublishType.AUDIO
                    mimeType.startsWith("image") -> PublishType.IMAGE
                    else -> PublishType.DOWNLOADS
                }
                val uri =
                    MediaStoreCompat.insert(publishType, sourceFile = finalFile.absolutePath, writePath = null)
                c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
                val data = MediaStoreCompat.queryMediaDataByUri(uri)
                data?.path ?: uri.toString()
            }
        }
        return File(resultPath)
    }
}
