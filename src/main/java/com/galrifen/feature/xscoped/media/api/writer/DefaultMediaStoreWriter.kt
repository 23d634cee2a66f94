/*
 * Renames or copies media files on disk and keeps MediaStore in step for one PublishType.
 * pickMedia renames a file inside its own folder and, below Android 11 (R), rewrites the matching
 * MediaStore row's DATA path. insertMedia copies a file into a target folder on the IO dispatcher,
 * reporting progress, then inserts a MediaStore row and starts a media scan. Both skip the
 * MediaStore step when isNotDownloads is false, that is, for the DOWNLOADS type.
 */
package com.galrifen.feature.xscoped.media.api.writer

import android.content.ContentValues
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.logInfo
import com.galrifen.base.utils.logWarning
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.publish.MediaStoreData
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.feature.xscoped.publish.getContentUriForPath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DefaultMediaStoreWriter(
    val mediaType: PublishType
) : MediaWriter {

    /**
     * Returns the new absolute path, or "" when the rename fails. fileName is a bare name placed
     * in the parent folder of mediaStoreData.path, so /a/b/x.jpg with "y.jpg" gives /a/b/y.jpg.
     */
    override suspend fun pickMedia(
        activity: FragmentActivity,
        mediaStoreData: MediaStoreData,
        fileName: String
    ): String {
        val values = ContentValues()
        var resultPath = ""
        val parentFile = File(mediaStoreData.path).parentFile
        val oldPath = mediaStoreData.path
        val newFile = File(parentFile, fileName)
        newFile.let {
            values.put(MediaStore.MediaColumns.DATA, it.absolutePath)
            resultPath = it.absolutePath
        }
        // The rename runs first, so the update below still finds the row by its old DATA value and
        // switches it to the new path.
        if (!ExtFileHelper.renameFile(CommonEnv.getContext(), File(oldPath), newFile)) return ""
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // An update failure is only printed; the file is already renamed and its new path is
            // still returned.
            try {
                if (isNotDownloads()) {
                    CommonEnv.getContext().contentResolver.update(
                        getContentUriForPath(oldPath, mediaType), values,
                        MediaStore.MediaColumns.DATA + "= ?",
                        arrayOf(oldPath)
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return resultPath
    }

    /**
     * Yields null when writePath is null, the source is missing, the copy fails, the insert throws
     * IllegalArgumentException, or the type is DOWNLOADS. Otherwise it yields whatever value
     * resumes the scan continuation.
     */
    override suspend fun insertMedia(mediaPath: String, writePath: String?, fileName: String?, isCurFile: Boolean, callback: ((current: Long, total: Long) -> Unit)?): Uri? {
        CommonUtils.logScopedInfo("DefaultMediaStoreApi -> insert $mediaPath  isCurFile = $isCurFile  writePath = $writePath")
        if (writePath == null) return null
        return withContext(Dispatchers.IO) {
            val insertFile = File(mediaPath)
            if (!insertFile.exists()) {
                logWarning("x_scoped", "DefaultMediaStoreApi -> insert !sourceFile.exists()")
                return@withContext null
            }

            val insertDir = File(writePath)
            insertDir.mkdirs()

            // A null fileName keeps the source file's own name.
            val writeFileName = fileName ?: File(mediaPath).name
            val writeFile = File(insertDir, writeFileName)
            // Any file already at the target is removed, so the copy never writes over old
            // content.
            if (writeFile.exists()) {
                writeFile.delete()
            }

            val fromTotal = insertFile.length()
            val stream = FileInputStream(insertFile)
            val writeStream = FileOutputStream(writeFile)

            // Copies with a 1024-byte buffer. The callback gets the value copyStreamSuspend
            // reports, together with fromTotal, the source length measured before copying.
            val copySuccess = CommonUtils.copyStreamSuspend(stream, writeStream, 1024) {
                callback?.invoke(it,fromTotal)
            }
            if (!copySuccess) {
                return@withContext null
            }
            // The source is deleted only after a successful copy, which turns the copy into a
            // move.
            if (isCurFile) {
                insertFile.delete()
            }

            // 插入文件
            if (isNotDownloads()) {
                val newFilePath = writeFile.absolutePath
                // The coroutine stays suspended until the continuation is resumed. The catch below
                // resumes it at once with null; otherwise the continuation is handed to
                // MediaScanCallback.
                return@withContext suspendCoroutine<Uri?> {
                    CommonUtils.logScopedInfo("DefaultMediaStoreApi -> notifyMediaAdd path = $newFilePath")
                    val values = ContentValues()
                    values.put(MediaStore.MediaColumns.DATA, newFilePath)
                    val contentResolver = CommonEnv.getContext().contentResolver
                    var insertUri: Uri? = null
                    try {
                        insertUri = contentResolver.insert(getContentUriForPath(newFilePath, mediaType), values)
                    } catch (e: IllegalArgumentException) {
                        // From Android 10 (Q) this only logs the external volume names; below Q it
                        // logs the error.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val volumeNames = MediaStore.getExternalVolumeNames(CommonEnv.getContext())
                            logInfo("x_scoped", "volumeNames = $volumeNames  parseVideoExternalUri = ${getContentUriForPath(newFilePath, mediaType)}")
                        } else {
                            CommonUtils.logScopedError("parseVideoExternalUri = ${getContentUriForPath(newFilePath, mediaType)}", e)
                        }
                        it.resume(null)
                        return@suspendCoroutine
                    }
                    // Both a scan broadcast for the inserted URI and a scanFile on the new path
                    // are issued.
                    CommonEnv.getContext().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri))
                    MediaScannerConnection.scanFile(
                        CommonEnv.getContext(), arrayOf(newFilePath), null,
                        MediaScanCallback(it)
                    )
                }
            }
            // The DOWNLOADS type ends here, so it returns null even after a successful copy.
            null
        }
    }

    /**
     * DeleteMediaCoroutine also uses this check to decide whether to touch MediaStore rows.
     */
    fun isNotDownloads() : Boolean {
        return mediaType != PublishType.DOWNLOADS
    }
}
