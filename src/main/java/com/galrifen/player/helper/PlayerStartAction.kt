package com.galrifen.player.helper

import android.content.Context
import com.galrifen.md.database.entity.video.VideoInfo

/** Plays [list] from [position] (the item [info]) once the cover transition hands over. */
class PlayerStartAction(
    private val context: Context,
    private val info: VideoInfo,
    private val list: List<VideoInfo>,
    private val position: Int
) : () -> Unit {
    override fun invoke() = PlayerHelper.playVideoInList(context, position, list)
}
