package com.galrifen.audio.player.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import androidx.lifecycle.MutableLiveData
import com.galrifen.audio.player.AudioClient
import com.galrifen.audio.player.IAudioService
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.listener.InitSuccessListener
import com.galrifen.au.player.manager.AudioClientManager
import com.galrifen.au.player.manager.AudioPlayQueueManager
import com.galrifen.au.player.service.AudioPlayerService
import com.galrifen.au.player.ui.AudioVisualizer
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("MemberVisibilityCanBePrivate")
class AudioPlayerClient private constructor() {

    /**
     * Created on first access; an observer added later still gets the last value set.
     */
    val audioInfoLiveData: MutableLiveData<AudioInfoBean> by lazy { MutableLiveData<AudioInfoBean>() }

    val playStatusLiveData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    val progressLiveData: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }

    private val playStateData: MutableLiveData<PlayerState> by lazy { MutableLiveData<PlayerState>() }

    /** Told once the player service is bound; a listener may remove itself while being told. */
    val listeners = CopyOnWriteArrayList<InitSuccessListener>()

    /** The last play state the service reported. */
    var state = 0

    /** Gets the FFT frames while set (the full player screen). */
    var visualizerListener: AudioVisualizer.VisualizerDataListener? = null

    /** One play state change: the state and the track it applies to. */
    class PlayerState(@JvmField val state: Int, @JvmField val extra: AudioInfoBean?)

    fun getPlayStateLiveData(): MutableLiveData<PlayerState> = playStateData

    fun addListener(listener: AudioVisualizer.VisualizerDataListener?) {
        visualizerListener = listener
    }

    private val clientBinder by lazy { AudioClientListener() }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            val service = binder.queryLocalInterface("com.galrifen.au.player.IAudioService") as? IAudioService
                ?: IAudioService.Stub.Proxy2(binder)
            try {
                service.registerClient(clientBinder)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            AudioClientManager.getInstance().playerService = service
            for (listener in listeners) {
                listener.onInitSuccess()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            AudioClientManager.getInstance().playerService = null
        }
    }

    /** Starts the player service and binds to it. */
    fun init(context: Context) {
        val intent = Intent(context, AudioPlayerService::class.java)
        context.startService(intent)
        connect(context)
    }

    /** Where the playing track stands in the play queue, or -1. */
    fun getCurrentIndex(): Int =
        AudioPlayQueueManager.instance.indexOf(AudioClientManager.getInstance().currentAudioInfo)

    /** Binds to the player service; listeners are told once it is connected. */
    fun connect(context: Context) {
        context.bindService(Intent(context, AudioPlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    companion object {
        /**
         * One shared client, created on first access under lazy's default synchronized mode.
         */
        val instance: AudioPlayerClient by lazy { AudioPlayerClient() }

        val isPlayerServiceRunning: Boolean
            get() = AudioPlayerService.isRunning

        // Forwards the position to the bound audio service; remote failures are only logged.
        fun seekPosition(position: Int) {
            val manager = AudioClientManager.getInstance()
            try {
                val service = manager.getService()
                // With no bound service, the seek is dropped without any error.
                if (service != null) {
                    service.setRepeatMode(position)
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

    }

}

/** The service calls back on this binder: state changes, position, FFT frames and its audio session. */
class AudioClientListener : AudioClient.AudioClientStub() {
    var lastBean: AudioInfoBean? = null
    var audioSessionId = 0
    var playerType = 0

    override fun setRepeatMode(repeatMode: Int) {
        playerType = repeatMode
    }

    override fun onPositionChanged(position: Long) {
        AudioPlayerClient.instance.progressLiveData.postValue(position)
    }

    override fun reportMusicDuration(duration: Long) {}

    override fun getPlayerState(): Int = audioSessionId

    override fun setPlayerState(playerState: Int) {
        audioSessionId = playerState
    }

    override fun onFftData(fftData: ByteArray?) {
        if (fftData != null) AudioPlayerClient.instance.visualizerListener?.onFftData(fftData)
    }

    override fun onPlayerStateChanged(playerState: Int, audioInfo: AudioInfoBean?) {
        val client = AudioPlayerClient.instance
        client.state = playerState
        lastBean = audioInfo
        if (audioInfo != null) {
            AudioClientManager.getInstance().currentAudioInfo = audioInfo
            client.audioInfoLiveData.postValue(audioInfo)
        }
        client.playStatusLiveData.postValue(playerState)
        client.getPlayStateLiveData().postValue(AudioPlayerClient.PlayerState(playerState, audioInfo))
    }
}
