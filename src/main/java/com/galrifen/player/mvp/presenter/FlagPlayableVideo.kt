/*
 * Sets the shared flag to true when given a VideoListItem whose video is native. It never sets the
 * flag back to false.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.player.bean.ui.VideoListItem
import kotlin.jvm.internal.Ref

private class FlagPlayableVideo(private val flag: Ref.BooleanRef) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        if (p1 is VideoListItem) {
            val video = p1.video
            if (video != null && video.isNativeVideo()) {
                flag.element = true
            }
        }
    }
}
