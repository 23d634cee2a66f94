/*
 * Walks storage trees looking for folders that directly contain media files. scanDirectory
 * recurses depth-first with a depth cap that is lifted under focus folders. It gives up on a
 * folder after too many rejected files in a row, and reports each folder with at least one match
 * through the callback, children before parents. scanFolder lists just one folder, while
 * findDocumentFolders does a similar uncapped walk over a DocumentFile tree and returns the
 * folders instead of calling back.
 */
package com.galrifen.md.mediasource

import android.os.FileObserver
import androidx.documentfile.provider.DocumentFile
import com.didiglobal.booster.instrument.c
import com.galrifen.md.config.MediaConfig
import java.io.File
import java.io.FileFilter
import java.util.Locale

//参数：扫描最大深度，扫描miss容忍上限，聚焦文件夹列表
class MediaFolderScanner(
    var maxDepth: Int, var maxMissCount: Int, var focusFolder: List<String>
) {

    data class MediaFileFolder(
        val folderFile: File,
        val mediaFiles: List<File>,
        val isHidden: Boolean
    )

    data class MediaDocumentFileFolder(
        val folderFile: DocumentFile, val mediaFiles: List<DocumentFile>
    )

    val fileObservers = mutableMapOf<String, FileObserver>()

    /**
     * Lists one level only. Subfolders that the filter accepts land in mediaFiles too, and an
     * unreadable folder gives an empty list.
     */
    fun scanFolder(folderFile: File, mediaFileFilter: FileFilter): MediaFileFolder {
        val mediaFiles = mutableListOf<File>()
        folderFile.listFiles(mediaFileFilter)?.forEach {
            mediaFiles.add(it)
        }
        return MediaFileFolder(folderFile, mediaFiles, folderFile.isHidden)
    }

    fun scanFolders(
        folderFile: File, mediaFileFilter: FileFilter, onFindFolder: (MediaFileFolder) -> Unit
    ) {
        scanDirectory(
            mediaFileFilter, folderFile, 0, folderFile.isHidden, onFindFolder
        )
    }

    fun scanDirectory(
        filter: FileFilter,
        file: File,
        depth: Int,
        parentHidden: Boolean,
        onFindFolder: (MediaFileFolder) -> Unit
    ) {
        val absolutePath = file.absolutePath
        // Case-insensitive prefix match against the focus folders. With maxDepth 3, a path under a
        // focus folder is still scanned at depth 5, while any other path stops once depth reaches
        // 3.
        val firstOrNull = focusFolder.firstOrNull {
            absolutePath.lowercase(Locale.ENGLISH).startsWith(it.lowercase(Locale.ENGLISH))
        }
        if (firstOrNull == null && depth >= maxDepth) {
            return
        }

        if (!file.isDirectory || !file.exists()) {
            return
        }

        val mediaFiles = mutableListOf<File>()

        try {
            val files = file.listFiles()
            if (files != null) {
                var missCount = 0
                for (innerFile in files) {
                    // A directory is entered only if the filter accepts it, and it neither resets
                    // nor raises missCount.
                    if (innerFile.isDirectory) {
                        if (filter.accept(innerFile)) {
                            scanDirectory(
                                filter,
                                innerFile,
                                depth + 1,
                                innerFile.isHidden || parentHidden,
                                onFindFolder
                            )
                        }
                    } else {
                        if (filter.accept(innerFile)) {
                            mediaFiles.add(innerFile)
                            missCount = 0
                        } else {
                            missCount++
                        }
                    }
                    // With maxMissCount 2, three rejected files in a row stop the loop and skip
                    // later entries, subdirectories included. Matches already collected are still
                    // reported, and the root at depth 0 never stops early.
                    if (missCount > maxMissCount && depth > 0) {
                        // 连续多个文件miss的情况下，认为非媒体文件夹，除开根目录
                        val absoluteFile = innerFile.absoluteFile
                        c.logInfo("xmedia", "scan file break !!!! path = " + absoluteFile.absoluteFile);
                        break
                    }
                }
            }
        } catch (ex: Error) {
            c.logError("xmedia", "scan file error ", ex);
        }

        if (mediaFiles.isNotEmpty()) {
            onFindFolder(MediaFileFolder(file, mediaFiles, file.isHidden || parentHidden))
        }
    }

    fun findDocumentFolders(
        dirFile: DocumentFile, suffixList: Array<String>
    ): List<MediaDocumentFileFolder> {
        if (!dirFile.exists()) return emptyList()
        val filter = mutableListOf<DocumentFile>()
        val result = mutableListOf<MediaDocumentFileFolder>()

        dirFile.listFiles().forEach { file ->
            val fileName = file.name
            if (file.isFile && fileName != null && MediaConfig.hasSuffix(fileName, suffixList)) {
                filter.add(file)
            } else if (file.isDirectory) {
                val children = file.listFiles()
                if (children.isNotEmpty()) {
                    // Subfolders are searched only when they are non-empty. Their results come
                    // before this folder's own entry, which is appended last.
                    result.addAll(findDocumentFolders(file, suffixList))
                }
            }
        }
        if (filter.isNotEmpty()) result.add(MediaDocumentFileFolder(dirFile, filter))

        return result
    }
}
