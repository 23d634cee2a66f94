/*
 * Forwards each reported current folder to its owner's scannerAndNotify, passing false.
 */
package com.galrifen.md.pendrive.impl

import androidx.documentfile.provider.DocumentFile

class FolderListenerAdapter(private val owner: PenDriveDevice) : (DocumentFile) -> Unit {
    override fun invoke(documentFile: DocumentFile) {
        owner.scannerAndNotify(documentFile, false)
    }
}
