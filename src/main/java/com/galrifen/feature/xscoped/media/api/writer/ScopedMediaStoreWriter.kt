/*
 * Changes Android MediaStore entries of one media kind: it renames entries, copies files into new
 * entries, checks and requests write access, and deletes entries. Single-entry calls try the
 * ContentResolver first. When that throws RecoverableSecurityException, they show its prompt
 * through suspendLaunchCall and then run the whole call again. Batch access goes through
 * MediaStore.createWriteRequest or createDeleteRequest. An insert adds the row as pending, copies
 * the bytes, and then either clears the pending flag or deletes the row.
 */
package com.galrifen.feature.xscoped.media.api.writer

import android.app.RecoverableSecurityException
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.FileUtils
import com.galrifen.base.utils.copyStreamWhileActive
import com.galrifen.base.utils.isDocumentUri
import com.galrifen.base.utils.logScopedError
import com.galrifen.base.utils.logScopedInfo
import com.galrifen.base.utils.needsAllFilesAccess
import com.galrifen.base.utils.stringToDocumentFile
import com.galrifen.feature.xscoped.suspendLaunchCall
import com.galrifen.feature.xscoped.media.api.reader.QueryMediaDataByPathLambda
import com.galrifen.feature.xscoped.media.api.reader.QueryMediaDataByUriLambda
import com.galrifen.feature.xscoped.publish.MediaStoreData
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.feature.xscoped.publish.getContentUriForPath
import com.galrifen.feature.xscoped.publish.getDisplayNameColumn
import com.galrifen.feature.xscoped.publish.isPendingColumn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

private const val XSCOPED_TAG = "x_scoped"

/**
 * mediaType is fixed for each instance. It picks the display name column, the pending column, the
 * target collection and the MIME type that every method below uses.
 */
internal class ScopedMediaStoreWriter(@JvmField val mediaType: PublishType) : MediaWriter {
    /**
     * Renames the entry by writing newName into the display name column. It returns the path of
     * what QueryMediaDataByUriLambda returns for the same Uri. It returns null when the entry has
     * no Uri, when no row changed, or when the user refuses the access prompt.
     */
    override suspend fun pickMedia(
        activity: FragmentActivity,
        mediaStoreData: MediaStoreData,
        newName: String
    ): String? {
        return withContext(Dispatchers.IO) {
            logScopedInfo("ScopedMediaStoreApi -> updateDisplayName mediaStoreData = $mediaStoreData  newName = $newName")
            val context = CommonEnv.getContext()
            val contentResolver = context.contentResolver
            val uri = mediaStoreData.uri ?: run {
                c.logDebug(XSCOPED_TAG, "mediaStoreData.uri is null")
                return@withContext null
            }

            val values = ContentValues().apply {
                put(mediaType.getDisplayNameColumn(), newName)
            }

            try {
                // update returns the number of rows it changed, so 0 means the rename did not
                // apply and the method returns null.
                val r = contentResolver.update(uri, values, null, null) > 0
                if (r) {
                    val newUri = QueryMediaDataByUriLambda(uri).invoke()
                    newUri?.path
                } else {
                    null
                }
            } catch (securityException: SecurityException) {
                // RecoverableSecurityException exists only from Q on. Below Q, and for any other
                // SecurityException, the error is rethrown wrapped in a RuntimeException.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) throw RuntimeException(securityException.message, securityException)
                val recoverableSecurityException =
                    securityException as? RecoverableSecurityException ?: throw RuntimeException(
                        securityException.message, securityException
                    )

                // Ask the user for access, then retry the rename once it is granted
                val intent =
                    recoverableSecurityException.userAction.actionIntent.intentSender
                // The prompt is launched on Main because it needs the activity. After the user
                // grants access, the recursive call runs the update again on IO through its own
                // withContext. If it throws a recoverable exception again, the user is prompted
                // again.
                withContext(Dispatchers.Main) {
                    c.logDebug(XSCOPED_TAG, "ScopedMediaStoreApi -> updateDisplayName start")
                    val result = suspendLaunchCall(activity, intent)
                    if (!result) {
                        c.logDebug(XSCOPED_TAG, "ScopedMediaStoreApi -> updateDisplayName fail")
                        return@withContext null
                    }
                    c.logDebug(XSCOPED_TAG, "ScopedMediaStoreApi -> updateDisplayName suc")
                    pickMedia(activity, mediaStoreData, newName)
                }
            }
        }
    }

    /**
     * Copies a plain file path or a document Uri string into a new entry of mediaType's
     * collection. It returns the new Uri, or null on any failure or cancellation. When isCopy is
     * true, the source is deleted after a successful copy.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    override suspend fun insertMedia(
        path: String,
        proxyKey: String?,
        displayName: String?,
        isCopy: Boolean,
        copyProgress: ((Long, Long) -> Unit)?
    ): Uri? {
        logScopedInfo("ScopedMediaStoreApi -> insert $path  isCurFile = $isCopy")
        return withContext(Dispatchers.IO) {
            val curFile = File(path)
            // Holds a DocumentFile only when path is a document Uri string, otherwise null. Later
            // steps read from it in place of curFile whenever it is present.
            val isDocumentFile =
                if (isDocumentUri(path)) {
                    stringToDocumentFile(path)
                } else {
                    null
                }

            // The insert goes ahead when either the plain file exists or the document Uri resolved
            // to a DocumentFile.
            if (!File(path).exists() && isDocumentFile == null) {
                return@withContext null
            }
            // Without displayName, the name is the text after the last separator, so
            // "/sdcard/a/clip.mp4" gives "clip.mp4". A separator at index 0, or none at all, gives
            // an empty name.
            val fileNameWithSuffix = displayName ?: run {
                val strits = path.lastIndexOf(File.separator)
                if (strits > 0) {
                    path.substring(strits + 1)
                } else {
                    ""
                }
            }

            // Only the last extension is removed, so "archive.tar.gz" gives "archive.tar". A name
            // whose only dot is at index 0, such as ".nomedia", is kept whole.
            val linkIndex = fileNameWithSuffix.lastIndexOf(".")
            val nameStr = if (linkIndex > 0) {
                fileNameWithSuffix.substring(0, linkIndex)
            } else {
                fileNameWithSuffix
            }

            // Long names are cut to 60 characters, keeping the extension
            val fileNameWithSuffix2 = if (nameStr.length > 60) {
                // The extension is taken from the full name, so a 70-character base with "mp4"
                // becomes its first 60 characters plus ".mp4". A null extension adds no dot.
                val suffix = FileUtils.getExtension(fileNameWithSuffix)
                nameStr.substring(0, 60) + if (suffix != null) {
                    ".$suffix"
                } else {
                    ""
                }
            } else {
                fileNameWithSuffix
            }
            val context = CommonEnv.getContext()
            val contentResolver = context.contentResolver
            // The target collection Uri depends on both the path and mediaType.
            val external = getContentUriForPath(path, mediaType)

            // The pending flag set to 1 keeps the new row hidden from other apps until it is
            // cleared after the copy. The MIME type is a wildcard for each known kind; other kinds
            // get no MIME column.
            val values = ContentValues().apply {
                put(mediaType.getDisplayNameColumn(), fileNameWithSuffix2)
                put(mediaType.isPendingColumn(), 1)
                when (mediaType) {
                    PublishType.AUDIO -> {
                        put(MediaStore.Audio.Media.MIME_TYPE, "audio/*")
                    }
                    PublishType.IMAGE -> {
                        put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*")
                    }
                    PublishType.VIDEO -> {
                        put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/*")
                    }
                    else -> {
                    }
                }
            }

            // If the provider rejects these values with IllegalArgumentException, the insert is
            // tried again with only the pending flag, so the name and MIME type are lost. A null
            // from either insert returns null, and an exception from the second insert propagates.
            var sourceUri = try {
                contentResolver.insert(external, values)
            } catch (e: IllegalArgumentException) {
                logScopedError(
                    "MIME type cannot be inserted!!!!!!  displayName = $fileNameWithSuffix2",
                    e
                )
                val values1 = ContentValues().apply {
                    put(mediaType.isPendingColumn(), 1)
                }

                contentResolver.insert(external, values1)
            } ?: return@withContext null

            // A null file descriptor or a null input stream makes isCopySuccess false. use closes
            // the descriptor on every path. The copy result becomes the value of the use block,
            // and the progress callback gets each copied delta together with the total length.
            val isCopySuccess = contentResolver.openFileDescriptor(
                sourceUri, "w", null
            )?.use { pfd ->
                val inputStream =
                    if (isDocumentFile != null) {
                        contentResolver.openInputStream(isDocumentFile.uri)
                    } else {
                        FileInputStream(curFile)
                    } ?: return@use false


                // The total length passed to copyProgress comes from the DocumentFile when there
                // is one, otherwise from the plain file.
                val length = isDocumentFile?.length() ?: curFile.length()
                copyStreamWhileActive(
                    inputStream,
                    FileOutputStream(pfd.fileDescriptor),
                    1024
                ) { deltaCopy ->
                    copyProgress?.invoke(deltaCopy, length)
                }

            } ?: false

            // A cancelled or failed copy leaves a pending entry behind, so it is removed
            if (isActive && isCopySuccess) {
                // The same ContentValues is cleared first so the update writes only the pending
                // flag and does not write the name or MIME type again.
                values.clear()
                values.put(mediaType.isPendingColumn(), 0)
                contentResolver.update(sourceUri, values, null, null)

                // Here isCopy means move: after the entry is published, the source document and
                // the plain file are both deleted.
                if (isCopy && isCopySuccess) {
                    isDocumentFile?.delete()
                    curFile.delete()
                }
            } else {
                // The row was inserted before the copy, so it must be removed here, otherwise a
                // hidden, incomplete entry stays in the store.
                contentResolver.delete(sourceUri, null, null)
                return@withContext null
            }
            sourceUri
        }
    }


    /**
     * Returns true without any query when needsAllFilesAccess is false. Otherwise it probes every
     * entry found for the paths with canUpdate and returns false at the first one that cannot be
     * updated. An empty query result gives true.
     */
    suspend fun checkPermission(list: List<String>): Boolean {
        logScopedInfo("MediaStoreCompatAPI->checkPermission mediaType = $mediaType,  list = $list")
        val needCheck = needsAllFilesAccess()
        if (!needCheck) {
            c.logDebug(XSCOPED_TAG, "checkPermission result  true")
            return true
        }

        val mediaStoreData = QueryMediaDataByPathLambda(list, mediaType).invoke()
        return try {
            for (data in mediaStoreData) {
                if (!canUpdate(data)) return false
            }
            c.logDebug(XSCOPED_TAG, "checkPermission result  true")
            true
        } catch (securityException: SecurityException) {
            c.logDebug(XSCOPED_TAG, "checkPermission result  false")
            false
        } catch (e: UnsupportedOperationException) {
            c.logDebug(XSCOPED_TAG, "checkPermission result false cause unsupported operation")
            false
        }
    }

    /**
     * If any entry fails the check, it asks for write access for every queried entry that has a
     * Uri, including ones already writable. It returns whether the user accepted. checkPermission
     * runs the same path query a second time.
     */
    suspend fun checkAndGrantPermission(
        activity: FragmentActivity,
        list: List<String>
    ): Boolean {
        logScopedInfo("MediaStoreCompatAPI->checkAndGrantPermission mediaType = $mediaType,  list = $list")
        val needCheck = needsAllFilesAccess()
        if (!needCheck) {
            c.logDebug(XSCOPED_TAG, "checkPermission result  true")
            return true
        }

        val mediaStoreData = QueryMediaDataByPathLambda(list, mediaType).invoke()
        if (!checkPermission(list)) {
            val uris = arrayListOf<Uri>().apply {
                mediaStoreData.forEach {
                    it.uri?.let {
                        add(it)
                    }
                }
            }

            val context = CommonEnv.getContext()

            val editPendingIntent =
                MediaStore.createWriteRequest(context.contentResolver, uris)

            logScopedInfo("start request write request intent = $editPendingIntent")

            return suspendLaunchCall(activity, editPendingIntent)
        }

        c.logDebug(XSCOPED_TAG, "checkPermission result  true")
        return true
    }

    /**
     * Probes write access with an empty update and ignores the row count, so only a null Uri or a
     * thrown SecurityException or UnsupportedOperationException gives false.
     */
    fun canUpdate(mediaStoreData: MediaStoreData): Boolean {
        return try {
            val uri = mediaStoreData.uri ?: return false
            val context = CommonEnv.getContext()
            val contentResolver = context.contentResolver
            contentResolver.update(uri, ContentValues(), null, null)
            true
        } catch (ex: SecurityException) {
            logScopedInfo("checkPermission result  false  mediaStoreData = $mediaStoreData")
            false
        } catch (ex: UnsupportedOperationException) {
            logScopedInfo("checkPermission result  false  mediaStoreData = $mediaStoreData cause unsupported operation")
            false
        }
    }

    /**
     * Deletes one entry and returns true only when at least one row was removed. Access errors are
     * handled as in pickMedia: a prompt, then a recursive retry.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    suspend fun delete(
        activity: FragmentActivity,
        mediaStoreData: MediaStoreData
    ): Boolean {
        return withContext(Dispatchers.IO) {
            logScopedInfo("ScopedMediaStoreApi -> delete mediaStoreData = $mediaStoreData")
            val context = CommonEnv.getContext()
            val contentResolver = context.contentResolver
            val uri = mediaStoreData.uri ?: run {
                c.logDebug(XSCOPED_TAG, "mediaStoreData.uri is null")
                return@withContext false
            }

            return@withContext try {
                contentResolver.delete(uri, null, null) > 0
            } catch (securityException: SecurityException) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) throw RuntimeException(securityException.message, securityException)
                val recoverableSecurityException =
                    securityException as? RecoverableSecurityException ?: throw RuntimeException(
                        securityException.message, securityException
                    )

                // Ask the user for access, then retry the delete once it is granted
                val intent =
                    recoverableSecurityException.userAction.actionIntent.intentSender
                withContext(Dispatchers.Main) {
                    c.logDebug(XSCOPED_TAG, "ScopedMediaStoreApi -> delete start")
                    val result = suspendLaunchCall(activity, intent)
                    if (!result) {
                        c.logDebug(XSCOPED_TAG, "ScopedMediaStoreApi -> delete fail")
                        return@withContext false
                    }
                    c.logDebug(XSCOPED_TAG, "ScopedMediaStoreApi -> delete suc")
                    delete(activity, mediaStoreData)
                }
            }
        }
    }

    /**
     * Splits the entries by canUpdate. Entries without write access go to one system delete
     * request; if the user accepts, the system deletes those. The writable entries are then
     * deleted one by one. An empty list returns true.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    suspend fun delete(
        activity: FragmentActivity,
        mediaStoreDataList: List<MediaStoreData>
    ): Boolean {
        logScopedInfo("ScopedMediaStoreApi -> delete mediaStoreData = $mediaStoreDataList")
        if (mediaStoreDataList.isEmpty()) {
            return true
        }
        val canUpdateList = arrayListOf<MediaStoreData>()
        val canNotUpdateList = arrayListOf<MediaStoreData>()
        mediaStoreDataList.forEach {
            if (canUpdate(it)) {
                canUpdateList.add(it)
            } else {
                canNotUpdateList.add(it)
            }
        }

        val context = CommonEnv.getContext()
        val contentResolver = context.contentResolver

        val uris = arrayListOf<Uri>().apply {
            // canUpdate returns false for a null Uri, so such entries land here but are dropped.
            // If every entry is like that, the method falls through to the writable-only loop
            // below.
            canNotUpdateList.forEach { uri ->
                uri.uri?.let {
                    add(it)
                }
            }
        }

        if (uris.isNotEmpty()) {
            val editPendingIntent =
                MediaStore.createDeleteRequest(contentResolver, uris)

            logScopedInfo("start request delete file intent = $editPendingIntent")

            var result = suspendLaunchCall(activity, editPendingIntent)
            if (!result) {
                logScopedInfo("result = $result")
                return result
            }

            for (data in canUpdateList) {
                // Once one delete fails, the rest of the writable entries are skipped and the
                // method returns false.
                result = if (result) {
                    delete(activity, data)
                } else {
                    false
                }
            }

            logScopedInfo("result = $result")
            return result
        }

        // Every entry here is writable. The result is true only when every delete succeeds, and
        // it is false when no entry had a Uri.
        var result = canUpdateList.isNotEmpty()
        for (data in canUpdateList) {
            // delete is called before && so every entry is still tried after an earlier failure.
            // For example, three entries with the second failing delete two of them and return
            // false.
            result = delete(activity, data) && result
        }
        return result
    }
}
