/*
 * Maps a list element to a value or null: branch 0 keeps a UIFolder only when its video list is
 * non-empty, branch 1 takes a VideoListItem's video.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.bean.ui.VideoListItem

class VideoItemFilter(private val branch: Int) : (Any) -> Any? {
    companion object {
        val FolderFilter = VideoItemFilter(0)

        val VideoInfoFilter = VideoItemFilter(1)
    }

    override operator fun invoke(it: Any): Any? =
        when (branch) {
            // Input of any other type yields null rather than throwing.
            0 -> (it as? UIFolder)?.takeIf { folder -> folder.videoList.isNotEmpty() }
            1 -> (it as? VideoListItem)?.video
            else -> throw kotlin.NullPointerException()
        }
}
