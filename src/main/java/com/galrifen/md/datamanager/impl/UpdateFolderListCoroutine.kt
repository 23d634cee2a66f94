/*
 * Rescans the given paths, finds every known folder whose stored paths include one of them, syncs
 * those folders and republishes the folder list. run must be called from a coroutine and finishes
 * each folder's registered job before querying, so the posted list follows the completed syncs.
 * Folder paths given as content uris are converted to file paths through FileCompatAPI before
 * being compared.
 */
package com.galrifen.md.datamanager.impl

import android.net.Uri
import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.md.database.entity.video.MultiVideoFolder

internal class UpdateFolderListCoroutine(private val paths: Set<String>) {

    suspend fun run() {
        // An empty set skips scanning and matching, but the folder list is still queried and
        // posted at the end.
        val isEmpty = paths.isNullOrEmpty()
        if (!isEmpty) {
            paths.forEach { path ->
                VideoDataManager.repository.scanFolder(path, false, null)
            }
        }

        // A set, so a folder matched by several paths is synced only once.
        val folders = mutableSetOf<MultiVideoFolder>()
        paths.forEach { path->
            VideoDataManager.folderVideoMap.keys.forEach { key ->
                val folderPaths = key.folderPaths.mapNotNull { folderPath ->
                    var resolvedPath: String? = folderPath
                    // Content uris are resolved to file paths before comparing
                    if (CommonUtils.isContentUri(folderPath)) {
                        c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                        resolvedPath = FileCompatAPI.uriToPath(Uri.parse(folderPath))
                    }
                    resolvedPath
                }
                // Exact string match against the scanned path; folder entries that resolve to null
                // are dropped by mapNotNull and so never match.
                if (folderPaths.contains(path)) {
                    folders.add(key)
                }
            }
        }
        folders.forEach { folder ->
            VideoDataManager.syncFolder(folder)
            // Joining the job registered for this folder, if there is one, makes the folders
            // finish one after another before the list is re-queried.
            val job = VideoDataManager.folderJobMap[folder]
            job?.join()
        }
        VideoDataManager.folderInfoLiveData.postValue(VideoDataManager.repository.queryFolderList(true))
    }
}

