/*
 * Redraws list rows when a track's playback state changes: the first row whose audio path matches
 * the changed track is notified, then the first row flagged as showing playing is notified too.
 */
package com.galrifen.player.music.ui.fragment

import com.didiglobal.booster.instrument.c
import com.galrifen.au.player.entity.AudioInfoBean

class AudioStateChangeHandler(private val owner: AudioListHelper): (AudioInfoBean, Int) -> Unit {
    override fun invoke(audio : AudioInfoBean, state: Int) {
        val count = owner.adapter.data
        for (i in count.indices) {
            if (count[i].audioInfo?.path == audio.path) {
                c.logInfo("AudioListViewPresenter", "notifyItemChanged position:$i,audio:${audio.path} state:$state")
                owner.adapter.notifyItemChanged(i)
                break
            }
        }

        // This second pass is needed because the row still marked as playing can differ from the
        // matched row; if they are the same row, it is notified twice.
        for (i in count.indices) {
            if (count[i].isShowPlaying) {
                c.logInfo("AudioListViewPresenter", "isShowPlaying:$i,audio:${audio.path} state:$state")
                owner.adapter.notifyItemChanged(i)
                break
            }
        }
    }
}
