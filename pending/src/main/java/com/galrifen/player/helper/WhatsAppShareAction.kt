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
        // Only the first file is played, and an empty list throws NoSuchElementException here.
        val source = files.first()
        PlayerHelper.buildPlayerParams(source, position, "1_").apply {
            subtitle = "WhatsApp"
            isShowCollection = false
            PlayerNavigationHelper.instance.startVideoPlayer(context, PlayerUiParams(this))
        }
    }
}
