/*
 * Navigation callback that removes popped folders from its owner's devicesByUri cache; entering a
 * folder leaves the cache untouched.
 */
package com.galrifen.md.pendrive.impl

import androidx.documentfile.provider.DocumentFile
import com.galrifen.md.pendrive.PendriveStorage

class UriCacheCleaner(private val owner: PenDriveDevice) : PendriveStorage.Callback {
    override fun onFileChanged(documentFile: DocumentFile) {

    }

    override fun onFilesLoaded(fileList: List<DocumentFile>) {
        fileList.forEach {
            owner.devicesByUri.remove(it.uri)
        }
    }
}
