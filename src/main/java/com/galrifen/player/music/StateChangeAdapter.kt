/*
 * A function object that passes each state and audio pair unchanged to its owner's onStateChanged.
 */
package com.galrifen.player.music

import com.galrifen.au.player.entity.AudioInfoBean

class StateChangeAdapter(private val owner: PlayerStateObserver) :
    (Int, AudioInfoBean) -> Unit {
    override fun invoke(state: Int, audio: AudioInfoBean) {
        owner.onStateChanged(state, audio)
    }
}
