/*
 * Implements FasApi over local filesystem paths and runs file work on the IO dispatcher.
 * copyFileToDir takes an existing path or, if none exists, a document tree URI, copies it into the
 * target directory, creating that directory, and reports progress as (written, total). rename and
 * delete go through ExtFileHelper with the app context; the other members only inspect the File at
 * the given path.
 */
package com.galrifen.feature.xscoped.fas.api

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.copyStreamWhileActive
import com.galrifen.base.utils.logScopedInfo
import com.galrifen.base.utils.openInputStream2
import com.galrifen.extfile.ExtFileHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

object FileAPI : FasApi {

    override suspend fun copyFileToDir(
        srcFile: String,
        targetDir: String,
        fileName: String?,
        progressListener: ((Long, Long) -> Unit)?,
    ): String? = withContext(Dispatchers.IO) {
        val sourceFile = File(srcFile)
        val documentFile: DocumentFile?
        if (!sourceFile.exists()) {
            // Not a plain path: treat the source as a document tree URI
            documentFile = DocumentFile.fromTreeUri(CommonEnv.getContext(), Uri.parse(srcFile))
            // A URI that resolves to nothing and a missing document both end the copy with null.
            if (documentFile?.exists() != true) {
                return@withContext null
            }
        } else {
            documentFile = null
        }

        val dir = File(targetDir)
        dir.mkdirs()

        // mkdirs also returns false when the directory already exists, so existence is checked
        // instead of its result.
        if (!dir.exists()) {
            return@withContext null
        }

        // The name comes from the explicit fileName, then the document name, then the path's last
        // segment; outputStream truncates any existing file with that name.
        val fileNameDest = fileName ?: documentFile?.name ?: sourceFile.name
        val destFile = File(targetDir, fileNameDest)
        val fileSize = documentFile?.length() ?: sourceFile.length()

        progressListener?.invoke(0, fileSize)

        val input = openInputStream2(sourceFile, documentFile)
        val out = destFile.outputStream()

        copyStreamWhileActive(input, out, 1024) { written ->
            progressListener?.invoke(written, fileSize)
        }

        // If the coroutine was cancelled during the copy, the partial file is removed.
        if (!isActive) {
            destFile.delete()
        }

        return@withContext destFile.absolutePath
    }

    override fun getCachedUrl(file: String): String {
        // Gives only the last path segment; for example, "/a/b/c.png" yields "c.png".
        return File(file).name
    }

    override suspend fun rename(path: String, newName: String?): String = withContext(Dispatchers.IO) {
        logScopedInfo("FileAPI -> rename $path newName = $newName")
        val file = File(path)
        val tag = file.parent
        val dstFile = File(tag, newName)
        // Failure is reported as an empty string, not null.
        if (!ExtFileHelper.renameFile(CommonEnv.getContext(), file, dstFile)) return@withContext ""
        return@withContext dstFile.path
    }

    override suspend fun delete(path: String): Boolean = withContext(Dispatchers.IO) {
        val result: Boolean = ExtFileHelper.deleteFileOrDoc(CommonEnv.getContext(), File(path))
        logScopedInfo("FileAPI -> delete $path result = $result")
        return@withContext result
    }

    override fun isLocal(file: String): Boolean {
        return File(file).exists()
    }

    override fun getFileSize(file: String): Long {
        // File.length gives 0 for a missing file.
        return File(file).length()
    }

}
