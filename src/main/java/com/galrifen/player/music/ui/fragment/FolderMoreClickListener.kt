/*
 * On a folder's more-button click, opens the transfer menu in the host activity with three actions
 * bound to this listener. Each action then reaches the folder and the fragment held here.
 */
package com.galrifen.player.music.ui.fragment

import android.view.View
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.player.helper.FileOperationHelper

class FolderMoreClickListener(val fragmentHolder: FolderListFragment.ItemBinder<*>, val folderInfo: AudioFolderInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragmentHolder.fragment.requireActivity()
        FileOperationHelper.showTransferMenu(
            activity,
            FolderActionLambda(0, this),
            FolderActionLambda(1, this),
            FolderActionLambda(2, this)
        )
    }
}
