/*
 * Collects the current folder's videos under the action's path and hands them to TransferHelper on
 * the main thread, tagged "folder_tab".
 */
package com.galrifen.player.ui.fragment

import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.player.transfer.TransferHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun transferFolderVideos(action: SonFolderFragment.FolderAction) {
    val videos = arrayListOf<VideoInfo>()
    // Selects videos inside action.path. A null folder or list sends an empty
    // list.
    action.fragment.vm().uiFolder?.videos?.forEach { item ->
        if (item.path!!.startsWith(action.path.trimEnd('/') + "/")) {
            videos.add(item)
        }
    }

    // requireActivity needs the fragment to be attached, and switching to Main starts the transfer
    // on the UI thread.
    withContext(Dispatchers.Main) {
        action.fragment.apply {
            TransferHelper.startTransferWithVideos(requireActivity(), videos, "folder_tab")
        }
    }
}
