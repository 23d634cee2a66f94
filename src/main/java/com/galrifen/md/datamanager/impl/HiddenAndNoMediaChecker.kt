/*
 * Sets each folder's isHidden and isNoMedia flags in place. A folder is hidden if it or any
 * ancestor reports hidden. It is no-media if its path contains any path stored under
 * key_no_media_path in MediaConfig.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import java.io.File
import java.util.Locale

suspend fun checkHiddenAndNoMedia(folders: MutableList<AudioFolderInfo>) {
    // Entries are lowercased once here, so each folder is matched without regard to case.
    val noMediaDirs = MediaConfig.getStringList("key_no_media_path", null).map {
        it.lowercase(Locale.ENGLISH)
    }
    folders.forEach {
        // Folders with a null path are skipped and keep their existing flags.
        val folderPath = it.path ?: return@forEach

        // A folder counts as hidden if it or any of its parents is hidden
        var tmpFile: File? = File(folderPath)
        var isHiddenFolder = false
        while (tmpFile != null) {
            if (tmpFile.isHidden) {
                isHiddenFolder = true
                break
            }
            // The loop ends at the root, where parentFile is null.
            tmpFile = tmpFile.parentFile
        }
        it.isHidden = isHiddenFolder

        // Matching uses substrings: a stored /music/a matches both /music/a/x and /music/abc.
        it.isNoMedia = noMediaDirs.any { noMediaDir ->
            folderPath.lowercase(Locale.ENGLISH).contains(noMediaDir)
        }
    }
}
