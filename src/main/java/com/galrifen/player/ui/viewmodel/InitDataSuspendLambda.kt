package com.galrifen.player.ui.viewmodel

import com.galrifen.player.repository.VirtualFolderRepository

/**
 * Loads the folder of [SonFolderViewModel], fills in its videos when they are missing,
 * then refreshes the current path or the son folder list.
 */
class InitDataSuspendLambda(
    val viewModel: SonFolderViewModel,
    val force: Boolean,
    val path: String,
) {

    suspend operator fun invoke() {
        viewModel.uiFolder = VirtualFolderRepository.getOrLoadFolder(path, force)
        // Details are fetched only when the folder loaded but has no videos; a null folder skips
        // this step and still refreshes below.
        if (viewModel.uiFolder != null && viewModel.uiFolder?.videos.isNullOrEmpty()) {
            viewModel.uiFolder?.videos =
                VirtualFolderRepository.queryDetailInfo(
                    viewModel.uiFolder!!
                ).toList()
        }
        // A non-empty curPath is applied again so that path is refreshed; otherwise the son folder
        // list is built instead.
        if (viewModel.curPath.length > 0) {
            viewModel.updateCurPath(viewModel.curPath)
        } else {
            viewModel.initSonFolderList()
        }
    }
}
