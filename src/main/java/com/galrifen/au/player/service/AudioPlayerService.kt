/*
 * Exposes the audio player to bound clients through a Binder whose calls mostly delegate to the
 * AudioPlayerManager and AudioPlayQueueManager singletons. They reach the player in one of four
 * ways: media-session transport controls, messages posted to the manager's handler, coroutines
 * started with AudioCoroutine.launchWithLock, or tasks on TaskExecutor. Because that state lives
 * in singletons, every binder returned by onBind drives the same player. onCreate re-arms an
 * active sleep timer, initializes both managers under the lock and waits for them, then connects
 * the media browser and starts watching pen-drive devices. onDestroy undoes the observer and
 * browser connection and stops AudioMediaService, and isRunning marks the span between the two.
 */
package com.galrifen.au.player.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import androidx.lifecycle.Observer
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.audio.player.AudioClient
import com.galrifen.audio.player.AudioCoroutine
import com.galrifen.audio.player.AudioPlayerApplication
import com.galrifen.audio.player.IAudioService
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.manager.addPlayQueueCoroutine
import com.galrifen.au.player.manager.AudioPlayQueueManager
import com.galrifen.au.player.manager.AudioPlayerManager
import com.galrifen.au.player.manager.UpdateAudioListContinuation
import com.galrifen.au.player.publish.AudioHost
import com.galrifen.au.player.ui.AudioVisualizer
import com.galrifen.bs.AppGlobals
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.pl.base.sleep.SleepHelper
import com.galrifen.pl.base.utils.ThreadPoolHolder
import com.galrifen.pl.publish.PublishConfig
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * AudioPlayer service.
 * 启动一个后台线程，在线程内初始化播放器
 */
class AudioPlayerService : Service() {

    /**
     * AudioPlayerService的跨进程调用接口
     */
    class AudioPlayerBinder : IAudioService.Stub() {
        override fun pause() {
            AudioPlayerManager.getInstance().mediaSession.getTransportControls().pause()
        }

        /**
         * Runs the queue update inside launchWithLock, the same entry point playAt and onCreate
         * use, and passes false as the second argument of insertTrack.
         */
        override fun play2(info: AudioInfoBean) {
            val playQueue = AudioPlayQueueManager.instance
            AudioCoroutine.launchWithLock(EmptyCoroutineContext) {
                UpdateAudioListContinuation(playQueue) { insertTrack(info, false) }.updateAudioList()
            }
        }

        /**
         * Hands the track and shuffle flag to addPlayQueueCoroutine inside launchWithLock rather
         * than touching the queue on the binder thread.
         */
        override fun playAt(info: AudioInfoBean, shuffle: Boolean) {
            val queueManager = AudioPlayQueueManager.instance
            AudioCoroutine.launchWithLock(EmptyCoroutineContext) { queueManager.addPlayQueueCoroutine(info, shuffle) }
        }

        /**
         * Does not set the speed directly: it posts the value as Message.obj with what = 9 to the
         * manager's handler, which applies it when the message is dispatched.
         */
        override fun setSpeed(speed: Float) {
            AudioPlayerManager.getInstance().let {
                c.logDebug(INSTANCE_TAG, "playSpped")
                val msg = Message.obtain()
                msg.obj = speed
                msg.what = 9
                it.handler.sendMessage(msg)
            }
        }

        override fun isPlaying(): Boolean {
            val manager = AudioPlayerManager.getInstance()
            // Any current state at or below -1 counts as not playing, so a state of -1 returns
            // false without calling isPlaying() on the player manager.
            return if (manager.handler.playerManager.getCurrState() <= -1) false else manager.handler.playerManager.isPlaying()
        }

        override fun next() {
            AudioPlayerManager.getInstance().mediaSession.getTransportControls().skipToNext()
        }

        override fun getPlayerState(): Int {
            // Returns the cached state, which registerClient may have reset from 5 to 0.
            return AudioPlayerManager.getInstance().playerState
        }

        override fun setShuffle(shuffle: Boolean) {
            // Only stores the flag in pauseOrDetach. Nothing is sent to the player here.
            AudioPlayerManager.getInstance().pauseOrDetach = shuffle
        }

        override fun getPlaybackSpeed(): Float {
            // The returned value is the handler's volume field.
            return AudioPlayerManager.getInstance().handler.volume
        }

        override fun previous() {
            AudioPlayerManager.getInstance().mediaSession.getTransportControls().skipToPrevious()
        }

        override fun clearCurrent() {
            // Issues a play command on the session's transport controls.
            AudioPlayerManager.getInstance().mediaSession.getTransportControls().play()
        }

        override fun setRepeatMode(repeatMode: Int) {
            // Passes the integer unchanged to the manager's seekTo.
            AudioPlayerManager.getInstance().seekTo(repeatMode)
        }

        override fun removeTrack(info: AudioInfoBean) {
            AudioPlayerManager.getInstance().removeAudio(info)
        }

        override fun insertTrack(info: AudioInfoBean, shuffle: Boolean) {
            // Defers the transport-control call to a PlayFromMediaIdRunnable run by TaskExecutor.
            // The shuffle argument becomes the runnable's fromPlayQueue flag.
            TaskExecutor.execute(2, PlayFromMediaIdRunnable(info, shuffle))
        }

        /**
         * Same message pattern as setSpeed, with the mode as obj and what = 10.
         */
        override fun setPlayMode(mode: Int) {
            AudioPlayerManager.getInstance().let {
                val msg = Message.obtain()
                msg.obj = mode
                msg.what = 10
                it.handler.sendMessage(msg)
            }
        }

        /**
         * Stores the client on both the manager and its handler. If its binder is alive, it pushes
         * the player type through setRepeatMode. A RemoteException from a client that dies in
         * between is caught, so registration still completes. Finally a playerState of 5 becomes
         * 0, and any other state is kept.
         */
        override fun registerClient(client: AudioClient) {
            val manager = AudioPlayerManager.getInstance()
            manager.audioClientBinder = client
            val handler = manager.handler
            val audioClient = manager.audioClientBinder
            handler.audioClient = audioClient
            if (audioClient != null) {
                val binder = audioClient.asBinder()
                if (binder.isBinderAlive) {
                    try {
                        audioClient.setRepeatMode(handler.playerManager.getPlayerType())
                    } catch (e: RemoteException) {
                        c.logError(TAG, e.message)
                    }
                }
            }
            if (manager.playerState == 5) {
                manager.playerState = 0
            }
        }

        override fun clearPlaylist() {
            AudioPlayerManager.getInstance().clearPlaylist()
        }

        /**
         * Sets visualizerEnabled and has the handler set up the visualizer. stop() is the
         * counterpart that clears the flag and destroys it.
         */
        override fun stopService() {
            AudioPlayerManager.getInstance().let {
                c.logDebug(INSTANCE_TAG, "$INSTANCE_TAG initVisualizer")
                it.visualizerEnabled = true
                it.handler.initVisualizer2()
            }
        }

        /**
         * On TaskExecutor, starts the sleep timer, then subscribes sleepTimerObserver if a timer
         * is now active and unsubscribes it otherwise. Repeating observeForever with the same
         * observer does not register it twice.
         */
        override fun setProgress(startTime: Long, duration: Long) {
            TaskExecutor.execute(2) {
                SleepHelper.startSleep(startTime, duration)
                if (SleepHelper.isSleeping()) {
                    SleepHelper.liveData.observeForever(sleepTimerObserver)
                } else {
                    SleepHelper.liveData.removeObserver(sleepTimerObserver)
                }
            }
        }

        /**
         * One observer per binder, so removeObserver finds the instance that was added. It reads
         * sleepTimerCallback on every emission, so reassigning that var takes effect immediately.
         */
        private val sleepTimerObserver = Observer<Long> { sleepTimerCallback(it) }

        /**
         * Acts only when the timer emits 0: it posts currentAudio with what = 2 to the manager's
         * handler. Any other remaining value is ignored.
         */
        var sleepTimerCallback: (Long) -> Unit = {
            if (it == 0L) {
                AudioPlayerManager.getInstance().let { manager ->
                    val msg = Message.obtain()
                    msg.obj = manager.currentAudio
                    msg.what = 2
                    manager.handler.sendMessage(msg)
                }
            }
        }

        /**
         * Clears visualizerEnabled and destroys AudioVisualizer. Any exception from the destroy is
         * swallowed, so the binder call itself does not fail.
         */
        override fun stop() {
            AudioPlayerManager.getInstance().let {
                c.logDebug(INSTANCE_TAG, "$INSTANCE_TAG destroyVisualizer")
                it.visualizerEnabled = false
                it.handler
                c.logDebug(INSTANCE_TAG, "AudioManagerHandler  -> destroyVisualizer()")
                try {
                    AudioVisualizer.destroyVisualizer()
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Whatever handles playFromMediaId must read the track and flag from these extras, since
         * the media id is always the fixed string "id".
         */
        private class PlayFromMediaIdRunnable(private val audioInfo: AudioInfoBean, private val fromPlayQueue: Boolean) : Runnable {
            override fun run() {
                val bundle = Bundle()
                bundle.putParcelable("AudioInfo", audioInfo)
                bundle.putBoolean("fromPlayQueue", fromPlayQueue)
                AudioPlayerManager.getInstance().mediaSession.getTransportControls().playFromMediaId("id", bundle)
            }
        }
    }

    /**
     * Each bind gets a new binder. They share the singleton managers, but each has its own
     * sleep-timer observer.
     */
    override fun onBind(intent: Intent): IBinder? {
        c.logDebug(TAG, "onBind")
        return AudioPlayerBinder()
    }

    override fun onCreate() {
        isRunning = true

        /**
         * 设置睡眠定时器
         */
        if (SleepHelper.isSleeping()) {
            // Re-arms the timer from its stored start time and duration, so an active timer keeps
            // counting with this service.
            val sleepState = SleepHelper.timerState
            SleepHelper.startSleep(sleepState.startTime, sleepState.duration)
        }

        super.onCreate()
        c.logDebug(TAG, "onCreate")
        /**
         * Init QueueManager and PlayerManager;
         */
        val queueManager = AudioPlayQueueManager.instance
        val manager = AudioPlayerManager.getInstance()
        // Initializes the queue before the player manager on the shared thread pool. runBlocking
        // then holds the main thread until both finish, so connect() below sees initialized
        // managers.
        val initJob = AudioCoroutine.launchWithLock(ThreadPoolHolder.getExecutor().asCoroutineDispatcher()) {
            queueManager.init()
            manager.init()
        }
        runBlocking { initJob.join() }

        manager.mediaBrowser.connect()

        // Hand the application class loader to the shared helper.
        com.google.android.material.internal.c.audioClassLoader = AudioPlayerApplication.getInstance().classLoader

        PenDriveManager.init(this, null)
        // The observer is a field, initialized at construction before onCreate, so onDestroy can
        // remove the same instance.
        PenDriveManager.devicesLiveData.observeForever(playQueueObserver)


        // Off the main thread, asks AppJoint for the AudioHost service. PublishConfig is enabled
        // only when that service exists and reports playing.
        GlobalScope.launch(Dispatchers.IO) {
            val audioPlayerService2 = io.github.prototypez.appjoint.AppJoint.service(AudioHost::class.java)
            if (audioPlayerService2?.isPlaying() == true) {
                PublishConfig.enabled = true
            }
        }
    }

    /**
     * Reverses onCreate: clears isRunning, removes the pen-drive observer, disconnects the browser
     * and stops AudioMediaService.
     */
    override fun onDestroy() {
        isRunning = false

        super.onDestroy()
        c.logDebug(TAG, "onDestroy")
        PenDriveManager.devicesLiveData.removeObserver(playQueueObserver)

        AudioPlayerManager.getInstance().mediaBrowser.disconnect()
        AppGlobals.getContext().stopService(Intent(AppGlobals.getContext(), AudioMediaService::class.java))
    }

    private val playQueueObserver = PlayQueueObserver(this)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the process is killed, the system does not recreate this service until it is
        // explicitly started again.
        return START_NOT_STICKY
    }

    /**
     * Handle App exit action(END Task in menu).
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        c.logDebug(TAG, "onTaskRemoved")
        // Only when this device check passes is the player released and the service stopped.
        // Otherwise task removal leaves the service running.
        if (b.isManufacturer("VIVO")) {
            AudioPlayerManager.getInstance().let {
                it.release()
            }
            stopSelf()
        }
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Expects every emission to be a List, since the cast throws otherwise. It runs
     * PenDriveCheckLambda with that list on the IO dispatcher.
     */
    class PlayQueueObserver(val service: AudioPlayerService) : Observer<Any> {
        override fun onChanged(it: Any) {
            val list = it as List<*>
            GlobalScope.launch(Dispatchers.IO) { PenDriveCheckLambda(this@PlayQueueObserver, list).invoke() }
        }
    }

    companion object {
        private const val INSTANCE_TAG = "AudioPlayerManager"
        private const val TAG = "AudioPlayerService"
        /**
         * True from onCreate until onDestroy, readable by any code in the process.
         */
        var isRunning = false
    }
}
