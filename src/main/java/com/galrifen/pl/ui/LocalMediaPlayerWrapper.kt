/*
 * Runs one player session, identified by playerKey, between a MediaPlayerManager, a
 * PlayerControlView and the PlayerPresenter held in presenter. makePlayer turns PlayerUiParams
 * into a PlayerConfig (headers, remote-config parse flags, URLs, protocol, resume position) and
 * builds the manager. addControllerView or attachPlayerView then puts a control view on top of it.
 * The manager calls back through the BasePlayerListener and UiCallback overrides (ready, prepared,
 * first frame, pause, track lists, errors, frames). Most callbacks cast presenter to
 * PlayerPresenter and push state into it, its media session and the control view. realPlayTime and
 * startTime are shared across onReady, onPlayerPause and onSurfaceReady to add up watched time.
 */
package com.galrifen.pl.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.BasePlayerListener
import com.galrifen.bpl.common.cache.ObjectCache
import com.galrifen.bpl.data.MediaGroup
import com.galrifen.bpl.data.MediaItem
import com.galrifen.bpl.local.NativeMediaPlayer
import com.galrifen.bpl.local.exo.ExoMediaPlayer
import com.galrifen.bpl.subtitle.StyledCue
import com.galrifen.bpl.utils.LanguageUtils
import com.galrifen.bpl.utils.MediaLog
import com.galrifen.bpl.web.WebMediaPlayer
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.equalizer.mvp.EqualizerPresenter
import com.galrifen.pl.base.mediasession.MediaSessionManager
import com.galrifen.pl.base.sleep.SleepHelper
import com.galrifen.pl.base.utils.PrefixChecks
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.publish.MediaPlayerManager
import com.galrifen.pl.publish.PlayerManagerParams
import com.galrifen.pl.publish.PublishParams
import com.galrifen.pl.screen.ScreenContainerListener
import com.galrifen.pl.sensor.AutoRotateController
import com.galrifen.pl.ui.controller.PlayerControllerCallback
import com.galrifen.pl.ui.controller.SubtitleCallback
import com.galrifen.pl.ui.controller.views.HideOverlayAction
import com.galrifen.pl.ui.controller.views.PlayerControlView
import com.galrifen.pl.ui.controller.views.ToggleOverlayAction
import com.galrifen.pl.ui.guide.GuideManager
import com.galrifen.pl.ui.mvp.DecoderSelector
import com.galrifen.pl.ui.mvp.EarphoneControlCallback
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.publish.PublishProxyHelper
import com.galrifen.pl.ui.publish.PublishViewController
import com.galrifen.pl.ui.subtitle.SubtitleManager
import com.galrifen.pl.ui.subtitle.helper.reportTranslateRestartIfNeed
import kotlinx.coroutines.launch
import com.galrifen.pl.ui.ui.UiCallback
import com.galrifen.pl.ui.utils.VideoInfoUtils
import com.galrifen.pl.ui.utils.VolumeUtils
import com.galrifen.pl.ui.utils.getPlaySpeed
import com.galrifen.pl.view.PlayerContainer
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.bpl.common.ffmpeg.FFmpegChecker
import com.google.android.exoplayer2.BaseRenderer
import com.google.android.exoplayer2.SimpleExoPlayer
import io.github.prototypez.appjoint.AppJoint
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Both listener and UI callback for its own MediaPlayerManager. context may be swapped later by
 * attachPlayerView, and playerKey is used to look up the PlayerPresenter in the orientation
 * callbacks.
 */
class LocalMediaPlayerWrapper(@JvmField var context: Context?, @JvmField val playerKey: String) :
    BasePlayerListener(), UiCallback {

    /**
     * Set by makePlayer and read again by resetOutputSurface to rebuild the player with the same
     * parameters; many callbacks dereference it with !!, so it must be set before playback starts.
     */
    @JvmField
    var playParams: PlayerUiParams? = null
    /**
     * Created anew on each makePlayer; null until then, and most methods return early or return a
     * fallback value (-1, 0, false) while it is null.
     */
    @JvmField
    var playerManager: MediaPlayerManager? = null
    /**
     * Built lazily by addControllerView and cleared by removeControllerView; while it is non-null,
     * addControllerView reuses the existing control view.
     */
    @JvmField
    var playerViewControllerManager: PlayerContext? = null
    @JvmField
    var iController: PlayerControllerCallback? = null
    @JvmField
    var iControllerView: SubtitleCallback? = null
    /**
     * Receives subtitle cues when iControllerView is null, for example after attachPlayerView has
     * handed the manager a different controller.
     */
    @JvmField
    var fallbackControllerView: SubtitleCallback? = null
    /**
     * Accumulated play time in milliseconds, extended on each pause and reset to 0 when
     * onSurfaceReady reports it.
     */
    @JvmField
    var realPlayTime: Long = 0
    /**
     * Wall-clock time of the last onReady; the base for the running part of realPlayTime.
     */
    @JvmField
    var startTime: Long = 0
    @JvmField
    var screenShotPath: String? = null
    /**
     * Set by takeScreenshot; onFrameReady shows the "saved" toast only within 5000 ms of it.
     */
    @JvmField
    var lastScreenshotTime: Long = 0
    @JvmField
    var presenter: PlayerCallback? = null
    @JvmField
    var clickListener: View.OnClickListener? = null
    @JvmField
    var latestCapturePath: String? = null
    @JvmField
    var isPrepared = false
    @JvmField
    var isSurfaceReset = false

    /**
     * Kept in step with the current video path by onReady.
     */
    @JvmField
    var path: String? = ""
    /**
     * When false, onRenderedFirstFrame pauses once after the first frame and sets it back to true.
     */
    @JvmField
    var needPlay = true
    /**
     * -1 means no orientation is pending; handleOrientationRequest stores a requested orientation
     * here instead of applying it.
     */
    @JvmField
    var pendingOrientation = -1
    @JvmField
    var isOrientationFixed = false

    @JvmField
    var equalizerPresenter = EqualizerPresenter.getInstance()

    /**
     * The manager's player view, or null before makePlayer.
     */
    fun getPlayerView(): FrameLayout? {
        return playerManager?.player
    }

    /**
     * Builds the control stack once per PlayerContext and attaches it to the player. Call after
     * makePlayer, because the last steps dereference playerManager and playParams with !!.
     */
    fun addControllerView() {
        val ctx = context ?: return
        if (playerManager == null) {
            c.logError(
                LocalMediaPlayerWrapper::class.java.simpleName,
                "mPlayerManager is null ",
                NullPointerException(toString())
            )
        }
        c.logDebug("QT_LocalMediaPlayerWrapper", "addControllerView")
        // First use, or use after removeControllerView: the control view, the
        // LocalControllerCallback and the presenter are wired together here and stored in both
        // iControllerView and iController.
        if (playerViewControllerManager == null) {
            val controllerManager = PlayerContext(ctx, playerKey)
            playerViewControllerManager = controllerManager
            val callback = presenter
            c.logDebug(PlayerContext.TAG, "initView")
            val controlView = PlayerControlView(controllerManager.context, controllerManager.videoPath)
            controllerManager.playerView = controlView
            controllerManager.controller = controlView
            val controllerCallback: BaseControllerCallback = LocalControllerCallback(controlView, this)
            controllerManager.playerController = controllerCallback
            controllerCallback.presenter = callback
            controllerManager.controller.setControllerCallback(controllerCallback)
            iControllerView = controllerManager.controller
            iController = playerViewControllerManager!!.playerController
        }

        // A View with a parent cannot be added to another ViewGroup, so the control view is
        // detached from any old parent before the manager adds it again.
        val controller = iControllerView
        if (controller is PlayerControlView) {
            val view = controller.getView()
            val parentView = view!!.parent
            if (parentView != null) {
                (parentView as ViewGroup).removeView(view)
            }
        }
        playerManager!!.addControllerView(iControllerView)
        // -1, -1 is passed here and in the other callers that reset the video area after a layout
        // change.
        setVideoAreaSize(-1, -1)
        val title = playParams!!.playerVideoInfo!!.videoInfo.title
        iController?.setTitle(title)
    }

    /**
     * Reduces the manager's track group to its selected items by replacing subGroups on the
     * returned group. Returns null when the manager reports no tracks, and an empty subGroups list
     * when none is selected.
     */
    fun getSelectedTrackInfo(): MediaGroup? {
        val data = playerManager!!.getTrackInfo()
        if (data != null && data.subGroups != null) {
            val audio = ArrayList<MediaItem>()
            for (it in data.subGroups) {
                if (it.selected) {
                    audio.add(it)
                }
            }
            data.subGroups = audio
        }
        return data
    }

    /**
     * False while there is no manager, otherwise the manager's own answer.
     */
    fun isPlaying2(): Boolean {
        val manager = playerManager
        return manager != null && manager.isPlaying()
    }

    /**
     * Moves the audio and video timeline by offsetMs. The shift is added to each renderer's
     * current stream offset, so two calls add up. Example: 1500 ms becomes 1,500,000 µs added to
     * every audio and video renderer. It acts only when the core is a NativeMediaPlayer that wraps
     * an ExoMediaPlayer; every other player type, and 0, do nothing.
     */
    fun applyTimestampOffset(offsetMs: Long) {
        val mgr = playerManager ?: return
        val core = mgr.player ?: return
        if (offsetMs == 0L) return
        // Renderer stream offsets are in microseconds.
        val offsetUs = offsetMs * 1000L
        val player = core.player
        if (player is NativeMediaPlayer) {
            val msPlayer = player.mPlayer
            if (msPlayer is ExoMediaPlayer) {
                val exo = msPlayer.exoPlayer ?: return
                // Served ExoPlayer 2.14.2 has no timestamp hook on its renderers: their array and each
                // one's stream offset (added to every sample time read after it) are reached by reflection.
                val renderers = SimpleExoPlayer::class.java.getDeclaredField("renderers")
                    .apply { isAccessible = true }.get(exo) as Array<*>? ?: return
                // Opened once and reused for every renderer in the loop below.
                val streamOffset = BaseRenderer::class.java.getDeclaredField("streamOffsetUs").apply { isAccessible = true }
                var i = 0
                while (i < renderers.size) {
                    val renderer = renderers[i] as? BaseRenderer
                    val rendererType = renderer?.trackType
                    // 1 = audio, 2 = video renderer
                    if (offsetUs != 0L && (rendererType == 1 || rendererType == 2)) {
                        streamOffset.setLong(renderer, streamOffset.getLong(renderer) + offsetUs)
                    }
                    i++
                }
            }
        }
    }

    fun isControllerShowing(): Boolean {
        val controller = iController
        if (controller is BaseControllerCallback) {
            return controller.isControllerShowing()
        }
        return false
    }

    /**
     * Returns 1 when no manager exists yet, 0 when the core or inner player is missing, and
     * otherwise the inner player's value.
     */
    fun isSeekable(): Int {
        val manager = playerManager ?: return 1
        return manager.player?.player?.isSeekable() ?: 0
    }

    /**
     * Builds a new MediaPlayerManager from params and configures it. When currentPositionKeyValue
     * is a JSON object or array, it is first stored in ObjectCache so the player can resume from
     * it. The manager is not started here; resetOutputSurface and other callers start it
     * afterwards.
     */
    fun makePlayer(params: PlayerUiParams, currentPositionKeyValue: String?) {
        c.logDebug(
            "QT_LocalMediaPlayerWrapper",
            "makePlayer params=${params.toString()}"
        )

        playParams = params
        val playerVideoInfo = params.playerVideoInfo!!
        playerManager = MediaPlayerManager(context)
        c.logDebug(
            "QT_LocalMediaPlayerWrapper",
            "setCurrentPositionKeyValue = $currentPositionKeyValue"
        )
        // The saved position entries are cached under "<key>index". The key is the hash code of
        // the current file path whenever that differs from the entry's own "path". Example: the
        // file path hashes to "42" and the entry's path is "x"; the entry is then stored as
        // "42index".
        if (!TextUtils.isEmpty(currentPositionKeyValue)) {
            val file = params.playerVideoInfo!!.getFilePath()
            if (!TextUtils.isEmpty(currentPositionKeyValue)) {
                try {
                    var fileName = ""
                    if (!TextUtils.isEmpty(file)) {
                        fileName = "" + file.hashCode()
                    }
                    // A leading "[" means a list of entries. Each one is rewritten to the current
                    // file's key when a file name exists, so all of them end up under the same key
                    // and the last one wins.
                    if (currentPositionKeyValue!!.startsWith("[")) {
                        val array = JSONArray(currentPositionKeyValue)
                        for (i in 0 until array.length()) {
                            val curObject = array.getJSONObject(i)
                            var key = curObject.getString("path")
                            if (!TextUtils.isEmpty(fileName) && fileName != key) {
                                key = fileName
                            }
                            if (!TextUtils.isEmpty(key)) {
                                ObjectCache.objects.put(key + "index", curObject.toString())
                            }
                        }
                    } else if (currentPositionKeyValue.startsWith("{")) {
                        val objectCache = JSONObject(currentPositionKeyValue)
                        val path = objectCache.getString("path")
                        var key = fileName
                        if (TextUtils.isEmpty(fileName) || fileName == path) {
                            key = path
                        }
                        if (!TextUtils.isEmpty(key)) {
                            ObjectCache.objects.put(key + "index", objectCache.toString())
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        val manager = playerManager!!
        // Remains null when the header JSON is empty or cannot be parsed, so no HTTP headers are
        // sent in that case.
        var headerMap: MutableMap<String, String>? = null
        try {
            val header = JSONObject(VideoInfoUtils.getHeader(params.playerVideoInfo!!.videoInfo))
            val length = header.length()
            for (i in 0 until length) {
                if (headerMap == null) {
                    headerMap = HashMap()
                }
                val key: String = header.names().getString(i)
                headerMap[key] = header.getString(key)
            }
        } catch (e: Exception) {
            c.logError("PlayerWrapperUtil", e.message)
        }
        // Each of the three core flags defaults to true when remote config has no value for it;
        // RemoteConfig.appContext must already be set, or the checks throw.
        val remoteConfig = RemoteConfig.instance
        Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first")
        val coreConfig = remoteConfig.getConfig("player_ui", "core")
        var audioPath = ""
        val ffmpegParse = coreConfig.getBoolean("ffmpeg_parse_enable", true)
        Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first")
        val ffmpegParseMatroa = remoteConfig.getConfig("player_ui", "core")
            .getBoolean("ffmpeg_parse_format_matroa_enable", true)
        val logEnable = AppJoint.service(PublishPanel::class.java).isLogEnable()
        Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first")
        val mp4ParseEnable = remoteConfig.getConfig("player_ui", "core")
            .getBoolean("mp4_parse_enable", true)
        val videoInfo = params.playerVideoInfo!!.videoInfo
        val panel = AppJoint.service(PublishPanel::class.java)
        val resumePlayback = panel.isResumePlayback()
        // Panel mode 1 turns automatic orientation off for this session; builder.orientationAuto
        // below reads the changed value.
        if (panel.getMode() == 1) {
            params.isOrientationOpen = false
        }

        val current = PlayerPresenter.current
        // Kotlin groups this as (current != null && current.isResumingFromAudio) ||
        // resumePlayback. Either case starts from the saved history position; otherwise playback
        // starts at 0. historyInfo must be non-null when resuming.
        val currentPosition: Long =
            if (current != null && current.isResumingFromAudio || resumePlayback) videoInfo.historyInfo!!.currentPos else 0L

        val builder = PlayerManagerParams.PlayerConfigBuilder()
        builder.useComponent = false
        builder.callBack = this
        builder.playerType = params.playerType
        builder.iocOpt = true
        builder.httpHeaders = headerMap
        var sourceType: String? = null
        builder.headerBytes = null
        builder.mediaSource = params.mediaSource
        builder.videoToAudio = params.isAudioMode
        builder.isPureAudioMode = builder.videoToAudio
        builder.ffmpegParseEnable = ffmpegParse
        builder.ffmpegParseFormatMatroaEnable = ffmpegParseMatroa
        builder.logEnable = logEnable
        builder.exoMp4ParseChunkEnable = mp4ParseEnable
        builder.parseFrameRate = false
        builder.orientationAuto = params.isOrientationOpen
        builder.enableWaterMark = false
        builder.position = currentPosition.toInt()
        builder.surfaceType = params.surfaceType
        builder.encryptIndex = params.encryptIndex
        val info = params.playerVideoInfo!!
        val playUrl: String?
        if (AppJoint.service(PublishProxyHelper::class.java) != null
            && AppJoint.service(PublishProxyHelper::class.java).isSupportLocalProxy(info)
        ) {
            playUrl = AppJoint.service(PublishProxyHelper::class.java).generateLocalProxyUrl(info)
            builder.realUrl = info.videoInfo.path
            builder.sendMessageWhenHttpDataSourceClosed = false
        } else {
            // A YouTube entry plays by its id, or by "" when there is no id.
            playUrl = if (info.isYoutube()) {
                info.getYoutubeId() ?: ""
            } else {
                info.getFilePath()
            }
            if (info.isOnlineVideo()) {
                builder.sendMessageWhenHttpDataSourceClosed = true
            }
        }
        val trackAudioPath = info?.videoInfo?.audioPath
        if (trackAudioPath != null) {
            audioPath = trackAudioPath
        }
        // A separate audio track is passed as a second URL only when both the play URL and the
        // audio path are non-empty. Otherwise there is one URL, which may be empty; firstUrl below
        // then throws if it is null.
        val urls: Array<String?> = if (!TextUtils.isEmpty(playUrl) && !TextUtils.isEmpty(audioPath)) {
            arrayOf(playUrl, audioPath)
        } else {
            arrayOf(playUrl)
        }
        val firstUrl = urls[0]!!
        if (info.isPlayable()) {
            sourceType = "content"
            if (!firstUrl.startsWith("content")) {
                sourceType = "local"
            }
        } else if (info.isOnlineVideo()) {
            if (AppJoint.service(PublishProxyHelper::class.java) != null
                && AppJoint.service(PublishProxyHelper::class.java).isDownloadSdkProxyUrl(firstUrl)
            ) {
                sourceType = "dlproxy"
            } else if (firstUrl.contains("://")) {
                val parts = Regex("://").split(firstUrl, 0).toTypedArray()
                if (parts.isNotEmpty()) {
                    sourceType = parts[0]
                }
            }
        } else if (info.isYoutube()) {
            sourceType = "youtube"
        }
        builder.protocol = sourceType
        builder.urls = urls
        val playConfig = PlayerManagerParams.PlayerConfig(builder)
        manager.makePlayer(playConfig)
        // Restores the saved video mode string as an Int, falling back to 1; a non-numeric saved
        // mode throws from toInt().
        val currentVideoMode =
            if (playerVideoInfo.videoInfo.historyInfo != null && playerVideoInfo.videoInfo.historyInfo!!.videoMode != null)
                playerVideoInfo.videoInfo.historyInfo!!.videoMode!!.toInt() else 1
        playerManager!!.player?.setVideoMode(currentVideoMode)

        // A refresh or a full-container change leaves the controller to the caller; so does a
        // non-Activity context, such as an application or float window context.
        if (!params.isNeedRefresh && !params.isFullContainerChanged && context is Activity) {
            addControllerView()
        }
        screenShotPath = playParams!!.screenShotPath

        val service = AppJoint.service(PublishPanel::class.java)
        if (service != null) {
            // Panel modes 0 and 1 force sensor rotation on and mode 2 forces it off; any other
            // mode leaves the sensor as it was. The sensor may still be null here, in which case
            // nothing is set.
            when (service.getMode()) {
                0, 1 ->
                    playerManager?.sensor?.forceRotate = true

                2 ->
                    playerManager?.sensor?.forceRotate = false
            }
        }
    }

    /**
     * Stops the core's subtitle track thread, ignoring errors while interrupting, and drops it.
     * Then it destroys the control view's subtitle display.
     */
    fun releaseResources() {
        val core = playerManager?.player
        core?.subtitleTrack?.let {
            try {
                it.interrupt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            core.subtitleTrack = null
        }
        iControllerView?.destroySubtitle()
    }

    /**
     * Returns true when the caller must not change orientation itself. The caller may apply it
     * (false) only when the controller is hidden, the context is an Activity, params and presenter
     * exist and isPrepared is false. When isPrepared is true, the request is parked in
     * pendingOrientation instead.
     */
    fun handleOrientationRequest(requestedOrientation: Int): Boolean {
        if (!isControllerShowing() && context is Activity && playParams != null && presenter != null) {
            if (isPrepared) {
                pendingOrientation = requestedOrientation
                return true
            }
            return false
        }
        return true
    }

    /**
     * Logs the double click. Only state 2 toggles playback through the presenter; other states are
     * only logged.
     */
    fun onDoubleClick(state: Int) {
        PublishHostLocator.event("play_action").put("type", "video")
            .put(
                "from",
                if (playParams!!.isAudioMode) "audio_play"
                else "video_play"
            ).put("act", "double_click").put("state", "" + state).setMode(5)
        val callback = presenter
        if (callback != null && state == 2) {
            (callback as PlayerPresenter).togglePlay()
        }
    }

    fun pausePlayer() {
        c.logInfo("QT_LocalMediaPlayerWrapper", "playerPause")
        playerManager?.playerPause()
    }

    /**
     * Surface type 0 passes the flip flag to setAutoRotate on the player. Other surface types flip
     * the main and sub containers directly. Non-native players are left untouched.
     */
    fun setVideoSurfaceRender(isFlipped: Boolean) {
        val mgr = playerManager ?: return
        val core = mgr.player ?: return
        val player = core.player
        if (player is NativeMediaPlayer) {
            val surfaceType = player.surfaceType
            val corePlayer = core.player
            if (surfaceType == 0) {
                corePlayer.setAutoRotate(isFlipped)
            } else {
                val nativePlayer = corePlayer as NativeMediaPlayer
                nativePlayer.mMainContainer?.setSurfaceFlipped(isFlipped)
                nativePlayer.mSubContainer?.setSurfaceFlipped(isFlipped)
            }
        }
    }

    fun startPlayer() {
        c.logInfo("QT_LocalMediaPlayerWrapper", "playerStart")
        playerManager?.playerStart()
    }

    /**
     * Moves an existing player into newContext. Web players with b false are rebuilt through
     * resetOutputSurface. Otherwise the player view is moved into a PlayerContainer inside
     * frameLayout. Finally iMediaController becomes the fallback subtitle target and is added as
     * controller, which needs playerManager to be set.
     */
    fun attachPlayerView(newContext: Context, frameLayout: FrameLayout?, b: Boolean, iMediaController: SubtitleCallback?) {
        context = newContext
        if (playerManager != null) {
            if (LanguageUtils.isWebType(getPlayerType()) && !b) {
                resetOutputSurface(frameLayout, true, 0)
            } else {
                val manager = playerManager!!
                // Read before the move, because the switch below may pause the player and change
                // its state.
                val state = manager.getCurrState()
                manager.context = newContext
                val proxy = manager.screenSwitch
                if (proxy != null) {
                    MediaLog.info(
                        "QT_ScreenSwitchProxy",
                        "enterFloatScreen mScreenState=${proxy.screenState}"
                    )
                    // A screen-switch proxy needs a target container; a null frameLayout throws
                    // here.
                    if (frameLayout == null) {
                        throw RuntimeException("Float container must not be null!")
                    }
                    // 257 marks a switch already done, so a second attach does not move the view
                    // again. The prior player state is saved in switchAttempts before a non-web
                    // player is paused.
                    if (proxy.screenState != 257 && proxy.player != null) {
                        proxy.context = frameLayout.context
                        proxy.screenState = 257
                        proxy.switchAttempts = proxy.player.getCurrState()
                        if (!proxy.player.isWebSource()) {
                            proxy.player.playerPause()
                        }
                        if (proxy.player.player.parent != null) {
                            (proxy.player.player.parent as ViewGroup).removeView(proxy.player.player)
                        }
                        if (proxy.playerContainer == null) {
                            proxy.playerContainer = PlayerContainer(proxy.context.applicationContext)
                        }
                        proxy.playerContainer.removeAllViews()
                        proxy.playerContainer.setOnAttachStateChangeListener(ScreenContainerListener(proxy))
                        // The container and the player view are each detached from any old parent,
                        // then nested as player view in container in frameLayout, all
                        // MATCH_PARENT.
                        if (proxy.playerContainer.parent != null) {
                            (proxy.playerContainer.parent as ViewGroup).removeView(proxy.playerContainer)
                        }
                        proxy.playerContainer.addView(proxy.player.player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        frameLayout.addView(proxy.playerContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                }
                // An orientation sensor is created only when the config asked for auto orientation
                // and none exists yet; its events go to the manager's sensorListener.
                if (manager.sensor == null && manager.params.orientationAuto) {
                    val rotateController = AutoRotateController(manager.context)
                    manager.sensor = rotateController
                    rotateController.orientationHandler = manager.sensorListener
                }
                // Restarts playback when the state read before the move was 3, the player type is
                // 1001, and the player is not playing now.
                if (state == 3 && manager.getPlayerType() == 1001 && !manager.isPlaying()) {
                    manager.playerStart()
                }
            }
        }
        setVideoAreaSize(-1, -1)
        releaseFloatRef()
        fallbackControllerView = iMediaController
        playerManager!!.addControllerView(iMediaController)
    }

    /**
     * Clears the decoder-change hook and the manager's preview. Runs on every attach, so the
     * preview is rebuilt by later code.
     */
    fun releaseFloatRef() {
        DecoderSelector.instance.onDecoderChanged = null
        playerManager?.releasePreview()
    }

    /**
     * Removes the controller from the core and clears all three controller references. The next
     * addControllerView therefore builds a fresh PlayerContext and control view.
     */
    fun removeControllerView() {
        playerManager?.let { manager ->
            MediaLog.info("QT_MediaPlayerManager", "removeControllerView")
            manager.player?.removeControllerView()
        }
        iControllerView = null
        iController = null
        playerViewControllerManager = null
    }

    /**
     * Restarts the current media from the beginning of the player's flow. It reports the finished
     * run as "complete", dispatches 12294 to the core state and resets the stat start time,
     * restarts the sensor, dispatches 12289 and starts the player. Then it reports decode stats
     * and, unless the player type is 2001, a new play count.
     */
    fun replay() {
        if (playerManager == null) return
        playParams?.let { CommonUtils.reportDurationStat(it, playerManager, "complete") }
        val mgr = playerManager!!
        MediaLog.info("QT_MediaPlayerManager", "rePlay")
        mgr.player?.let { core ->
            MediaLog.debug("QT_MediaPlayerCore", "rePlay")
            core.playerState?.dispatch(12294)
            mgr.stat?.let { it.startTime = System.currentTimeMillis() }
        }
        mgr.sensor?.startListening()
        mgr.player?.playerState?.dispatch(12289)
        mgr.playerStart()

        val params = playParams
        if (params != null) {
            if (params.playerVideoInfo != null) {
                CommonUtils.reportDecodeStat(CommonUtils.toMediaSource(params), playerManager)
            }
            if (playerManager!!.getPlayerType() != 2001)
                CommonUtils.reportVideoPlayCount(playParams, playerManager)
        }
    }

    /**
     * Asks the core for the current frame; the bitmap comes back later through onFrameReady. Only
     * states 3, 4 and 5 are allowed. firstFrameShown acts as an in-flight flag that is cleared
     * once 10000 ms have passed since cacheStartTime. Example: a request at t=0 starts a grab; one
     * at t=4000 only logs "running"; at t=12000 the window has passed and a new grab starts.
     */
    fun takeScreenshot() {
        lastScreenshotTime = System.currentTimeMillis()
        val mgr = playerManager
        if (mgr != null) {
            if (mgr.getCurrState() != 3 && mgr.getCurrState() != 4 && mgr.getCurrState() != 5) {
                MediaLog.error(
                    "QT_MediaPlayerManager",
                    "CurrentState isn't play or pause state=${mgr.getCurrState()}"
                )
            } else {
                if (System.currentTimeMillis() - mgr.cacheStartTime > 10000L) {
                    mgr.firstFrameShown = false
                    mgr.cacheStartTime = System.currentTimeMillis()
                }
                if (!mgr.firstFrameShown) {
                    mgr.firstFrameShown = true
                    MediaLog.info(
                        "QT_MediaPlayerManager",
                        "getCurrentFrame"
                    )
                    mgr.player?.getCurrentFrame()
                } else {
                    MediaLog.error(
                        "QT_MediaPlayerManager",
                        "getCurrentFrame is running..."
                    )
                }
            }
        }
        PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "video_play")
            .put("act", "screenshot").setMode(5)
    }

    /**
     * -1 without a manager.
     */
    fun getPlayerState(): Int {
        return playerManager?.getCurrState() ?: -1
    }

    /**
     * Negative positions are ignored. flags 1 on media whose duration is 180000 or more uses the
     * fast path: accurateSeekTo for native players, or the core's own seekTo. flags 1 on shorter
     * media, and flags 2, use the manager's seekTo. Any other flags value does nothing.
     */
    fun seekTo(offsetPosition: Int, flags: Int) {
        c.logInfo(
            "QT_LocalMediaPlayerWrapper",
            "seekTo position=$offsetPosition"
        )
        if (offsetPosition < 0) return
        val manager = this.playerManager ?: return
        if (flags == 1) {
            val core = manager.player
            // A missing core also takes this branch, but it returns without seeking at the player
            // lookup below.
            if (core == null || core.getDuration() >= 180000) {
                MediaLog.info(
                    "QT_MediaPlayerManager",
                    "fastSeekTo position=" + offsetPosition
                )
                if (offsetPosition < 0) return
                val player = manager.player ?: return
                val corePlayer = player.player
                if (corePlayer is NativeMediaPlayer) {
                    corePlayer.accurateSeekTo(offsetPosition)
                } else {
                    player.seekTo(offsetPosition)
                }
                return
            }
        } else if (flags != 2) {
            return
        }
        manager.seekTo(offsetPosition)
    }

    fun getCurrentPosition(): Int {
        return playerManager?.getCurrentPosition() ?: 0
    }

    /**
     * Selects the audio track through containsTrack on the inner player. Null or empty keys and a
     * missing manager do nothing.
     */
    fun setAudioTrack(key: String?) {
        if (playerManager == null || TextUtils.isEmpty(key)) return
        val core = playerManager!!.player
        core?.player?.containsTrack(key)
    }

    /**
     * Returns the inner player's formatting of the current position, converted to microseconds
     * (2500 becomes 2,500,000). This is the string that makePlayer later parses and caches.
     * Returns null when there is no manager, core or inner player.
     */
    fun getCurrentPositionKeyValue(): String? {
        val manager = playerManager ?: return null
        var keyValue: String? = null
        val core = manager.player
        if (core != null) {
            val realTime = manager.getCurrentPosition() * 1000L
            val player = core.player
            if (player != null) {
                keyValue = player.formatPosition(realTime)
            }
        }
        c.logDebug(
            "QT_LocalMediaPlayerWrapper",
            "getCurrentPositionKeyValue = $keyValue"
        )
        return keyValue
    }

    /**
     * Selects a subtitle track through hasSubtitle and returns its result. Returns false for empty
     * input or a missing player.
     */
    fun setSubtitleTrack(track: String?): Boolean {
        if (playerManager == null || TextUtils.isEmpty(track)) return false
        return playerManager!!.player?.player?.hasSubtitle(track) ?: false
    }

    fun setAutoPlay(autoPlay: Boolean) {
        playerManager?.params?.autoPlay = autoPlay
    }

    /**
     * A warning whose JSON has an int under "1004" switches the presenter to the hardware codec
     * and reloads the decoder. Any JSON failure, including a missing key, is ignored and nothing
     * changes.
     */
    override fun onSourceWarning(info: String?) {
        val callback = presenter
        if (callback != null) {
            val playerPresenter = callback as PlayerPresenter
            try {
                JSONObject(info).getInt("1004")
                playerPresenter.useHardCodec = true
                playerPresenter.reloadDecoder()
            } catch (e: JSONException) {
            }
        }
    }

    fun setMute(isMute: Boolean) {
        playerManager?.player?.setMute(isMute)
    }

    /**
     * -1 signals that there is no manager yet.
     */
    fun getDuration(): Long {
        if (playerManager == null) return -1
        return playerManager!!.getDuration()
    }

    /**
     * Rebuilds the player on a fresh surface. With b true, the live position is saved into
     * history, duration is reported as "normal" and the old player is released. With b false, i
     * becomes the saved position. makePlayer with a null key value skips the ObjectCache step, and
     * the new view is added to frameLayout before playback starts.
     */
    fun resetOutputSurface(frameLayout: FrameLayout?, b: Boolean, i: Int) {
        c.logDebug(
            "QT_LocalMediaPlayerWrapper",
            "setOutputSurfaceWorkaround"
        )
        // historyInfo must exist; it carries the position that makePlayer reads back when
        // resuming.
        val mediaPlayStat = playParams!!.playerVideoInfo!!.videoInfo.historyInfo!!
        if (b) {
            mediaPlayStat.currentPos = getCurrentPosition().toLong()
            CommonUtils.reportDurationStat(playParams, playerManager, "normal")
            playerManager!!.releaseAll()
        } else {
            mediaPlayStat.currentPos = i.toLong()
        }
        makePlayer(playParams!!, null)
        frameLayout!!.addView(getPlayerView())
        playerManager!!.startPlay(CommonUtils.toMediaSource(playParams!!))
        isSurfaceReset = false
    }

    /**
     * Points the control view's preview holder at callback and turns it on or off. It does nothing
     * until a control view with a preview holder exists.
     */
    fun setSubtitleWrapper(callback: UiCallback?, enabled: Boolean) {
        val controllerManager = playerViewControllerManager ?: return
        val controlView = controllerManager.playerView ?: return
        val holder = controlView.previewHolder ?: return
        holder.host = callback
        holder.enabled = enabled
    }

    fun setVideoAreaSize(width: Int, height: Int) {
        c.logDebug(
            "QT_LocalMediaPlayerWrapper",
            "setVideoAreaSize w=$width h=$height"
        )
        playerManager?.setVideoAreaSize(width, height)
    }

    /**
     * Saves a captured frame and reports the result with a toast, all on the main thread. It first
     * tries the MediaStore and reads the saved file path back. If that gives nothing, it writes a
     * JPEG to screenShotPath, or to files/cut when that is empty. A recycled or null bitmap is
     * dropped without a toast.
     */
    override fun onFrameReady(frame: Bitmap?) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                if (frame == null || frame.isRecycled) {
                    return
                }
                val ctx = context ?: return
                var savedPath: String
                try {
                    val insertImage = MediaStore.Images.Media.insertImage(
                        ctx.contentResolver,
                        frame,
                        CommonUtils.formatDateTime(System.currentTimeMillis()),
                        null
                    )
                    // insertImage returns a content URI string. The DATA column is then read to
                    // get the file path for the media-scan broadcast and for the toast; cursor is
                    // asserted non-null.
                    if (!TextUtils.isEmpty(insertImage)) {
                        val uri = Uri.parse(insertImage)
                        val projection = arrayOf(MediaStore.Images.Media.DATA)
                        val cursor =
                            ctx.contentResolver.query(uri, projection, null, null, null)
                        val imgPath = cursor!!.use {
                            val columnIndex =
                                it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                            it.moveToFirst()
                            it.getString(columnIndex)
                        }

                        val file = File(imgPath)
                        val intent = Intent()
                        intent.action = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                        intent.data = Uri.fromFile(file)
                        ctx.sendBroadcast(intent)

                        savedPath = file.absolutePath
                    } else {
                        savedPath = ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    savedPath = ""
                }

                // The fallback file is named yyyyMMddHHmmssSSS.jpg, and an existing file with that
                // name is replaced. Its result goes to latestCapturePath and a media scan;
                // savedPath is not changed here.
                if (TextUtils.isEmpty(savedPath)) {
                    // Fall back to writing the frame into the app's own capture folder
                    val bitmap = frame
                    val wrapper = this@LocalMediaPlayerWrapper
                    val cutContext = wrapper.context!!
                    val cutDir = wrapper.screenShotPath
                    var newCapturePath: String? = null
                    if (!bitmap.isRecycled) {
                        val savePath = if (TextUtils.isEmpty(cutDir)) {
                            File(cutContext.filesDir, "cut").absolutePath
                        } else {
                            File(cutDir!!).absolutePath
                        }
                        val dir = File(savePath)
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        val fileName = SimpleDateFormat("yyyyMMddHHmmssSSS").format(Date()) + ".jpg"
                        val cutFile = File(savePath, fileName)
                        if (cutFile.exists()) {
                            cutFile.delete()
                        }
                        var stream: FileOutputStream? = null
                        try {
                            stream = FileOutputStream(cutFile)
                            // Quality 100 JPEG; the bitmap is recycled in finally either way, so
                            // it cannot be used after this block.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                            stream.flush()
                            val size = cutContext.resources.getDimensionPixelSize(R.dimen.fn)
                            val targetWidth = size * 1.0f
                            try {
                                val scale = targetWidth / bitmap.width
                                val matrix = Matrix()
                                matrix.postScale(scale, scale)
                                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                            } catch (e: Exception) {
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            try {
                                stream?.close()
                            } catch (e: IOException) {
                            }
                            if (!bitmap.isRecycled) {
                                bitmap.recycle()
                            }
                        }
                        // A file of one byte or less counts as failed and is deleted, and the
                        // failure toast is shown.
                        if (cutFile.exists() && cutFile.length() > 1L) {
                            val cutPath = cutFile.absolutePath
                            c.logDebug("QT_LocalMediaPlayerWrapper", "onCutPath cutPath=$cutPath")
                            wrapper.latestCapturePath = cutPath
                            newCapturePath = cutPath
                        } else {
                            CommonUtils.showToast(cutContext, R.string.rx)
                            if (cutFile.exists()) {
                                cutFile.delete()
                            }
                        }
                    } else {
                        CommonUtils.showToast(cutContext, R.string.rx)
                    }
                    val capturePath = newCapturePath
                    if (capturePath != null) {
                        val uri = Uri.fromFile(File(capturePath))
                        context!!.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                        try {
                            MediaStore.Images.Media.insertImage(context!!.contentResolver, capturePath, "", "")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // An empty savedPath shows the failure text. A saved path is announced only if
                // this runs within 5000 ms of the last takeScreenshot; older grabs end silently.
                if (TextUtils.isEmpty(savedPath)) {
                    val format = context!!.resources.getString(R.string.t4)
                    ToastUtils.showShort(format)
                } else {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastScreenshotTime >= 5000L) {
                        return
                    }
                    val format =
                        context!!.resources.getString(R.string.a3u)
                    ToastUtils.showShort(format + savedPath)
                }
            }
        })
    }

    /**
     * Sizes the preview popup from the video's shape. Landscape or square video (width >= height)
     * gets 158×90 dp, e.g. 1920×1080. Portrait video gets 79×138 dp. If the holder's context is
     * null, the raw pixel sizes are used as they are.
     */
    fun updateVideoSize(videoWidth: Int, videoHeight: Int) {
        val controllerManager = playerViewControllerManager ?: return
        val controlView = controllerManager.playerView ?: return
        val holder = controlView.previewHolder
        if (holder == null || holder.root == null) return
        val context = holder.root.context
        var width: Float = videoWidth.toFloat()
        var height: Float = videoHeight.toFloat()
        if (context != null) {
            if (videoWidth >= videoHeight) {
                width = holder.dpToPx(context, 158f).toFloat()
                height = holder.dpToPx(context, 90f).toFloat()
            } else {
                width = holder.dpToPx(context, 79f).toFloat()
                height = holder.dpToPx(context, 138f).toFloat()
            }
        }
        val layoutParams = holder.root.layoutParams
        if (layoutParams != null) {
            layoutParams.width = width.toInt()
            layoutParams.height = height.toInt()
            holder.root.layoutParams = layoutParams
        }
    }

    /**
     * Stores a non-empty message as the presenter's eac3Message; onDataSelected reads it when it
     * decides whether audio is supported.
     */
    override fun onMessage(message: String?) {
        c.logDebug(
            "QT_LocalMediaPlayerWrapper",
            "onEac3Disable"
        )
        val callback = presenter
        if (callback != null) {
            val playerPresenter = callback as PlayerPresenter
            if (!TextUtils.isEmpty(message)) {
                playerPresenter.eac3Message = message
            }
        }
    }

    /**
     * The logged act is based on isPlaying2 before the toggle. from defaults to audio_play or
     * video_play by mode. State 3 pauses; every other state starts.
     */
    fun togglePlay(from: String?) {
        val str = if (isPlaying2()) "pause" else "play"
        val source = from
            ?: (if (playParams!!.isAudioMode) "audio_play" else "video_play")
        PublishHostLocator.getHostBuilder("play_action").put("act", str).put("type", "video")
            .put("from", source).setMode(5)
        val manager = playerManager
        if (manager != null && manager.player != null) {
            MediaLog.debug(
                "QT_MediaPlayerManager",
                "playToggle"
            )
            if (manager.player.getCurrState() == 3) {
                manager.playerPause()
            } else {
                manager.playerStart()
            }
        }
    }

    /**
     * Only web sources backed by a WebMediaPlayer refresh their subtitles; everything else
     * returns.
     */
    fun refreshWebSubtitle() {
        val manager = playerManager
        if (manager == null || !manager.isWebSource()) return
        val webManager = playerManager!!
        if (webManager.isWebSource()) {
            val player = webManager.player.player
            if (player is WebMediaPlayer) {
                player.refreshSubtitle()
            }
        }
    }

    /**
     * Error hook. It reports decode stats when params exist, then hands what, extra, msg and
     * errorCode to the presenter's onPlayerError. It always returns true.
     */
    override fun selectDecoder(what: Int, extra: Int, msg: String?, errorCode: Int): Boolean {
        c.logDebug(
            "QT_LocalMediaPlayerWrapper",
            "onError what=$what extra=$extra msg=$msg errorCode=$errorCode"
        )
        val params = this.playParams
        val playerManagerImpl = this.playerManager
        if (params != null) {
            val builder = PublishParams.PlayStartParamsBuilder()
            builder.type = CommonUtils.videoTypeName(params.isAudioMode)
            builder.from = params.from
            builder.referer = VideoInfoUtils.getReferrer(params.playerVideoInfo!!.videoInfo)
            CommonUtils.reportDecodeStat(PublishParams.PlayStartParams(builder), playerManagerImpl)
        }
        val callback = presenter
        if (callback != null) {
            (callback as PlayerPresenter).onPlayerError(what, extra, msg, errorCode)
        }
        return true
    }

    /**
     * First point of playback. It sets startTime, notifies listeners and the player view, dims the
     * speed control to 0.4 alpha unless the player type is fast, and sets up the media session. It
     * also updates the panel and records the current path. Returns early until params, manager and
     * video info all exist.
     */
    override fun onReady() {
        val params = playParams
        if (params == null || playerManager == null || params.playerVideoInfo == null) return
        startTime = System.currentTimeMillis()
        val callback = presenter
        if (callback != null) {
            val playerPresenter = callback as PlayerPresenter
            playerPresenter.stateListener?.onPlayerStart()
            playerPresenter.playerView?.onPlayerStart()
            val view = playerPresenter.controllerViews
            if (view != null) {
                val manager = playerPresenter.playerWrapper!!.playerManager
                val switchEnabled = manager?.isFastPlayerType() ?: false
                (view as PlayerControlView).speedText!!.alpha = if (switchEnabled) 1.0f else 0.4f
            }
            (view as PlayerControlView?)?.updatePlayButton()
            if (playerPresenter.context != null) {
                // The media session is created once per presenter. An init failure is printed, and
                // the session is still stored and used below.
                if (playerPresenter.mediaSession == null) {
                    val earphoneCallback = EarphoneControlCallback(playerPresenter)
                    val session = MediaSessionManager(playerPresenter.context!!, "video", earphoneCallback)
                    playerPresenter.mediaSession = session
                    try {
                        session.init()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val info = playerPresenter.videoInfo
                if (info != null) {
                    val session = playerPresenter.mediaSession
                    if (session != null) {
                        session.updateMetadata(
                            info.videoInfo.title, "", "",
                            playerPresenter.videoInfo!!.videoInfo.durationTime
                        )
                        // Playback state 3 is published with the saved history position, not the
                        // live one.
                        playerPresenter.mediaSession!!.updatePlaybackState(
                            3,
                            playerPresenter.videoInfo!!.videoInfo.historyInfo!!.currentPos
                        )
                    }
                }
                playerPresenter.mediaSession?.activate()
            }
            // Panel flags: playing = true, and whether play mode is 1. The last flag is true in
            // play mode 1 or when the screen is locked.
            c.r0(PublishViewController::class.java)
                .setPanelState(
                    true, playerPresenter.playerModel!!.playMode == 1,
                    playerPresenter.playerModel!!.playMode == 1 || playerPresenter.isScreenLocked
                )
        }
        val currentPath = path
        if (currentPath == null || currentPath != playParams!!.playerVideoInfo!!.videoInfo.path) {
            path = playParams!!.playerVideoInfo!!.videoInfo.path
        }
    }

    override fun setVolume(focusChange: Int) {
        c.logDebug(
            "QT_LocalMediaPlayerWrapper",
            "onPhoneStateChanged focusChange=$focusChange"
        )
        if (presenter != null) {
            c.logDebug("QT_PlayerPresenter", "onPhoneStateChanged->focusChange=$focusChange")
        }
    }

    /**
     * Runs when the media is prepared. Audio mode counts the play here. It also drops any pending
     * seek time, applies the saved speed and mute state, and reloads subtitles once if a reload
     * was queued.
     */
    override fun onSurfaceType(arg1: Int) {
        c.logDebug("QT_LocalMediaPlayerWrapper", "onPrepared")
        val params = playParams!!
        if (params.isAudioMode) {
            CommonUtils.reportVideoPlayCount(params, this.playerManager)
        }

        val callback = presenter
        if (callback != null) {
            val playerPresenter = callback as PlayerPresenter
            if (playerPresenter.pendingSeekTime != -1L) {
                playerPresenter.pendingSeekTime = -1L
            }
            val wrapper = playerPresenter.playerWrapper
            val speed = playerPresenter.videoInfo!!.videoInfo.getPlaySpeed()
            wrapper!!.playerManager?.setPlaySpeed(speed)
            playerPresenter.playerWrapper!!.setMute(playerPresenter.isMuted)
            if (playerPresenter.pendingSubtitleReload) {
                playerPresenter.refreshSubtitle()
                playerPresenter.pendingSubtitleReload = false
            }
        }
    }

    /**
     * Inverse of onSourceWarning: turns the hardware codec off and reloads the decoder.
     */
    override fun hardCodecUnSupport(i: Int, msg: String?) {
        val callback = presenter
        if (callback != null) {
            val playerPresenter = callback as PlayerPresenter
            playerPresenter.useHardCodec = false
            playerPresenter.reloadDecoder()
        }
    }

    override fun stop() {
        setVideoAreaSize(-1, -1)
    }

    /**
     * Restores the saved audio track when a track title matches historyInfo.audioTrackId. It then
     * checks whether any track's url (its mime type) is outside audio/eac3, audio/eac3-joc and
     * audio/true-hd. Audio is marked unsupported only when onMessage left an eac3Message and no
     * such track exists. In that case the control disables audio, shows the message once and
     * clears it.
     */
    override fun onDataSelected(force: Boolean, data: MediaGroup?, audioEnable: Boolean) {
        val callback = presenter
        if (callback == null || data == null) return
        val playerPresenter = callback as PlayerPresenter
        playerPresenter.subtitleChangeListener?.onTracksChanged()
        val historyInfo = playerPresenter.videoInfo!!.videoInfo.historyInfo!!
        val tracks = data.subGroups
        if (tracks != null && tracks.size > 0 && !TextUtils.isEmpty(historyInfo.audioTrackId)) {
            var found = false
            for (item in data.subGroups) {
                val id = item.title
                if (id != null && id == historyInfo.audioTrackId) {
                    found = true
                    break
                }
            }
            if (found) {
                playerPresenter.playerWrapper!!.setAudioTrack(historyInfo.audioTrackId)
            }
        }
        val audioTracks = data.subGroups
        var hasSupportedAudio = false
        if (audioTracks != null && audioTracks.size > 0) {
            for (item in data.subGroups) {
                // The track sources keep the mime type in url (mimeType holds the language).
                val mimeType = item.url
                if (!mimeType.equals("audio/eac3") && !mimeType.equals("audio/eac3-joc") && !mimeType.equals("audio/true-hd")) {
                    hasSupportedAudio = true
                }
            }
        }
        if (!TextUtils.isEmpty(playerPresenter.eac3Message) && !hasSupportedAudio) {
            playerPresenter.audioSupported = false
            val view = playerPresenter.controllerViews
            if (view != null) {
                (view as PlayerControlView).setAudioEnabled(false)
            }
            ToastUtils.showLong(
                String.format(
                    playerPresenter.context!!.resources.getString(R.string.a_d),
                    playerPresenter.eac3Message
                )
            )
            playerPresenter.eac3Message = null
            PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "video_play")
                .put("act", "eac3_not_supported").setMode(5)
        } else {
            playerPresenter.audioSupported = true
        }
    }

    /**
     * The three orientation callbacks share one pattern: handleOrientationRequest may absorb the
     * request. Otherwise the Activity orientation is set only when the presenter has a context and
     * the screen is not locked. context must be an Activity by then, or the cast throws.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onBottomOrientation() {
        if (handleOrientationRequest(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)) return
        val status = PlayerPresenter.getPresenter(playerKey)
        if (status.context != null && !status.isScreenLocked) {
            (context as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
    }

    override fun onLoadStart() {
    }

    /**
     * Logs a proxy failure with the exception message and the manager's protocol label set in
     * makePlayer.
     */
    override fun onException(e: Exception) {
        val manager = playerManager
        if (manager != null && manager.params != null) {
            com.android.tools.r8.a.S0(
                PublishHostLocator.event("proxy_fail").put("reason", e.message),
                "item_name", this.playerManager!!.params.protocol, "type", "video"
            )
        }
    }

    override fun isDecoding(): Boolean {
        return FFmpegChecker.isAvailable()
    }

    /**
     * Hooks the equalizer to the new session when the panel's isSubtitleEnabled is true; preset
     * reverb is hidden for player type 1001. Volume effects are released and rebound only when the
     * session id changes.
     */
    override fun onAudioSessionId(audioSessionId: Int) {
        if (c.r0(PublishPanel::class.java).isSubtitleEnabled()) {
            equalizerPresenter.onReverbIdChanged = VolumeStepListener(this)
            EqualizerPresenter.getInstance().hidePresetReverb = playerManager!!.getPlayerType() == 1001
            EqualizerPresenter.getInstance().setAudioSessionId(audioSessionId)
        }
        val sessionId: Int? = audioSessionId
        if (VolumeUtils.audioSessionId != sessionId) {
            VolumeUtils.releaseAudioEffects()
            VolumeUtils.audioSessionId = sessionId
        }
    }

    /**
     * Only ExoMediaPlayer inside NativeMediaPlayer reports bitrate to the control view; other
     * cores, or a missing control view, drop it.
     */
    override fun onBitrate(bitrate: Long) {
        var isExoPlayer = false
        val playerCore = playerManager!!.player
        if (playerCore != null) {
            val player2 = playerCore.player
            isExoPlayer =
                if (player2 is NativeMediaPlayer) player2.mPlayer is ExoMediaPlayer else false
        }
        if (!isExoPlayer || iControllerView == null) {
            return
        }
        c.logInfo(
            "QT_LocalMediaPlayerWrapper",
            "bitrate=$bitrate kb/s"
        )
        iControllerView?.onBitrate(bitrate)
    }

    override fun onBufferingUpdate(percent: Int) {
        c.logInfo(
            "QT_LocalMediaPlayerWrapper",
            "onBufferingUpdate percent=$percent"
        )
    }

    override fun onCurrentCore(position: Int) {
        val callback = presenter
        if (callback != null) {
            (callback as PlayerPresenter).settingInfoListener?.onCurrentCore(position)
        }
    }

    override fun onMediaInfoBufferingEnd() {
        c.logInfo(
            "QT_LocalMediaPlayerWrapper",
            "onMediaInfoBufferingEnd"
        )
        val callback = presenter
        if (callback != null) {
            (callback as PlayerPresenter).playerView?.onMediaInfoBufferingEnd()
        }
    }

    override fun onMediaInfoBufferingStart() {
        val callback = presenter
        if (callback != null) {
            (callback as PlayerPresenter).playerView?.onMediaInfoBufferingStart()
        }
    }

    /**
     * Adds the time since startTime to realPlayTime. Example: startTime 10,000, pause at 25,000,
     * realPlayTime 0 gives 15,000. Then it notifies listeners, stops watching the sleep timer,
     * publishes playback state 2 and updates the panel with playing = false.
     */
    override fun onPlayerPause() {
        realPlayTime = System.currentTimeMillis() - startTime + realPlayTime
        val callback = presenter ?: return
        val playerPresenter = callback as PlayerPresenter
        playerPresenter.stateListener?.onPlayerPause()
        playerPresenter.playerView?.onPlayerPause()
        SleepHelper.liveData.removeObserver(playerPresenter.sleepListener)
        playerPresenter.mediaSession?.updatePlaybackState(
            2,
            playerPresenter.videoInfo!!.videoInfo.historyInfo!!.currentPos
        )
        val viewController = c.r0(PublishViewController::class.java)
        val mode = playerPresenter.playerModel!!.playMode
        viewController.setPanelState(false, mode == 1, playerPresenter.playerModel!!.playMode == 1 || playerPresenter.isScreenLocked)
        // A queued pause panel is shown once. hasCover is 1 only when the presenter's playFrom
        // passes PrefixChecks.isPrefixTwo. The top container's tag is cleared before the panel is
        // inflated into it.
        if (playerPresenter.showPauseAdPending) {
            val view = playerPresenter.controllerViews
            if (view != null) {
                playerPresenter.showPauseAdPending = false
                val controlView = view as PlayerControlView
                val coverPath = controlView.presenter.playFrom
                val hasCover = if (TextUtils.isEmpty(coverPath) || !PrefixChecks.isPrefixTwo(coverPath)) 0 else 1
                val pauseController = c.r0(PublishViewController::class.java)
                controlView.topContainer!!.tag = null
                pauseController.inflatePanel(
                    hasCover, controlView.topContainer!!,
                    ToggleOverlayAction(controlView), HideOverlayAction(controlView)
                )
            }
        }
    }

    /**
     * Runs once the first frame is drawn and restores the saved session onto it: pause if the
     * controller asked for it, position and duration, zoom and pan, scale mode, subtitles, audio
     * track and timestamp offset. It finishes with auto-play, the preview and size setup, and a
     * one-time pause when needPlay was false.
     */
    override fun onRenderedFirstFrame() {
        val previewEnabled = false
        c.logDebug("QT_LocalMediaPlayerWrapper", "onRenderedFirstFrame")
        CommonUtils.reportVideoPlayCount(this.playParams, this.playerManager)
        val controller = iController
        if (controller != null && controller.isPreparedPause() && getPlayerState() == 3) {
            pausePlayer()
        }
        val callback = presenter
        if (callback != null) {
            val width = playerManager?.getVideoWidth() ?: 0
            val height = playerManager?.getVideoHeight() ?: 0
            val corePlayer = playerManager!!.player?.player
            // Rotation is read only from native players with an inner player; every other case
            // passes 0 to the guide.
            val sarNum = if (corePlayer is NativeMediaPlayer && corePlayer.mPlayer != null) corePlayer.mPlayer.getVideoRotation() else 0
            val playerPresenter = callback as PlayerPresenter
            c.logDebug("QT_PlayerPresenter", "onRenderedFirstFrame")
            playerPresenter.playerWrapper?.setVideoSurfaceRender(playerPresenter.isFlipped)
            if (playerPresenter.playerWrapper != null) {
                val info = playerPresenter.videoInfo
                if (info != null) {
                    info.videoInfo.historyInfo!!.currentPos = playerPresenter.playerWrapper!!.getCurrentPosition().toLong()
                    playerPresenter.videoInfo!!.videoInfo.durationTime = playerPresenter.playerWrapper!!.getDuration()
                }
            }
            playerPresenter.errorCount = 0
            val screen = playerPresenter.playerView
            if (screen != null && playerPresenter.playerWrapper != null) {
                screen.getPlayerViewContainer().setBackgroundColor(Color.parseColor("#121212"))
                playerPresenter.playerWrapper!!.setVideoAreaSize(-1, -1)
            }
            EventBus.getDefault().post("render_video_first_frame")
            val info = playerPresenter.videoInfo
            if (info != null) {
                if (playerPresenter.controllerViews != null) {
                    val videoMode = info.videoInfo.historyInfo!!.videoMode
                    // Zoom and pan are restored only from the second play on. Zoom defaults to
                    // 1.0. The translate string splits on commas, e.g. "12.5,-4" gives x 12.5, y
                    // -4; the default is "0,0".
                    if (playerPresenter.playCount > 1) {
                        val zoom = playerPresenter.videoInfo!!.videoInfo.getExtMapInfo()["key_ext_zoom"] as String?
                        playerPresenter.zoomScale = zoom?.toFloatOrNull() ?: 1.0f
                        val translate =
                            playerPresenter.videoInfo!!.videoInfo.getExtMapInfo()["key_ext_translate"] as String?
                        val list = (translate ?: "0,0").split(",")
                        val translateX = list[0].toFloat()
                        val translateY = list[1].toFloat()
                        playerPresenter.translateX = translateX
                        playerPresenter.translateY = translateY
                    }
                    val mode = videoMode?.toInt() ?: 1
                    val controlView = playerPresenter.controllerViews as PlayerControlView
                    controlView.scaleMode = mode
                    val touchView = controlView.gestureView
                    // The touch view takes the presenter's saved zoom; applyZoom puts the scale, then
                    // the translation, on the surface, so the offsets are in screen pixels.
                    touchView.setSessionTag(controlView.presenter.presenterKey)
                    controlView.applyZoom()
                    val renderedView = playerPresenter.controllerViews as PlayerControlView
                    renderedView.firstFrameRendered = true
                    val renderedTouchView = renderedView.gestureView
                    // Height over width, e.g. 1080/1920 = 0.5625.
                    renderedTouchView.aspectRatio = height.toFloat() / width
                    renderedTouchView.fitVideoSize()
                    val dialog = renderedView.bufferingDialog
                    // While buffering is showing, subtitles are refreshed; otherwise the guide is
                    // opened with the video size and rotation.
                    if (dialog != null && dialog.isShowing) {
                        renderedView.presenter.refreshSubtitle()
                    } else {
                        GuideManager.openGuide(
                            renderedView.presenter.presenterKey, renderedView.rootView as ViewGroup,
                            width, height, sarNum
                        )
                    }
                }
                playerPresenter.pendingSubtitleReload = false
                val subtitlePath = SubtitleManager.getSubtitlePath(playerPresenter.presenterKey)
                val historyInfo = playerPresenter.videoInfo!!.videoInfo.historyInfo!!
                val selectSubtitleIdOrPath = historyInfo.selectSubtitleIdOrPath
                // With nothing saved, the presenter's subtitle file is preferred, then the name of
                // the selected track group.
                if (TextUtils.isEmpty(selectSubtitleIdOrPath)) {
                    if (!TextUtils.isEmpty(subtitlePath)) {
                        historyInfo.selectSubtitleIdOrPath = subtitlePath
                    } else if (playerPresenter.playerWrapper!!.getSelectedTrackInfo() != null) {
                        historyInfo.selectSubtitleIdOrPath =
                            playerPresenter.playerWrapper!!.getSelectedTrackInfo()!!.name
                    }
                }
                if (subtitlePath != null && subtitlePath == selectSubtitleIdOrPath) {
                    val presenterContext = playerPresenter.context
                    if (presenterContext is LifecycleOwner) {
                        presenterContext.lifecycleScope.launch { reportTranslateRestartIfNeed(presenterContext) }
                    }
                }
                // A numeric id such as "3" means an embedded track, selected by setSubtitleTrack.
                // An SSA track needs FFmpeg, or the presenter refreshes and shows the reset
                // dialog. A non-numeric value such as a file path makes valueOf throw, so the
                // catch loads it as an external subtitle with the saved offset (0 when none is
                // saved).
                try {
                    val subtitleId = historyInfo.selectSubtitleIdOrPath
                    Integer.valueOf(subtitleId)
                    val trackInfo = playerPresenter.playerWrapper!!.getSelectedTrackInfo()
                    if (trackInfo != null) {
                        val subtitles = trackInfo.items
                        if (subtitles != null) {
                            for (item in subtitles) {
                                if (item.title.equals(subtitleId) && item.url.equals("text/x-ssa")
                                    && !FFmpegChecker.isAvailable()
                                ) {
                                    playerPresenter.refreshSubtitle()
                                    playerPresenter.showResetDialog()
                                    break
                                }
                            }
                        }
                    }
                    playerPresenter.playerWrapper!!.setSubtitleTrack(historyInfo.selectSubtitleIdOrPath)
                } catch (e: Exception) {
                    playerPresenter.setSubtitle(
                        historyInfo.selectSubtitleIdOrPath,
                        historyInfo.subbtitleOffset?.toLong() ?: 0L
                    )
                }
                // Saves the selected group's description as the audio track when none is stored;
                // otherwise reselects the stored one.
                val audioTrackId = historyInfo.audioTrackId
                if (TextUtils.isEmpty(audioTrackId)) {
                    if (playerPresenter.playerWrapper!!.getSelectedTrackInfo() != null) {
                        historyInfo.audioTrackId =
                            playerPresenter.playerWrapper!!.getSelectedTrackInfo()!!.description
                    }
                } else {
                    playerPresenter.playerWrapper!!.setAudioTrack(audioTrackId)
                }
                val timestampOffset = playerPresenter.videoInfo!!.lastPosition
                if (timestampOffset != 0L) {
                    playerPresenter.playerWrapper!!.applyTimestampOffset(timestampOffset)
                }
            }
        }
        // autoPlayType 0 turns auto-play on for later loads through this manager.
        if (playParams!!.autoPlayType == 0) {
            playerManager!!.params.autoPlay = true
        }
        val info = playParams!!.playerVideoInfo
        // True when there is no info, when the path starts with "http", or when it names an
        // existing file. The preview is enabled only then and only with a valid surface.
        val isPlayablePath = !(info != null && !info.getFilePath().startsWith("http")
                && !File(playParams!!.playerVideoInfo!!.getFilePath()).isFile)
        setSubtitleWrapper(this, if (playerManager!!.isSurfaceValid() && isPlayablePath) true else previewEnabled)
        updateVideoSize(playerManager!!.getVideoWidth(), playerManager!!.getVideoHeight())
        if (!needPlay) {
            pausePlayer()
            needPlay = true
        }
    }

    override fun onSeekTo(position: Int, prevPosition: Int) {
        c.logDebug(
            "QT_LocalMediaPlayerWrapper",
            "onSeekTo position=$position prevPosition=$prevPosition"
        )
        iControllerView?.onSeekTo(position, prevPosition)
    }

    /**
     * Falls back to the controller given by attachPlayerView when no own control view exists.
     */
    override fun onSubtitleCues(list: List<*>?) {
        @Suppress("UNCHECKED_CAST")
        (iControllerView ?: fallbackControllerView)?.onSubtitleCues(list as List<StyledCue>?)
    }

    override fun play() {
        setVideoAreaSize(-1, -1)
    }

    // MediaPlayerManager's audio-mode first frame: the video host has nothing to do then.
    override fun onFinish() {
    }

    /**
     * Handles the end of playback unless A-B repeat is active. Play time is realPlayTime in state
     * 4, realPlayTime plus the time since startTime in state 3, and 0 otherwise. realPlayTime is
     * then reset and the presenter's onCompletion runs.
     */
    override fun onSurfaceReady() {
        val controllerView = iControllerView
        if (controllerView != null && controllerView.isShowAbRepeat()) return
        val playTime = if (getPlayerState() == 4) {
            realPlayTime
        } else if (getPlayerState() == 3) {
            System.currentTimeMillis() - startTime + realPlayTime
        } else {
            0L
        }
        hashMapOf("type" to "video").put("play_time", "" + playTime)
        realPlayTime = 0
        c.logDebug(
            "QT_LocalMediaPlayerWrapper",
            "onCompletion"
        )
        presenter?.onCompletion()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onLeftOrientation() {
        if (handleOrientationRequest(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) return
        val presenter = PlayerPresenter.getPresenter(playerKey)
        if (presenter.context != null && !presenter.isScreenLocked) {
            (context as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    override fun toString(): String {
        return "LocalMediaPlayerWrapper{mContext=$context, mPlayParams=$playParams, mPlayerManager=$playerManager, mPlayerViewControllerManager=$playerViewControllerManager, mIController=$iController, mIControllerView=$iControllerView, mRealPlayTime=$realPlayTime, mStartTime=$startTime, mPath='$path', screenShotPath='$screenShotPath', latestCapturePath='$latestCapturePath', mNeedPlay=$needPlay, mEqualizerPresenter=$equalizerPresenter}"
    }

    override fun isBackgroundPlay(): Boolean {
        return true
    }

    override fun onSubtitleReset() {
    }

    /**
     * An empty cue list removes the cues currently shown.
     */
    fun clearSubtitle() = onSubtitleCues(ArrayList<StyledCue>())

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onTopOrientation() {
        if (handleOrientationRequest(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) return
        val status = PlayerPresenter.getPresenter(playerKey)
        if (status.context != null && !status.isScreenLocked) {
            (context as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * Returns false while no presenter is set.
     */
    override fun isPlaying(): Boolean {
        val callback = presenter
        if (callback != null) {
            // The presenter's state (3: playing); its isPlaying() asks this wrapper back.
            return (callback as PlayerPresenter).wrapperState == 3
        }
        return false
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onRightOrientation() {
        if (handleOrientationRequest(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) return
        val presenter = PlayerPresenter.getPresenter(playerKey)
        if (presenter.context != null && !presenter.isScreenLocked) {
            (context as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    /**
     * Shows "Subtitle caching" when the saved subtitle id matches a title in the presenter's track
     * items and the presenter's context is an Activity.
     */
    override fun onAttach() {
        val callback = presenter ?: return
        val playerPresenter = callback as PlayerPresenter
        if (playerPresenter.getTrackInfo() != null) {
            val ids = ArrayList<String?>()
            for (item in playerPresenter.getTrackInfo()!!.items) {
                ids.add(item.title)
            }
            val info = playerPresenter.videoInfo
            val subId = if (info != null && info.videoInfo.historyInfo != null)
                playerPresenter.videoInfo!!.videoInfo.historyInfo!!.selectSubtitleIdOrPath else ""
            if (playerPresenter.context is Activity && ids.contains(subId)) {
                ToastUtils.showShort("Subtitle caching")
            }
        }
    }

    /**
     * -1 without a manager.
     */
    fun getPlayerType(): Int {
        return playerManager?.getPlayerType() ?: -1
    }

    // Asked by the control view.
    var orientationLocked = false
    /**
     * Stores the list and its visibility on playParams; both are dropped while no params exist.
     */
    fun updatePlaylist(list: List<PlayerUIEntity>?, showList: Boolean) {
        playParams?.switchList = list
        playParams?.isShowVideoList = showList
    }
}
