package com.galrifen.player.music.ui.fragment

import android.app.Activity
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.player.helper.FileOperationHelper

/**
 * The more-menu of one audio folder: hide, delete and transfer, each called with the folder.
 */
class AudioFolderEditMenu(
    val entity: AudioFolderInfo,
    val anchor: Any?,
    val onNotDisplay: (AudioFolderInfo) -> Unit,
    val onDelete: (AudioFolderInfo) -> Unit,
    val onTransfer: (AudioFolderInfo) -> Unit,
    val page: String
) {
    fun show(activity: Activity) {
        FileOperationHelper.showTransferMenu(
            activity,
            { onNotDisplay(entity) },
            { onDelete(entity) },
            { onTransfer(entity) }
        )
    }
}
