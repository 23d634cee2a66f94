/*
 * Click handler for a pen-drive audio row that opens the USB file menu for the row's file, tagged
 * song_list_action.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.galrifen.player.helper.FileOperationHelper
import com.galrifen.player.ui.viewmodel.PenDriveFileListVM

internal class SongListClickListener(
    val item: AudioItemBinder
) : View.OnClickListener {
    override fun onClick(view: View) {
        val penDriveFileListVm =
            item.fragmentHolder.fragment.vm() as PenDriveFileListVM
        val device = penDriveFileListVm.penDriveDevice
        // No menu is shown when the view model has no device. Unlike the video row, null is passed
        // as the follow-up callback.
        if (device != null) {
            FileOperationHelper.showUsbFileMenu(
                item.fragmentHolder.fragment.requireActivity(),
                device,
                item.itemData,
                "song_list_action",
                null
            )
        }
    }
}
