/*
 * Click handler for a pen-drive video row. It opens the USB file menu for the row's file, tagged
 * video_list_action, and passes a callback that plays the row's video in the fragment.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.galrifen.player.helper.FileOperationHelper
import com.galrifen.player.ui.viewmodel.PenDriveFileListVM

internal class PenDriveVideoClickListener(
    val item: VideoItemBinder
) : View.OnClickListener {
    override fun onClick(view: View) {
        // With no pen-drive device in the view model, the click does nothing.
        val device = (item.fragmentHolder.fragment.vm() as PenDriveFileListVM).penDriveDevice
            ?: return
        FileOperationHelper.showUsbFileMenu(
            item.fragmentHolder.fragment.requireActivity(),
            device,
            item.itemData,
            "video_list_action"
        ) {
            item.fragmentHolder.fragment.playerVideo(item.videoInfo, item.recyclerView, true)
        }
    }
}
