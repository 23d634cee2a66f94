/*
 * Connects the audio client's play-state live data to an optional callback. register observes it
 * forever and unregister removes the same lazily built observer. Each state change first pauses
 * the floating player's presenter for states 2 or 7 while the float is showing. It then forwards
 * every state except 7 and 8.
 */
package com.galrifen.player.music

import androidx.lifecycle.LifecycleOwner
import com.galrifen.audio.player.client.AudioPlayerClient
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.pl.ui.FloatPlayer
import com.galrifen.pl.ui.mvp.PlayerPresenter
import java.lang.ref.WeakReference

class PlayerStateObserver(
    private var ownerRef: WeakReference<LifecycleOwner>? = null,
    private var callback: ((audio: AudioInfoBean, state: Int) -> Unit)?
) {
    /**
     * This is lazy so that register and unregister share one instance, since removeObserver only
     * detaches the exact object that was added.
     */
    private val observer by lazy(ObserverCreator(this))
    fun register() {
        AudioPlayerClient.instance.getPlayStateLiveData().observeForever(observer)
    }

    fun onStateChanged(state: Int, audio: AudioInfoBean) {
        if ((state == 2 || state == 7)
            && FloatPlayer.isFloatShowing()
        ) {
            PlayerPresenter.currentPresenter?.pause()
        }
        if (state !in arrayOf(8, 7)) {
            callback?.invoke(audio, state)
        }
    }

    fun unregister() {
        AudioPlayerClient.instance.getPlayStateLiveData().removeObserver(observer)
    }

    private class ObserverCreator(private val playerStateObserver: PlayerStateObserver) :
        () -> PlayStateObserver {
        override fun invoke(): PlayStateObserver {
            return PlayStateObserver(playerStateObserver)
        }
    }
}
