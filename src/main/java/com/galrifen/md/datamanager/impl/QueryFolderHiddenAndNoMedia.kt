/*
 * Marks each folder in the given list as hidden or no-media in place. A folder is hidden if it or
 * any ancestor directory reports isHidden. It is no-media if its lowercased path contains any path
 * in the "key_no_media_path" list, which RefreshHomeFolder saves.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.entity.video.VideoFolderInfo
import java.io.File
import java.util.Locale

internal class QueryFolderHiddenAndNoMedia(private val folders: MutableList<VideoFolderInfo>) {

    /**
     * 会深度遍历，性能开销大
     */
    suspend fun run() {
        // A missing stored list yields no paths, so every folder ends with isNoMedia = false.
        val nomediaPaths = MediaConfig.getStringList("key_no_media_path", null).map {
            it.lowercase(Locale.ENGLISH)
        }
        folders.forEach {
            // Folders without a path are skipped and keep their earlier flags.
            val path = it.path ?: return@forEach
            val file = File(path)
            var finalFile: File? = file
            var hidden = false
            // Walks up to the filesystem root; the loop stops at the first hidden ancestor.
            while (finalFile != null) {
                if (finalFile.isHidden) {
                    hidden = true
                    break
                }
                finalFile = finalFile.parentFile
            }
            it.isHidden = hidden
            it.isNoMedia = nomediaPaths.find { noMediaPath ->
                path.lowercase(Locale.ENGLISH).contains(noMediaPath)
            } != null
        }
    }
}
