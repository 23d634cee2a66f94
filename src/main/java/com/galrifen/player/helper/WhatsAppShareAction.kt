/*
 * Invoking this action builds player parameters for the given file list and position, sets the
 * subtitle to "WhatsApp" and hides the collection, then starts the video player with those
 * parameters.
 */
package com.galrifen.player.helper

import android.content.Context
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.player.utils.PlayerNavigationHelper
import com.galrifen.pl.ui.publish.PlayerUiParams

class WhatsAppShareAction(
    private val context: Context,
    info: VideoInfo,
    private val files: List<VideoInfo>,
    private val position: Int
) : () -> Unit {

    override fun invoke() {
        PlayerHelper.buildPlayerParams(files, position, "1_").apply {
            subtitle = "WhatsApp"
            isShowCollection = false
            PlayerNavigationHelper.getInstance().startVideoPlayer(context, PlayerUiParams(this))
        }
    }
}
