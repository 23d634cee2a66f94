/*
 * Click handler for the home header. Code 0 flips the current tab's list view mode between 0 and
 * 1. Code 1 asks the playlist child fragment, if one exists, to open its create dialog.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.utils.EventTracker

class StyleToggleClickListener(
    private val click: Int,
    private val fragment: VideoHomeFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (click) {
            0 -> {
                val video = fragment.videoOrFolder()
                // Clicks within 400 ms of the last accepted toggle are ignored. A tap 250 ms after
                // the previous one does nothing, while one at 450 ms flips the mode. A stored mode
                // other than 0 or 1 is left unchanged but still triggers the refresh and the
                // event.
                if (System.currentTimeMillis() - fragment.lastAnimationTime > 400) {
                    val viewModePre = ViewModePrefs.getViewMode(video)
                    when (viewModePre) {
                        0 -> ViewModePrefs.setViewMode(video, 1)
                        1 -> ViewModePrefs.setViewMode(video, 0)
                    }

                    fragment.updateIcon()
                    fragment.updateFragmentType()
                    fragment.lastAnimationTime = System.currentTimeMillis()
                    EventTracker.getInstance().logEventPairs(
                        "video_list_action",
                        "page",
                        if (fragment.curIndex == 0) "video_tab" else "folder_tab",
                        "act",
                        "click_style",
                        "state",
                        ViewModePrefs.getDefaultViewMode().toString()
                    )
                }
            }
            1 -> {
                fragment.mVideoPlaylistFragment?.showCreatePlaylistDialog()
            }
        }
    }
}
