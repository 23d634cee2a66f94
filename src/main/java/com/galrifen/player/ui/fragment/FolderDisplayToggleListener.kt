/*
 * Toggles whether one audio folder is shown. On click it asks AudioSettingVM whether the folder is
 * currently hidden, moves the folder's path between the owner fragment's displayPath and
 * notDisplayPath collections, builds an audio_scan_list record whose act value is display or
 * not_display, and then calls changeDisplay.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.player.ui.viewmodel.AudioSettingVM

class FolderDisplayToggleListener(
    private val owner: AudioSettingFragment,
    private val folderInfo: AudioFolderInfo?
) : View.OnClickListener {
    override fun onClick(v: View) {
        val path = folderInfo?.path ?: ""
        if ((owner.vm() as AudioSettingVM).isNotDisplay(folderInfo!!)) {
            owner.run {
                displayPath.add(path)
                notDisplayPath.remove(path)
            }.apply {
                PublishHostLocator.getHostBuilder("audio_scan_list").put("act", "display").build()
            }
        } else {
            owner.run {
                notDisplayPath.add(path)
                displayPath.remove(path)
            }.apply {
                PublishHostLocator.getHostBuilder("audio_scan_list").put("act", "not_display").build()
            }
        }
        (owner.vm() as AudioSettingVM).changeDisplay(folderInfo!!)
    }
}
