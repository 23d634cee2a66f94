/*
 * Starts a repository scan of the single folder given by path.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.base.utils.CommonUtils

class FolderVideoSyncCoroutine(private val path: String) {
    suspend fun run() = VideoDataManager.repository.scanFolder(path, true, null)
}
