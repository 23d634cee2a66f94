/*
 * Collects the current folder's videos under the action's path and opens the delete dialog for
 * them on the main thread.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.md.database.entity.video.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteFolderVideos(action: SonFolderFragment.FolderAction) {
    val videos = arrayListOf<VideoInfo>()
    action.fragment.vm().uiFolder?.videos?.forEach { item ->
        if (item.path!!.startsWith(action.path.trimEnd('/') + "/")) {
            videos.add(item)
        }
    }

    withContext(Dispatchers.Main) {
        action.fragment.vm().videoEditPresenter.showDeleteDialog(false, videos.toMutableList()) {
            // the dialog result is not used here
        }
    }
}
