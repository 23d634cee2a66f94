/*
 * Chooses a MediaWriter, forwards insert and rename to it, and looks up a single MediaStore row by
 * Uri. createWriter chooses between DefaultMediaStoreWriter and ScopedMediaStoreWriter from the
 * given paths and needsAllFilesAccess(). insert calls it without paths, so its writer depends on
 * needsAllFilesAccess() alone. rename takes a writer from the caller. queryMediaDataByUri does its
 * lookup on the IO dispatcher.
 */
package com.galrifen.feature.xscoped.media

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.galrifen.base.utils.canWriteFile
import com.galrifen.base.utils.logScopedInfo
import com.galrifen.base.utils.needsAllFilesAccess
import com.galrifen.feature.xscoped.media.api.reader.QueryMediaDataByUriLambda
import com.galrifen.feature.xscoped.media.api.writer.DefaultMediaStoreWriter
import com.galrifen.feature.xscoped.media.api.writer.MediaWriter
import com.galrifen.feature.xscoped.media.api.writer.ScopedMediaStoreWriter
import com.galrifen.feature.xscoped.publish.MediaStoreData
import com.galrifen.feature.xscoped.publish.PublishType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MediaStoreCompat {

    /**
     * 根据inPaths创建对应的MediaWriter
     * 路径全部可写时使用DefaultMediaStoreWriter，否则在needsAllFilesAccess()为true时返回ScopedMediaStoreWriter
     */
    fun createWriter(mediaType: PublishType, vararg inPaths: String?): MediaWriter {
        // Default is chosen only when at least one path is given and canWriteFile accepts every
        // one. For example, two paths that both pass return DefaultMediaStoreWriter here, while no
        // paths or one failing path fall through to the check below.
        if (inPaths.isNotEmpty() && inPaths.any { !canWriteFile(it) }.not()) {
            return DefaultMediaStoreWriter(mediaType)
        }
        return if (needsAllFilesAccess()) {
            ScopedMediaStoreWriter(mediaType)
        } else {
            // Reached when paths are missing or not all writable but needsAllFilesAccess() is
            // false, so the default writer is also the fallback.
            DefaultMediaStoreWriter(mediaType)
        }
    }

    /**
     * 插入文件到MediaStore
     * 需要协程环境中运行
     * @param mediaType PublishType
     * @param sourceFile String? 源文件
     * @param writePath String? 目标文件路径
     * @param fileName String? 文件名
     * @param isCurFile Boolean
     * @param onProgress Function2<Long, Long, Unit>? 进度回调
     * @return Uri? 返回创建的Uri
     */
    suspend fun insert(
        mediaType: PublishType,
        sourceFile: String?,
        writePath: String?,
        fileName: String? = null,
        isCurFile: Boolean = true,
        onProgress: ((Long, Long) -> Unit)? = null
    ): Uri? {
        logScopedInfo("MediaStoreCompatApi -> insert mediaType = $mediaType sourceFile = $sourceFile  writePath = $writePath fileName = $fileName  isCurFile = $isCurFile")
        // With no paths the first branch of createWriter is skipped, so this is
        // ScopedMediaStoreWriter exactly when needsAllFilesAccess() is true.
        val writer = createWriter(mediaType)
        return writer.insertMedia(sourceFile, writePath, fileName, isCurFile, onProgress)
    }

    suspend fun rename(
        writer: MediaWriter,
        activity: FragmentActivity,
        newName: String,
        mediaData: MediaStoreData
    ): String? {
        // The new path comes from pickMedia and is only logged before return, so a null result
        // reaches the caller unchanged.
        val newPath = writer.pickMedia(activity, mediaData, newName)
        logScopedInfo("MediaStoreCompatApi -> rename newPath = $newPath")
        return newPath
    }

    suspend fun queryMediaDataByUri(uri: Uri?): MediaStoreData? {
        val queryLambda = QueryMediaDataByUriLambda(uri)
        // Only the query moves to the IO dispatcher; logging and the return happen back in the
        // caller's context.
        val result = withContext(Dispatchers.IO) {
            queryLambda.invoke()
        }
        logScopedInfo("MediaStoreCompatAPI-> queryMediaDataByUri uri = $uri result = $result ")
        return result
    }
}
