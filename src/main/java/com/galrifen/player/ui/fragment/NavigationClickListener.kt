/*
 * Handles clicks on three video-settings rows of SubSettingFragment, chosen by index. Two of them
 * open a dialog built on the fragment's context and send a setting_action event that names the
 * row. The third navigates to the video settings screen, passing 'setting' as its arguments.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.player.ui.dialog.VideoOrientationDialog
import com.galrifen.player.ui.dialog.YouTubeSettingDialog

class NavigationClickListener(
    private val index: Int,
    private val fragment: SubSettingFragment
) :
    View.OnClickListener {

    companion object {
        const val INDEX_PLAY_ORIENTATION = 2
        const val INDEX_YOUTUBE_SETTING = 0
        const val INDEX_VIDEO_TYPE = 1
    }

    override fun onClick(view: View?) {

        when (index) {
            INDEX_PLAY_ORIENTATION -> {
                // requireContext throws IllegalStateException when the fragment has no context.
                // This differs from DialogClickListener, which uses an activity?.let guard
                // instead.
                VideoOrientationDialog(fragment.requireContext()).show()
                PublishHostLocator.getHostBuilder("setting_action")
                    .put("object", "screen_orientation")
                    .fire()
            }

            INDEX_YOUTUBE_SETTING -> {
                YouTubeSettingDialog(fragment.requireContext()).show()
                PublishHostLocator.getHostBuilder("setting_action")
                    .put("object", "youtube_pop_up")
                    .fire()
            }
            INDEX_VIDEO_TYPE -> {
                // The current destination must define action_video_setting, or navigate throws.
                fragment.findNavController().navigate(
                    R.id.action_video_setting,
                    VideoSettingFragment.createArguments("setting")
                )
            }
        }
    }
}
