/*
 * Click handler that switches one folder between shown and hidden. It moves the folder's path
 * between the fragment's displayPath and notDisplayPath collections, logs the new state, and then
 * asks VideoSettingVM to change the folder's display.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.player.ui.viewmodel.VideoSettingVM

internal class FolderDisplayToggleListener2(
    val holder: VideoSettingFragment.Holder,
    val folderInfo: VideoFolderInfo
) : (android.view.View) -> Unit {
    override fun invoke(view: android.view.View) {
        // A null folder path is stored and removed as an empty string.
        val path = folderInfo.path ?: ""
        // The state is read before changeDisplay runs, so the logged action is the state being
        // switched to.
        val action = if ((holder.fragment.vm() as VideoSettingVM).isNotDisplay(folderInfo)) {
            holder.fragment.displayPath.add(path)
            holder.fragment.notDisplayPath.remove(path)
            "display"
        } else {
            holder.fragment.notDisplayPath.add(path)
            holder.fragment.displayPath.remove(path)
            "not_display"
        }
        PublishHostLocator.getHostBuilder("video_scan_list")
            .put("act", action)
            .build()
        (holder.fragment.vm() as VideoSettingVM).changeDisplay(folderInfo)
    }
}
