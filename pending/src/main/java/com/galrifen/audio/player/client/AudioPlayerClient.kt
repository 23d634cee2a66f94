package com.galrifen.audio.player.client

import android.os.RemoteException
import androidx.lifecycle.MutableLiveData
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.manager.AudioClientManager

@Suppress("MemberVisibilityCanBePrivate")
class AudioPlayerClient private constructor() {

    /**
     * Created on first access; an observer added later still gets the last value set.
     */
    val audioInfoLiveData: MutableLiveData<AudioInfoBean> by lazy { MutableLiveData<AudioInfoBean>() }

    val playStatusLiveData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    val progressLiveData: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }

    companion object {
        /**
         * One shared client, created on first access under lazy's default synchronized mode.
         */
        val instance: AudioPlayerClient by lazy { AudioPlayerClient() }

        // Forwards the position to the bound audio service; remote failures are only logged.
        fun seekPosition(position: Int) {
            val manager = AudioClientManager.getInstance()
            try {
                val service = manager.audioService
                // With no bound service, the seek is dropped without any error.
                if (service != null) {
                    service.seekTo(position)
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

    }

}
