/*
 * Wraps a remote audio player service so callers can issue playback commands before the binding
 * exists. Each command first calls bindService, which only checks whether playerService is set
 * and, if not, registers this object as an init listener and starts the client. Until then,
 * commands record a pendingAction code, or queue a Message whose Bundle holds the arguments. When
 * the client reports init success, onInitSuccess replays the queued messages in order on a
 * background task, reruns the recorded action, and unregisters itself. The last played audio is
 * looked up on a thread pool as soon as the instance is created.
 */
package com.galrifen.au.player.manager

import android.os.Bundle
import android.os.Message
import android.os.RemoteException
import com.galrifen.audio.player.IAudioService
import com.galrifen.audio.player.client.AudioPlayerClient
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.listener.InitSuccessListener
import com.galrifen.au.player.room.manager.AudioInfoDatabaseManager
import com.galrifen.bs.CommonEnv
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ThreadPoolHolder
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AudioClientManager : InitSuccessListener {
    /**
     * Starts when the instance is built, on the shared pool executor; the result is null when no
     * id is stored under last_play_audio_id.
     */
    val deferredAudioInfo: Deferred<AudioInfoBean?> = MainScope().async(ThreadPoolHolder.getExecutor().asCoroutineDispatcher()) {
        val audioId = AudioPreferences.getString("last_play_audio_id")
        if (audioId.isNotEmpty()) {
            val manager = AudioInfoDatabaseManager.getInstance()
            manager.dao.findByIdSync(audioId)
        } else {
            null
        }
    }

    // 产生的PendingMessage Of Type Action
    var pendingAction: Int = 0
    /**
     * Position given to the next played audio whose id equals lastPlayAudioId; play and the type 3
     * replay reset it to 0 after any nonzero use, so it is applied at most once.
     */
    var pendingPosition: Int = 0

    var playerService: IAudioService? = null
    var pendingFlag = false

    @JvmField
    var currentAudioInfo: AudioInfoBean? = null
    /**
     * Holds only the latest queue replacement; startAndUpdatePlayQueue cancels the previous job
     * before it launches a new one.
     */
    var playQueueJob: Job? = null
    var lastPlayAudioId = ""
    /** Whether the full player screen is in front. */
    var isUiVisible = false

    /**
     * Guarded by synchronizing on the list itself, because commands add to it on the caller's
     * thread while onInitSuccess drains it on a background task; what 2 replaces the queue, 3
     * plays an item, 4 carries the pauseOrDetach flag.
     */
    val pendingMessages = ArrayList<Message>()

    companion object {
        // The lazy delegate builds a single shared instance on first access, and JvmName makes
        // Java callers see the getter as instance().
        @get:JvmName("instance") val instance by lazy { AudioClientManager() }

        fun getInstance(): AudioClientManager {
            return instance
        }
    }

    /**
     * Returns true if the service is connected; otherwise starts connecting and returns false.
     */
    fun bindService(): Boolean {
        // Every call made while playerService is null registers the listener again and calls init
        // again, then reports false so the caller queues its work instead.
        if (playerService == null) {
            AudioPlayerClient.instance.listeners.add(this)
            AudioPlayerClient.instance.init(CommonEnv.getContext())
            return false
        }
        return true
    }


    fun playPrevious() {
        // The action is recorded before the connection check, so that if it is not connected yet,
        // onInitSuccess calls playPrevious again once init succeeds.
        pendingAction = 5
        try {
            if (bindService()) {
                playerService!!.previous()
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun playNext() {
        // Recorded first for the same reason as in playPrevious; onInitSuccess then replays it as
        // playNext.
        pendingAction = 4
        try {
            if (bindService()) {
                playerService!!.next()
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun togglePlayPause() {
        // Client state 3 resumes, 0 or 5 reinserts the current audio, and any other value pauses;
        // each branch reports a sampled play_action event with act play or pause.
        val audioPlayerState = AudioPlayerClient.instance.state
        if (3 == audioPlayerState) {
            PublishHostLocator.getHostBuilder("play_action").put("from", "notify_bar").put("type", "music")
                .put("act", "play")
                .reportSampled(5)
            resume()
        } else if (audioPlayerState == 0 || 5 == audioPlayerState) {
            PublishHostLocator.getHostBuilder("play_action").put("from", "notify_bar").put("type", "music")
                .put("act", "play")
                .reportSampled(5)
            try {
                // Reads the field directly rather than getCurrentAudioInfo, so it does not wait
                // for the database lookup and does nothing while the field is still null.
                if (currentAudioInfo == null) {
                    return
                }
                currentAudioInfo?.let {
                    playerService?.insertTrack(it, false)
                }
            } catch (e: RemoteException) {
                com.didiglobal.booster.instrument.c.logError("RemoteException", e.message)
            }
        } else {
            PublishHostLocator.getHostBuilder("play_action").put("from", "notify_bar").put("type", "music")
                .put("act", "pause")
                .reportSampled(5)
            pause()
        }
    }


    fun cycleLoopMode() {
        val modeCurrent = AudioPlayQueueManager.getLoopMode()
        // Cycles 1 to 2 to 3 and back to 1; any other current value becomes 1, and the result is
        // stored only through setLoopMode.
        val modeNext = when (modeCurrent) {
            1 -> 2
            2 -> 3
            else -> 1
        }
        setLoopMode(modeNext)
    }

    fun pause() {
        pendingAction = 1
        try {
            playerService?.pause()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun resume() {
        // Unlike next and previous, this does not call bindService, so when not connected it only
        // records action 2 for a later init.
        pendingAction = 2
        try {
            playerService?.clearCurrent()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun isServiceConnected(): Boolean = playerService != null

    fun getService(): IAudioService? {
        return playerService
    }

    val speed: Float get() {
        return try {
            // Falls back to normal speed 1.0 when not connected or when the remote call fails.
            playerService?.playbackSpeed ?: 1.0f
        } catch (e: RemoteException) {
            e.printStackTrace()
            1.0f
        }
    }

    fun getPlayState(): Int {
        return try {
            // Reports 0 both when not connected and when the remote call fails.
            playerService?.playerState ?: 0
        } catch (e: RemoteException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * When connected, the database queue is replaced in a main scope coroutine and play2 is called
     * only after that finishes; otherwise the list and item are queued as a what 2 message for
     * onInitSuccess.
     */
    fun startAndUpdatePlayQueue(audioList: List<AudioInfoBean>, playAudioInfo: AudioInfoBean?) {
        com.didiglobal.booster.instrument.c.logInfo(
            "AudioClientManager",
            "startAndUpdatePlayQueue isInitService" + bindService()
        )
        // Copied into an ArrayList because putParcelableArrayList accepts only ArrayList.
        val clone = ArrayList(audioList)
        try {
            if (bindService()) {
                val updateListener: () -> Unit = {
                    try {
                        // Any failure from play2 is swallowed, so a failed start leaves the queue
                        // already replaced.
                        playerService?.play2(playAudioInfo)
                    } catch (e: Exception) {
                    }
                }
                val audioQueue = audioList.toList()
                // Cancelling is cooperative, so an earlier replaceAll that is already running is
                // stopped only at a suspension point.
                playQueueJob?.cancel()
                playQueueJob = MainScope().launch {
                    replaceAll(audioQueue, updateListener)
                }
            } else {
                val message = Message.obtain()
                val bundle = Bundle()
                bundle.putParcelableArrayList("audioInfoList", clone)
                bundle.putParcelable("playAudioInfo", playAudioInfo)
                message.obj = bundle
                message.what = 2
                synchronized(pendingMessages) { pendingMessages.add(message) }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /**
     * Waits for the last played audio to be loaded if loading hasn't finished yet.
     */
    fun getCurrentAudioInfo(): AudioInfoBean? {
        // Blocks the calling thread until the database lookup ends. Once the load has completed,
        // the loaded value is taken only while the field is still null.
        if (!deferredAudioInfo.isCompleted) {
            runBlocking {
                currentAudioInfo = deferredAudioInfo.await()
            }
        } else if (currentAudioInfo == null) {
            currentAudioInfo = runBlocking { deferredAudioInfo.await() }
        }
        return currentAudioInfo
    }

    /**
     * Writes only the preference; the service is not told about the change here.
     */
    fun setLoopMode(mode: Int) {
        AudioPreferences.putInt("loop_mode", mode)
    }


    override fun onInitSuccess() {
        // The queued messages are walked while holding the list lock, which blocks every
        // enqueueing command until the walk and the clear finish.
        TaskExecutor.executeOnBackground(2) {
            //获取播放数据并更新播放队列
            synchronized(pendingMessages) {
            if (pendingMessages.size > 0) {
                val size = pendingMessages.size
                // The bound is the size taken before the loop, so messages appended during the
                // loop are not processed in this pass.
                loop@ for (i in 0 until size) {
                    val pendingMessage = pendingMessages[i]
                    val what = pendingMessage.what
                    when (what) {
                        2 -> {
                            val bundle = pendingMessage.obj as Bundle
                            val audioInfoList: ArrayList<AudioInfoBean>? =
                                bundle.getParcelableArrayList("audioInfoList")
                            val playAudioInfo =
                                bundle.getParcelable("playAudioInfo") as AudioInfoBean?
                            if (audioInfoList != null && audioInfoList.size > 0) {
                                startAndUpdatePlayQueue(audioInfoList, playAudioInfo)
                            }
                        }

                        3 -> {
                            val bundle = pendingMessage.obj as Bundle
                            val playAudioInfo =
                                bundle.getParcelable("playAudioInfo") as AudioInfoBean?
                            playAudioInfo?.let {
                                // Applies pendingPosition just as play does; play then sees it
                                // already reset to 0.
                                if (pendingPosition != 0) {
                                    if (it.id == lastPlayAudioId) {
                                        it.position = pendingPosition
                                    }
                                    pendingPosition = 0
                                }
                                play(playAudioInfo, bundle.getBoolean("fromPlayQueue"))
                            }
                        }
                        4 -> {
                            val bundle = pendingMessage.obj as Bundle
                            val playAudioInfo =
                                bundle.getBoolean("pauseOrDetach")
                            // Only a true flag does anything; a false one is dropped.
                            if (playAudioInfo) {
                                try {
                                    var service = playerService
                                    // While still disconnected, the flag is written into the first
                                    // queued what 4 message or added as a new one, and processing
                                    // moves on to the next message.
                                    if (service == null) {
                                        // Not connected: update an already queued message or queue a new one
                                        for (pendingMessage2 in pendingMessages) {
                                            val msgType = pendingMessage2.what
                                            if (msgType == 4) {
                                                val bundle = pendingMessage2.obj as Bundle
                                                bundle.putBoolean("pauseOrDetach", playAudioInfo)
                                                pendingMessage2.obj = bundle
                                                continue@loop
                                            }
                                        }
                                        val message = Message.obtain()
                                        val bundle = Bundle()
                                        bundle.putBoolean("pauseOrDetach", playAudioInfo)
                                        message.obj = bundle
                                        message.what = 4
                                        pendingMessages.add(message)
                                        continue@loop
                                    }
                                    service.setShuffle(playAudioInfo)
                                } catch (e: RemoteException) {
                                    e.printStackTrace()
                                }

                            }

                        }
                    }
                }
                // Removes every message, including those handled in this pass.
                pendingMessages.clear()
            }
            }
            //执行补充PendingAction
            when (pendingAction) {
                // Action codes as set above: 2 resume, 1 pause, 4 next, 5 previous; 0 means none.
                2 -> {
                    resume()
                }
                1 -> {
                    pause()
                }

                4 -> {
                    playNext()
                }
                5 -> {
                    playPrevious()
                }
            }
            // Reset so the action is not rerun on a later init; the listener is then removed, so
            // the next bindService call must add it again.
            pendingAction = 0
            //移除回调监听
            AudioPlayerClient.instance.listeners.remove(this)
        }
    }

    fun play(audioInfo: AudioInfoBean?, fromPlayQueue:Boolean = false) {

        // Example: with lastPlayAudioId "a" and pendingPosition 30000, playing "a" sets its
        // position to 30000, and playing "b" leaves its position as is; both reset pendingPosition
        // to 0, while a null audio keeps it.
        if (pendingPosition != 0 && audioInfo != null) {
            if (audioInfo.id == lastPlayAudioId) {
                audioInfo.position = pendingPosition
            }
            pendingPosition = 0
        }

        try {
            if (bindService()) {
                playerService!!.insertTrack(audioInfo,fromPlayQueue)
            } else {
                val message = Message.obtain()
                val bundle = Bundle()
                bundle.putParcelable("playAudioInfo", audioInfo)
                // Stored so the replay passes the same flag to insertTrack.
                bundle.putBoolean("fromPlayQueue", fromPlayQueue)
                message.obj = bundle
                message.what = 3
                synchronized(pendingMessages) { pendingMessages.add(message) }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun playAudio(audioInfoBean: AudioInfoBean,fromPlayQueue: Boolean){
        try {
            // Unlike play, nothing is queued here, so the call is lost when not connected.
            playerService?.playAt(audioInfoBean,fromPlayQueue)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
}
