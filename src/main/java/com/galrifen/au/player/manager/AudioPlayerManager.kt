/*
 * Drives audio playback as one process-wide instance. Calls from the UI and the media session pick
 * a track from the play queue and the database, then post numbered messages to a main-looper
 * handler. That handler owns the MediaPlayerManager and runs load, pause, resume, release, seek
 * and progress polling in the order the messages were posted. The same instance is the player's
 * callback, so player events return to its overrides, which update currentAudio and the numeric
 * playerState, refresh the media session and chain to the next track. State changes go out through
 * notifyStateChanged to a local listener and to a remote AudioClient.
 */
package com.galrifen.au.player.manager

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import com.google.android.exoplayer2.audio.ForkAudioSink
import com.google.effect.visualizer.CustomVisualizer
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.AudioClient
import com.galrifen.audio.player.AudioCoroutine
import com.galrifen.audio.player.AudioPlayerApplication
import com.galrifen.audio.player.BasePlayerListener
import com.galrifen.audio.player.client.PlayerStateListener
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.room.manager.AudioInfoDatabaseManager
import com.galrifen.au.player.service.AudioMediaService
import com.galrifen.au.player.ui.AudioVisualizer
import com.galrifen.bpl.utils.DecodeUtils
import com.galrifen.bpl.utils.MediaLog
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.StringUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.mediasession.MediaSessionManager
import com.galrifen.pl.base.sleep.SleepHelper
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.PrefixChecks
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.publish.MediaPlayerManager
import com.galrifen.pl.publish.PlayerManagerParams
import com.galrifen.pl.publish.PublishParams
import java.io.File
import java.util.regex.Pattern
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AudioPlayerManager private constructor() : BasePlayerListener() {


    companion object {
        /**
         * Created on first access, so the handler, the media session and the player behind them
         * also exist only once per process.
         */
        private val instanceDelegate by lazy { AudioPlayerManager() }
        @JvmStatic fun getInstance() = instanceDelegate
        /**
         * Last known playback position in milliseconds, shared by the manager and the nested
         * handler. Messages 5 and 6 write it; loadAudio, next and destroy reset it to 0; onReady
         * copies it into the track.
         */
        var currentPosition = 0L
    }


    /**
     * Read only in onFinish, which starts the visualizer only when this is true.
     */
    var visualizerEnabled = false

    /**
     * In-process listener, notified before the remote binder on every state change that carries a
     * non-null track.
     */
    var audioClient: PlayerStateListener? = null

    var currentAudio: AudioInfoBean? = null // 当前播放的音频信息

    /**
     * Last status passed to notifyStateChanged. It is set even when no listener is told. playAudio
     * reads it to decide between resume, pause and reload.
     */
    var playerState = 0 // 播放状态

    var audioClientBinder: AudioClient? = null

    /**
     * Set by loadAudio and destroy and cleared in onReady. While it is true, onPlayerPause does
     * not report the paused state, so a release during a track change is not shown as a user
     * pause.
     */
    var isSwitching = false //正在切换

    /**
     * Copied onto each loaded track as isPauseOrDetach, which message 1 passes to the player
     * config as isWebViewPauseTimers.
     */
    var pauseOrDetach = true

    /**
     * When non-empty, loadAudio overwrites the loaded track's from with this value, including for
     * tracks reached through next.
     */
    var fromSource: String? = null //上一次播放来源

    private val handlerDelegate by lazy { AudioManagerHandler() }

    val handler: AudioManagerHandler get() = handlerDelegate

    /**
     * Lazy, so the session is built on first use with the platform context and a callback bound to
     * this manager.
     */
    private val mediaSessionDelegate by lazy { MediaSessionManager(CommonEnv.getContext(), "Audio", MediaSessionCallback(this)) }

    val mediaSession get() = mediaSessionDelegate

    var mediaBrowser = MediaBrowserCompat(
            CommonEnv.getContext(),
            ComponentName(CommonEnv.getContext(), AudioMediaService::class.java),
            MediaBrowserCompat.ConnectionCallback(),
            null
    )

    /**
     * Lets the first onReady after startup or destroy keep the track's stored position instead of
     * overwriting it with currentPosition.
     */
    var isFirstPlay = true

    /**
     * Taken from each start() request. When true, playAudio reloads even the track that is already
     * current instead of toggling it.
     */
    var isResetPlay = false

    /**
     * Maps media-session transport actions onto this manager. Pause goes straight to the handler,
     * skip switches tracks as a user switch, and seek narrows the Long position to Int.
     */
    private fun createMediaSessionCallback() = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            playerStart()
        }

        override fun onPause() {
            handler.pause()
        }

        override fun onSkipToNext() {
            next(true)
        }

        override fun onSeekTo(pos: Long) {
            seekTo(pos.toInt())
        }
    }

    /**
     * Restores the last played track as current without loading it into the player.
     */
    suspend fun init() {
        currentAudio = AudioPlayQueueManager.getLastPlayAudio()
    }

    /**
     * Posts message 3, which resumes the existing player. The handler ignores obj for this
     * message.
     */
    fun playerStart() {
        com.didiglobal.booster.instrument.c.logDebug("AudioPlayerManager", "playerStart")
        Message.obtain().apply {
            what = 3
            obj = currentAudio
        }.run { handler.sendMessage(this) }

    }

    /**
     * Posts message 4 to release the player with "close" as its reason, then reports status 5 with
     * the outgoing track's played time. When currentAudio is already null, only playerState
     * becomes 5 and no listener is called.
     */
    fun destroy() {
        isSwitching = true
        currentPosition = 0L
        com.didiglobal.booster.instrument.c.logDebug("AudioPlayerManager", "destroy")
        Message.obtain().apply {
            what = 4
            obj = "close"
        }.run { handler.sendMessage(this) }
        notifyStateChanged(
                5,
                currentAudio?.apply {
                    // Played time is stat playedTime plus the player's position minus
                    // preparedPosition. For example, 30000 + 50000 - 20000 gives 60000. Without a
                    // stat the value is 0.
                    playedTime = handler.playerManager.buildStat()?.let { (it.playedTime + handler.playerManager.getCurrentPosition() - it.preparedPosition).toInt() }
                            ?: 0
                }
        )
        currentAudio = null
        isFirstPlay = true
    }

    fun seekTo(seek: Int) {
        Message.obtain().apply {
            what = 5
            obj = seek
        }.run { handler.sendMessage(this) }
        // The session is updated right away with the requested position, before the handler has
        // run the queued seek.
        mediaSession.updatePlaybackState(if (handler.playerManager.isPlaying()) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED, seek.toLong())
    }

    //播放一首新歌
    fun start(audio: AudioInfoBean, isLockScreen: Boolean) {
        // These three values are set synchronously, before the coroutine starts, so the playAudio
        // and loadAudio calls inside it already see them.
        isResetPlay = audio.isResetPlay
        fromSource = audio.from
        pauseOrDetach = audio.isPauseOrDetach
        // The body runs under AudioCoroutine's lock so that queue inserts and database lookups
        // from overlapping start calls do not interleave.
        AudioCoroutine.launchWithLock(EmptyCoroutineContext) {
            if (isLockScreen) {
                AudioPlayQueueManager.instance.refreshRandomPlayListWhenClickPlayQueue(audio)
            }
            // Without an id the track is matched by path. A stored row is played in place of the
            // given bean; otherwise the bean is queued and played. An empty path only reports
            // status 9 for the current track.
            if (audio.id.isNullOrEmpty()) { //无id认为是在线播放或者存已经删除的列表
                if (!StringUtils.isEmpty(audio.path)) {
                    val dbAudio = AudioInfoDatabaseManager.getInstance().findByPath(audio.path)
                    if (dbAudio != null) {
                        playAudio(dbAudio) //如果本地路径和已存在的列表匹配，那么执行播放
                    } else {
                        AudioPlayQueueManager.instance.insert(audio) //如果没有匹配到，需要插入到列表，然后播放
                        playAudio(audio)
                    }
                } else {
                    notifyStateChanged(9, currentAudio)
                }
                return@launchWithLock
            } else {
                // With an id, the track is queued only if the database has no row for it. The
                // passed bean, not the database row, is what gets played.
                val dbAudio = AudioInfoDatabaseManager.getInstance().dao.findById(audio.id)
                if (dbAudio == null) { // 如果歌曲不在播放列表中，则添加到播放列表
                    AudioPlayQueueManager.instance.insert(audio)
                }
                playAudio(audio)
            }
        }
    }

    fun playAudio(audio: AudioInfoBean) {
        // For the current track, status 3 resumes and statuses 4 and 2 pause. Statuses 0 and 5
        // reload from scratch, and any other status does nothing. For example, tapping a paused
        // current track with playerState 3 only posts the resume.
        if (!audio.id.isNullOrEmpty() && currentAudio != null && audio.id == currentAudio?.id && !isResetPlay) { //如果是正在播放的且需要从头播放标志位否
            when (playerState) {
                // 暂停状态则继续播放
                3 -> {
                    playerStart()
                }

                // 播放状态则暂停
                4, 2 -> {
                    Message.obtain().apply {
                        what = 2
                        obj = currentAudio
                    }.run { handler.sendMessage(this) }
                }
            }
            if (playerState == 0 || playerState == 5) {
                loadAudio(audio, true)
            }
        } else {
            loadAudio(audio, true)
        }
    }

    //按照播放模式播放下一首，通过notify来显示UI变化
    fun next(isSwitch: Boolean) {
        // Without a current track there is nothing to advance from, so the call is a no-op.
        com.didiglobal.booster.instrument.c.logDebug("AudioPlayerManager", "next ${currentAudio.toString()}")
        if (currentAudio == null) {
            return
        }
        // When the queue gives no next track, playback is torn down with destroy instead.
        val audio = AudioPlayQueueManager.instance.getNextAudio(currentAudio!!)
        if (audio != null) {
            audio.from = audio.from
            currentPosition = 0L
            loadAudio(audio, isSwitch)
        } else {
            destroy()
        }
    }


    /**
     * Sets playerState first, then tells the local listener and, only if its binder is still
     * alive, the remote client. Remote and argument errors are logged and dropped, so one failing
     * client does not stop the caller.
     */
    fun notifyStateChanged(status: Int, data: AudioInfoBean?) {
        playerState = status
        if (data == null) {
            return
        }
        audioClient?.onPlayerStateChanged(status, data)
        if (audioClientBinder == null || !audioClientBinder!!.asBinder().isBinderAlive) {
            return
        }
        try {
            audioClientBinder!!.onPlayerStateChanged(status, data)
        } catch (e: RemoteException) {
            com.didiglobal.booster.instrument.c.logError("AudioPlayerService", e.message, e)
        } catch (e: IllegalArgumentException) {
            com.didiglobal.booster.instrument.c.logError("AudioPlayerService", e.message, e)
        }
    }

    /**
     * @param audio 加载的音频信息
     * @param isSwitch 是否为切换
     */
    fun loadAudio(audio: AudioInfoBean, isSwitch: Boolean) {
        // The release message is posted before the play message at the end, and the handler runs
        // them in order, so the old player is stopped and its stats reported before the new one is
        // made.
        currentPosition = 0
        isSwitching = true
        Message.obtain().apply {
            obj = if (isSwitch) {
                // This runs before currentAudio is replaced, so status 7 and its played time
                // describe the outgoing track. A natural completion instead sends "complete"
                // without a status.
                notifyStateChanged(7, currentAudio?.apply { playedTime = handler.playerManager.buildStat()?.let { (it.playedTime + handler.playerManager.getCurrentPosition() - it.preparedPosition).toInt() } ?: 0 })
                "switch"
            } else "complete"
            mediaSession.updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING, 0)
            what = 4
        }.run { handler.sendMessage(this) }
        currentAudio = audio
        // A path with a letter scheme followed by :// counts as a URL and skips the file checks.
        // Other non-empty paths must exist on disk.
        if (!StringUtils.isEmpty(audio.path) && !Pattern.compile("[a-zA-z]+://[^\\s]*").matcher(audio.path).matches()) {
            // 不是url 而是文件路径
            /*
             文件不存在 删除
             */
            if (currentAudio != null) {
                var dataSource = File(currentAudio!!.path)
                // Removes each missing file from the queue and moves to the queue's next track
                // until a file exists. If the next track is the same one, the queue has nothing
                // else, so status 9 is reported and the track is removed. If there is no next
                // track, the loop stops.
                while (!dataSource.exists()) {
                    val nextAudio: AudioInfoBean? = AudioPlayQueueManager.instance.getNextAudio(
                            currentAudio!!)
                    if (nextAudio == null) {
                        break
                    }
                    if (currentAudio!!.id == nextAudio.id) {
                        notifyStateChanged(9, currentAudio)
                        removeAudioInternal(currentAudio)
                        break
                    }
                    removeAudioInternal(currentAudio)
                    currentAudio = nextAudio
                    currentAudio!!.position = 0
                    dataSource = File(currentAudio!!.path)
                }
            }
            // removeAudioInternal can reach destroy and clear currentAudio, in which case nothing
            // is loaded.
            if (currentAudio == null) {
                return
            }
            if (!File(currentAudio!!.path).exists()) {
                ToastUtils.show("File not exist!")
                return
            }
        }
        if (TextUtils.isEmpty(currentAudio!!.path)) {
            ToastUtils.show("File not exist!")
            return
        }
        // Copies the request's source and detach flag onto the track before message 1 reads them
        // to build the player and its start stats.
        if (!TextUtils.isEmpty(fromSource)) {
            currentAudio!!.from = fromSource
        }
        currentAudio!!.isPauseOrDetach = pauseOrDetach
        Message.obtain().let {
            it.obj = currentAudio
            it.what = 1
            handler.sendMessage(it)
        }
    }

    /** Adds the track to the play queue. */
    fun add(audio: AudioInfoBean) {
        // Inserts under the same coroutine lock as start, without changing what is playing.
        AudioCoroutine.launchWithLock(EmptyCoroutineContext) { AudioPlayQueueManager.instance.insert(audio) }
    }

    fun clearPlaylist() {
        // The callback from delAll reports status 8 with an empty bean so that listeners, which
        // skip null data, still hear it. It then tears down playback and forgets the last played
        // id.
        AudioPlayQueueManager.instance.delAll {
            notifyStateChanged(8, AudioInfoBean())
            destroy()
            AudioPreferences.putString("last_play_audio_id", "")
        }
    }

    //删除指定的音频信息
    fun removeAudio(audio: AudioInfoBean?) {
        com.didiglobal.booster.instrument.c.logDebug("AudioPlayerManager", "removeAudio $audio")
        if (audio == null) {
            return
        }
        // The size is read before deletion. Removing the playing track from a queue of two or more
        // first switches to the next track. With one or zero tracks, the whole player is cleared.
        val count = AudioPlayQueueManager.instance.playQueue.size

        if (currentAudio != null && count > 1) {
            if (audio.id == currentAudio!!.id) {
                next(true)
            }
        }
        AudioPlayQueueManager.instance.delete(audio)
        if (count <= 1) {
            notifyStateChanged(8, AudioInfoBean())
            destroy()
            AudioPreferences.putString("last_play_audio_id", "")
        }
    }


    /**
     * Like removeAudio, but it only repoints currentAudio at the next track without loading it.
     * This lets loadAudio's missing-file loop keep control of what is played.
     */
    fun removeAudioInternal(audio: AudioInfoBean?) {
        if (audio == null) {
            return
        }
        val count = AudioPlayQueueManager.instance.playQueue.size
        if (currentAudio != null && count > 1) {
            if (audio.id == currentAudio!!.id) {
                val nextAudio = AudioPlayQueueManager.instance.getNextAudio(currentAudio!!)
                if (nextAudio != null) {
                    currentAudio = nextAudio
                }
            }
        }
        AudioPlayQueueManager.instance.delete(audio)
        if (count <= 1) {
            notifyStateChanged(8, AudioInfoBean())
            AudioPreferences.putString("last_play_audio_id", "")
            destroy()
        }
    }


    // player callback

    override fun onMessage(mimeType: String) {
        val applicationContext = CommonEnv.getContext()
        // The app counts as foreground only if its own process is listed with foreground
        // importance, so the toast is skipped while in the background.
        val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var appIsForeground = false
        for (info in activityManager.runningAppProcesses) {
            if (info.processName == applicationContext.packageName && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                appIsForeground = true
                break
            }
        }
        //仅在前台时提示
        if (appIsForeground) {
            ToastUtils.show(String.format(CommonEnv.getContext().resources.getString(R.string.not_supported_eac3_tip), mimeType))
        }
        PublishHostLocator.createEvent("play_action").put("type", "music").put("act", "eac3_not_supported").setMode(5)
        // The unsupported track is removed. If others are queued, removeAudio first switches to
        // the next one.
        removeAudio(currentAudio)
    }


    /**
     * Posts message 7 to report a play error and reports status 9 for the current track. The false
     * result is handed back to the player.
     */
    override fun selectDecoder(width: Int, height: Int, mime: String, errorCode: Int): Boolean {
        Message.obtain().apply { what = 7
            obj = currentAudio
        }.run { handler.sendMessage(this) }
        notifyStateChanged(9, currentAudio)
        return false
    }

    override fun onReady() {
        // Ends the switching window, so later pauses are reported again.
        isSwitching = false
        val audio = currentAudio ?: return
        if (isFirstPlay) {
            isFirstPlay = false
        } else {
            // After the first ready, the track's position is synced from the shared
            // currentPosition last written by a seek or the progress poll.
            audio.position = currentPosition.toInt()
        }
        notifyStateChanged(2, currentAudio)
        if (currentAudio != null) {
            // Saving the id here lets init restore this track on the next start.
            AudioPreferences.putString("last_play_audio_id", currentAudio!!.id)
        }
        mediaSession.activate()
        mediaSession.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, currentPosition)
    }

    /**
     * Reports readiness and restores the stored speed through message 8, fills in the duration
     * from the player, then sends statuses 1 and 2. The media-session state and metadata are
     * refreshed, and progress polling starts after 500 ms.
     */
    override fun onSurfaceType(bitRate: Int) {
        val audio = currentAudio ?: return
        audio.apply {
            Message.obtain().apply {
                what = 8
                obj = this@apply
            }.run { handler.sendMessage(this) }
            this.duration = handler.playerManager.getDuration()
            notifyStateChanged(1, this)
            notifyStateChanged(2, this)
            mediaSession.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, this.position.toLong())
            mediaSession.updateMetadata(this.title, this.artist, this.album, this.duration)
            Message.obtain().apply {
                what = 6
            }.run {
                // Message 6 re-posts itself every 1000 ms, so this single post starts the polling
                // loop.
                handler.sendMessageDelayed(this, 500)
            }
        }
    }

    /**
     * Pauses directly on the handler and reports status 10 so that clients can react to the
     * decoder problem.
     */
    override fun hardCodecUnSupport(previousTime: Int, msg: String) {
        handler.pause()
        notifyStateChanged(10, currentAudio)
    }

    override fun onFinish() {
        if (visualizerEnabled) {
            com.didiglobal.booster.instrument.c.logDebug("AudioPlayerManager", "onAudioRenderedFirstFrame -> initVisualizer()")
            handler.initVisualizer2()
        }
    }

    /**
     * currentPosition is used as-is for the session state, so it may be up to a second old given
     * the polling interval.
     */
    override fun onPlayerPause() {
        if (!isSwitching) {
            notifyStateChanged(3, currentAudio)
        }
        mediaSession.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED, currentPosition)
    }

    /**
     * Records the finished track's played time and reports status 6. A sleep timer that asks to
     * stop at track end tears everything down. Loop mode 2 replays the same track from 0 as a
     * completion, and any other mode advances with next(false).
     */
    override fun onSurfaceReady() {
        val audio = currentAudio
        audio?.playedTime = handler.playerManager.buildStat()?.let { (it.playedTime + handler.playerManager.getCurrentPosition() - it.preparedPosition).toInt() } ?: 0
        notifyStateChanged(6, audio)
        if (SleepHelper.stopIfTrackEnded()) {
            destroy()
            return
        }
        // 2 为单曲循环
        if (AudioPlayQueueManager.getLoopMode() == 2) {
            if (currentAudio != null) {
                currentAudio!!.position = 0
                loadAudio(currentAudio!!, false)
            }
        } else {
            next(false)
        }
    }

    override fun isDecoding(): Boolean {
        return DecodeUtils.isHardwareDecode()
    }

    override fun onAudioSessionId(audioSessionId: Int) {
        // Passes the player type and the given session id to the remote client only while its
        // binder is alive. Remote errors are only logged.
        audioClientBinder?.also { binder ->
            if (!binder.asBinder().isBinderAlive) {
                return
            }
            try {
                audioClientBinder!!.setRepeatMode(handler.playerManager.getPlayerType())
                audioClientBinder!!.setPlayerState(audioSessionId)
            } catch (e: RemoteException) {
                com.didiglobal.booster.instrument.c.logError("AudioPlayerService", e.message)
            }
        }
    }

    /**
     * Bound to the main looper, so every player call it makes runs on the main thread in message
     * order. It keeps its own playbackState (2 loading, 3 paused, 4 resumed, 5 released) and its
     * own remote client.
     */
    class AudioManagerHandler : Handler(Looper.getMainLooper()) {

        val playerManager = MediaPlayerManager(AudioPlayerApplication.getInstance())

        /**
         * Last value set by message 9. Message 8 applies it again through setPlaySpeed once a new
         * track is ready.
         */
        var volume = 1.0f

        var playbackState = 0

        var audioClient: AudioClient? = null

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                //开始播放
                1 -> {
                    playbackState = 2
                    val client = audioClient
                    // Asks the live remote client for a value and stores it in ForkAudioSink only
                    // when it is nonzero. initVisualizer2 reads that field back later.
                    if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isNotNull(client)) {
                        if (client!!.asBinder().isBinderAlive) {
                            try {
                                val seId = client.getPlayerState()
                                if (seId != 0) {
                                    ForkAudioSink.U = seId
                                }
                            } catch (e: RemoteException) {
                                com.didiglobal.booster.instrument.c.logError("AudioPlayerService", e.message)
                            }
                        }
                    }
                    val audio = msg.obj as AudioInfoBean
                    with(playerManager) {
                        var scheme = ""
                        if (audio.path.startsWith("content")) {
                            scheme = "content"
                        } else if (audio.path.startsWith("/")) {
                            scheme = "local"
                        } else if (audio.path.contains("://")) {
                            scheme = audio.path.split("://").let {
                                if (it.isNotEmpty()) it[0] else ""
                            }
                        }
                        val config = PlayerManagerParams.PlayerConfigBuilder().apply {
                            urls = arrayOf(audio.path)
                            position = audio.position
                            // The manager instance is the player's callback, which is how onReady,
                            // onSurfaceType and the other overrides are reached.
                            callBack = AudioPlayerManager.getInstance()
                            mediaSource = scheme
                            isPureAudioMode = true
                            headsetHandle = true
                            isWebViewPauseTimers = audio.isPauseOrDetach
                        }
                        makePlayer(PlayerManagerParams.PlayerConfig(config))
                        com.didiglobal.booster.instrument.c.logDebug("AudioPlayerManager", "play $audio")
                        // Sources passing isPrefixOne get the stored playing playlist id appended.
                        // The result and the referer are kept in static fields that messages 4, 7
                        // and 8 read back for their reports.
                        val from = audio.from.run { if (PrefixChecks.isPrefixOne(this)) this + AudioPreferences.getString("playing_playlist_id") else this }
                        val referer = audio.referer
                        val duration = audio.duration
                        val nowTime = SystemClock.elapsedRealtime()
                        com.google.android.material.internal.c.audioFrom = from
                        com.google.android.material.internal.c.audioReferer = referer
                        PublishParams.PlayStartParamsBuilder().apply {
                            this.type = "music"
                            this.from = from
                            this.referer = referer
                            this.duration = duration
                            this.startTime = nowTime
                        }.let {
                            startPlay(PublishParams.PlayStartParams(it))
                        }
                    }
                }

                //播放暂停
                2 -> {
                    playbackState = 3
                    pause()
                }

                //恢复播放
                3 -> {
                    playbackState = 4
                    playerManager.playerStart()
                }

                //播放结束释放
                4 -> {
                    playbackState = 5
                    // obj is the reason from the caller, such as "switch", "complete" or "close",
                    // and it is sent as the report's url.
                    val from = msg.obj as String
                    with(playerManager) {
                        var cur = 0L
                        PublishParams.PlayStartParams(PublishParams.PlayStartParamsBuilder().apply {
                            this.type = "music"
                            this.from = com.google.android.material.internal.c.audioFrom
                            this.referer = com.google.android.material.internal.c.audioReferer
                            this.url = from
                        }).let {
                            buildStat()?.let {
                                // Uses the absolute distance from the prepared position. For
                                // example, prepared at 20000 with the position at 5000 adds 15000
                                // to playedTime.
                                cur = it.playedTime + abs(getCurrentPosition() - it.preparedPosition)
                            }
                            CommonUtils.reportPlayEnd(it, this)
                        }
                        // 客户端不可用或通知失败时记录到本地统计
                        var reported = false
                        val client = audioClient
                        if (client != null && client.asBinder().isBinderAlive) {
                            try {
                                audioClient?.reportMusicDuration(cur)
                                reported = true
                            } catch (e: RemoteException) {
                                com.didiglobal.booster.instrument.c.logError("AudioPlayerService", e.message)
                            }
                        }
                        // Duration falls back to local statistics when the client is missing, dead
                        // or throws.
                        if (!reported) {
                            LocalStatisticsHelper.addValue("music_duration", cur)
                        }
                        releaseAll()
                    }
                }

                //seek
                5 -> {
                    val seek = msg.obj as Int
                    // Negative seeks are dropped. Otherwise the shared position is updated before
                    // the player seeks, so polling and onReady see the target.
                    if (seek < 0) return
                    currentPosition = seek.toLong()
                    playerManager.seekTo(seek)
                }

                //更新播放进度条
                6 -> {

                    val runningPosition = playerManager.getCurrentPosition().toLong()
                    // A zero position is not persisted, so a released or unstarted player does not
                    // wipe the saved position. The shared value is still set to it.
                    if (runningPosition != 0L) {
                        AudioPreferences.putLong("current_position", runningPosition)
                    }
                    currentPosition = runningPosition
                    try {
                        // Progress is not pushed to the client while paused (3) or released (5),
                        // but polling keeps rescheduling itself every second.
                        if (playbackState != 3 && playbackState != 5) {
                            if (audioClient != null && audioClient!!.asBinder().isBinderAlive) {
                                audioClient!!.onPositionChanged(runningPosition)
                            }
                        }
                    } catch (e: RemoteException) {
                        com.didiglobal.booster.instrument.c.logError("AudioPlayerService", e.message)
                    }
                    Message.obtain().apply {
                        what = 6
                    }.run {
                        sendMessageDelayed(this, 1000)
                    }
                }

                //播放出错统计
                7 -> {
                    with(playerManager) {
                        PublishParams.PlayStartParamsBuilder().apply {
                            this.type = "music"
                            this.from = com.google.android.material.internal.c.audioFrom
                            this.referer = com.google.android.material.internal.c.audioReferer
                        }.let {
                            CommonUtils.reportPlayError(PublishParams.PlayStartParams(it), this@with)
                        }
                    }
                }

                //格式变化统计并恢复音量
                8 -> {
                    with(playerManager) {
                        PublishParams.PlayStartParamsBuilder().apply {
                            this.type = "music"
                            this.from = com.google.android.material.internal.c.audioFrom
                            this.referer = com.google.android.material.internal.c.audioReferer
                        }.let {
                            CommonUtils.reportPlayReady(PublishParams.PlayStartParams(it), this@with)
                        }
                        // Applies the stored volume value through setPlaySpeed, as message 9 does.
                        setPlaySpeed(volume)
                    }
                }
                //设置播放音量
                9 -> {
                    val voice = msg.obj as Float
                    volume = voice
                    playerManager.setPlaySpeed(voice)
                }

                //播放出错，切换解码方式
                10 -> {
                    // obj must be an Int. It is passed with 1f to setAudioVolume.
                    val type = msg.obj as Int
                    playerManager.setAudioVolume(type, 1f)
                }
            }
        }

        fun initVisualizer2() {
            val audioSessionId = ForkAudioSink.U
            // FFT frames are forwarded only while the remote binder lives. The first remote
            // failure tears down the visualizer, and teardown errors are swallowed.
            val listener = object : AudioVisualizer.VisualizerDataListener {
                override fun onFftData(bs: ByteArray) {
                    val client = audioClient ?: return
                    val binder = client.asBinder()
                    if (binder != null && binder.isBinderAlive) {
                        try {
                            audioClient?.onFftData(bs)
                        } catch (e: RemoteException) {
                            com.didiglobal.booster.instrument.c.logError("AudioPlayerService", "onFftData error", e)
                            com.didiglobal.booster.instrument.c.logDebug("AudioPlayerManager", "AudioManagerHandler  -> destroyVisualizer()")
                            try {
                                AudioVisualizer.destroyVisualizer()
                            } catch (ignored: Exception) {
                                // 释放失败时忽略
                            }
                        }
                    }
                }

                override fun onWaveformData(bs: ByteArray) {}
            }
            var result = true
            if (playerManager == null) {
                MediaLog.info(AudioVisualizer.TAG, "audioDataListener or playerManager is null")
                result = false
            } else {
                AudioVisualizer.listener = listener
                AudioVisualizer.mediaPlayer = playerManager
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果手机sdk>=23 进来
                        // From API 23, only player types 1004 and 1008 are supported. A custom
                        // visualizer is created once and reused. A negative init code throws
                        // inside the try, which leads the outer catch to destroy the visualizer.
                        if (playerManager.getPlayerType() == 1004 || playerManager.getPlayerType() == 1008) {//如果播放模式是 EXOPLAYER_CUSTOM| EXOPLAYER_SOFT_DECODE
                            if (AudioVisualizer.customVisualizer == null) {//如果自定义的Visualizer等于空 则进来
                                val visualizer = CustomVisualizer()
                                AudioVisualizer.customVisualizer = visualizer//自定义的Visualizer赋值
                                visualizer.setVisualizeListener(AudioVisualizer.customListener)//设置自定义的Visualizer监听器 customListener
                                val errorCode = AudioVisualizer.customVisualizer!!.initVisualizer()
                                check(errorCode >= 0) { "customVisualizer errorCode:$errorCode" }
                            }
                            val onPcmDataListener = AudioVisualizer.customVisualizer!!.onPcmDataListener
                            playerManager.player?.setOnPcmDataListener(onPcmDataListener)
                        } else {
                            MediaLog.info(AudioVisualizer.TAG, "mPlayerManager.playerType = " + playerManager.getPlayerType() + "  current player isn't exo_player or exo_soft_player...")
                            result = false
                        }
                    } else if (audioSessionId != 0) {
                        // Below API 23 the visualizer is configured from the stored session id on
                        // an IO coroutine. A zero id is only logged.
                        GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                            AudioVisualizer.configVisualizer(audioSessionId, false, true)
                        }
                    } else {
                        MediaLog.info(AudioVisualizer.TAG, "invalid audioSession=$audioSessionId")
                        result = false
                    }
                } catch (e: Exception) {
                    MediaLog.info(AudioVisualizer.TAG, "initVisualizer error=$e")
                    AudioVisualizer.destroyVisualizer()
                }
            }
            // result is only logged and is not returned to the caller.
            com.didiglobal.booster.instrument.c.logDebug("AudioPlayerManager", "AudioManagerHandler  -> initVisualizer() is Success = $result")
        }


        /**
         * Pauses the player directly. Unlike message 2, it leaves playbackState unchanged when
         * called from the media session or from hardCodecUnSupport.
         */
        fun pause() {
            com.didiglobal.booster.instrument.c.logDebug("AudioPlayerManager", "playerPause")
            playerManager.playerPause()
        }
    }

}
