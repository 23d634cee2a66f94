/*
 * Runs one video playback session for each presenter key. onCreate chooses float entry, return
 * from the float window or a normal start. preparePlayerInfo runs the encryption checks, and
 * loadVideoHistory loads the stored history record off the main thread; its callback calls
 * startPlayer, which builds the play parameters, creates or reuses LocalMediaPlayerWrapper and
 * starts the media in the player view. Changing video goes through playerModel (skipBy, playAt)
 * and reset, which tears the player down with performDestroy and runs the same prepare path again.
 * History edits are written into videoInfo and saved with PlayerVideoHelper.updatePlayerVideo;
 * float, background and audio states are flags checked before most actions.
 */
package com.galrifen.pl.ui.mvp

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.audiofx.LoudnessEnhancer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.MediaPlayerCore
import com.galrifen.bpl.data.MediaGroup
import com.galrifen.bpl.frame.VideoFrameRetriever
import com.galrifen.bpl.utils.MediaLog
import com.galrifen.bpl.utils.LanguageUtils
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.library.encrypt.EncryptIndex
import com.galrifen.md.database.entity.FileInfo
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.utils.StoragePaths
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.dialog.DialogManager
import com.galrifen.pl.base.equalizer.mvp.EqualizerPresenter
import com.galrifen.pl.base.mediasession.MediaSessionManager
import com.galrifen.pl.base.publish.PlayerStatePublisher
import com.galrifen.pl.base.sleep.SleepHelper
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.PrefixChecks
import com.galrifen.pl.base.utils.TimeMonitorManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.publish.PlayingInfo
import com.galrifen.pl.ui.ContainerSwitcher
import com.galrifen.pl.ui.FloatPlayer
import com.galrifen.pl.ui.LocalMediaPlayerWrapper
import com.galrifen.pl.ui.PlayerCallback
import com.galrifen.pl.ui.PlayerResumeTask
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.Resettable
import com.galrifen.pl.ui.controller.utils.JobUtils
import com.galrifen.pl.ui.controller.views.ControllerResetTask
import com.galrifen.pl.ui.controller.views.BlurThumbnailTarget
import com.galrifen.pl.ui.controller.views.HideLayoutRunnable
import com.galrifen.pl.ui.controller.views.NextPreviewCloseClickListener
import com.galrifen.pl.ui.controller.views.PlayerControlView
import com.galrifen.pl.ui.controller.views.PlayerTouchView
import com.galrifen.pl.ui.controller.views.StartOverClickListener
import com.galrifen.pl.ui.controller.views.ResumeClickListener
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.pl.ui.floatwindow.utils.FloatWindowUtils
import com.galrifen.pl.ui.guide.GuideManager
import com.galrifen.pl.ui.history.DeletePlayerVideoTask
import com.galrifen.pl.ui.history.PlayerVideoHelper
import com.galrifen.pl.ui.history.SelectOrAddVideoInfoTask
import com.galrifen.pl.ui.interfaces.PlayerEventListener
import com.galrifen.pl.ui.model.SiteInfo
import com.galrifen.pl.ui.publish.PublishViewController
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.publish.PlayerViewPublisher
import com.galrifen.pl.ui.publish.VideoParsePublisher
import com.galrifen.pl.ui.ui.VideoPlayerService
import com.galrifen.pl.ui.ui.dialog.PlayerUIUpgradeDialog
import com.galrifen.pl.ui.utils.HeadSetPlugReceiver
import com.galrifen.pl.ui.utils.PlayerExitState
import com.galrifen.pl.ui.utils.PlayerUICommonDialog
import com.galrifen.pl.ui.utils.VolumeUtils
import com.galrifen.pl.ui.utils.getPathFromUri
import com.galrifen.pl.ui.utils.getPlaySpeed
import com.galrifen.pl.ui.utils.getReferrer
import com.galrifen.pl.ui.utils.getSiteInfo
import com.galrifen.pl.ui.utils.isNetworkVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.pl.view.PlayerContainer
import com.galrifen.recg.ConfigChecks
import com.galrifen.recg.RemoteConfig
import io.github.prototypez.appjoint.AppJoint
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.OptionalDataException
import java.io.StreamCorruptedException
import kotlin.math.abs

/**
 * @class PlayerPresenter
 *
 * Presenter of video player manager. It manages the call of player's
 * public methods and control player's lifecycle. Most of all, It save and
 * recover the context of player automatically.
 *
 */
open class PlayerPresenter(val presenterKey: String) :
    Resettable,
    View.OnClickListener,
    PlayerCallback,
    PlaybackController {
    /**
     * When true, checkSiteAuth returns false at once, so finishPlayback never stops on the site
     * check.
     */
    var isBackgroundPlayEnabled = false
    /**
     * While set, start() and enterFloat() return without acting, and saveProgressHistory launches
     * a DeletePlayerVideoTask for the current video instead of writing its position.
     * performDestroy clears it after that save has run.
     */
    var isDestroying = false
    var pendingTask: Runnable? = null
    var extraTag: String? = null
    /**
     * One slot shared by the reset confirm dialog and the Wi-Fi hint dialog. While it is showing,
     * onPlayerError only hooks the exit onto its cancel and showNetworkDialog opens nothing, so
     * the two dialogs never stack.
     */
    var resetDialog: Dialog? = null
    var isDialogPending = false
    var settingInfoListener: PlayerSettingsListener? = null
    var playingPositionListener: PlaylistListener? = null
    var controllerViews: PlayerViewRef? = null
    var stateListener: PlayerEventListener? = null
    var context: Context? = null
    var playerModel: PlayerModel? = null
    var videoInfo: PlayerUIEntity? = null
    var playerWrapper: LocalMediaPlayerWrapper? = null
    /**
     * Set by onCompletion when the video ends without a replay, and cleared by preparePlayerInfo.
     * While it is set, playByOffset and playIndex skip saveCurrentPosition before moving on.
     */
    var isPlaybackCompleted = false
    var isFullScreenReady = false
    var subtitleChangeListener: TrackChangeListener? = null
    var historyJob: Job? = null
    /**
     * Captured from isPlaying() by enterFloat. In its float path, onCreate calls start() or
     * pause() from this flag, so the float window continues in the state the full screen player
     * was in.
     */
    var wasPlayingBeforeFloat = false
    /**
     * 1 after applyOrientationAdapter has asked the activity for a new orientation, 0 otherwise.
     * Every call of that method and every performDestroy reset it to 0 first.
     */
    var orientationState = 0
    /**
     * The list that backToVideoMode puts back into playerModel. While it is null, that method
     * finishes the activity instead. It is set back to null once restored.
     */
    var backupVideoList: MutableList<PlayerUIEntity>? = null
    /**
     * SystemClock.elapsedRealtime() taken in preparePlayerInfo and handed to the player as
     * uiParams.prepareTime, so load time is counted from before the history lookup.
     */
    var prepareStartTime = 0L
    var savedPlayList: MutableList<PlayerUIEntity>? = null
    var playerView: PlayerScreen? = null
    /**
     * Set by backToVideoMode before the player is rebuilt, so the next startPlayer shows no resume
     * banner. startPlayer clears it right after reading it.
     */
    var isResumingFromAudio = false
    var isBackPressed = false
    var isMuted = false
    var isGuideShown = false
    var isSpeedChanged = false
    @set:JvmName("setScreenLockedField")
    var isScreenLocked = false
    var isNotificationShown = false
    var isPlayerReleased = false
    var isPreviewShown = false
    var encryptIndex: EncryptIndex? = null
    var mediaSession: MediaSessionManager? = null
    var isAbRepeatMode = false
    /**
     * Bounds in milliseconds for seekInAbRepeat while isAbRepeatMode is on, both ends included.
     * exitAbRepeat sets both back to 0.
     */
    var abRepeatStart = 0L
    var abRepeatEnd = 0L
    val isBackgroundPlaySetting: Boolean = b.getBoolean("play_background", false)
    /**
     * Copied from uiParams.from in startPlayer. Logging uses it as the entry source, and
     * PrefixChecks.isPrefixTwo(playFrom) picks the branch in checkSiteAuth, onClick and the
     * destroy events.
     */
    var playFrom = ""
    var isAudioMode = false
    var isVideoSwitchShown = false
    /**
     * isInBackgroundPlay asks for playback to go on after the screen goes away.
     * releaseFullScreenResources then sets isBackgroundPlayActive once the views are detached and
     * the player keeps running. While it is active, preparePlayerInfo accepts a null view and
     * skips the encryption checks.
     */
    var isInBackgroundPlay = false
    var isBackgroundPlayActive = false
    var isSeeking = false
    /**
     * The float path of onCreate copies zoomScale into lastZoomScale and sets zoomScale to 1 for
     * the float window; exitFloatMode copies the value back. performDestroy resets both to 1.
     */
    var zoomScale = 1f
    var lastZoomScale = 1f
    var isRateGuideShown = false
    var isRetryPending = false
    var isPausedByClick = false
    var isControllerHidden = false
    var isFirstPlay = true
    /**
     * playByOffset and playIndex reset it to 0, and backToVideoMode turns 1 into 2. This class
     * writes no other value.
     */
    var switchState = 0
    var translateX = 0f
    var translateY = 0f
    var isHintShown = false
    var pendingSeekTime = -1L
    var pendingSubtitleReload = false
    var useHardCodec = false
    var eac3Message: String? = null
    var audioSupported = true
    var showPauseAdPending = false
    var isFlipped = false
    var errorCount = 0
    var playCount = 0
    var isAdShowing = false

    // Pauses the player when the sleep timer runs out
    val sleepListener: Observer<Long> = Observer { remaining ->
        if (remaining == 0L) {
            pause()
        }
    }
    /**
     * True until the first startPlayer ends. Only that first run takes isMuted from
     * uiParams.isMute; later videos keep the current mute choice.
     */
    var isFirstCreate = true
    /**
     * Key of the TimeMonitorManager monitor: "normal" from onCreate and "switch" from reset.
     * startPlayer records step "t0" on the monitor stored under this key.
     */
    var playSessionId = ""
    /**
     * Wall-clock start of loading for network videos, -1 for all others. checkLoadingTimeout runs
     * its timeout check only when the value is not -1.
     */
    var loadStartTime = -1L
    /**
     * Parse job that startPlayer starts for online videos. performDestroy cancels it and clears
     * the reference.
     */
    var playJob: Job? = null
    /**
     * Set by backToVideoMode when it is called from the background. The player is destroyed there
     * but not prepared again.
     */
    var isWaitingForStart = false
    var isNeedShowHint = false
    var isOrientationChanged = false
    /**
     * Read in startPlayer for activity contexts. 1 or 2 marks the wrapper's orientation as fixed;
     * 0 reapplies wrapper.pendingOrientation (unless it is -1) and unfixes it.
     */
    var orientationMode = 0

    /**
     * Keeps the dialog in resetDialog so the error and network paths can see it. The callback
     * reruns the current video through reset() only when the user confirms.
     */
    fun showResetDialog() {
        resetDialog = AppJoint.service(PublishPanel::class.java).createConfirmDialog(context) { isReset ->
            if (isReset) {
                reset()
            }
        }
    }

    /**
     * True when an external subtitle is the active one. setSubtitle writes the same path into
     * subbtitlePath and selectSubtitleIdOrPath, while picking an embedded track id through
     * selectSubtitle makes the two differ. historyInfo must be set.
     */
    fun isSubtitleSelected(): Boolean {
        videoInfo?.let { videoInfo ->
            val historyInfo = videoInfo.videoInfo.historyInfo!!
            val subbtitlePath = historyInfo.subbtitlePath
            if (!TextUtils.isEmpty(subbtitlePath) &&
                subbtitlePath == historyInfo.selectSubtitleIdOrPath
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Traced on getMode(): 2 gives the system auto-rotate setting (true when
     * ACCELEROMETER_ROTATION is 1, false when the setting is absent), 1 gives false, and any other
     * value or a missing panel gives true. No context also counts as locked. A true result makes
     * applyOrientationAdapter leave the orientation alone.
     */
    fun isOrientationLocked(): Boolean {
        if (context == null) {
            return true
        }
        var fetched = true
        val publishFacade = AppJoint.service(PublishPanel::class.java)
        if (publishFacade != null) {
            val videoPreferredOrientation: Int = publishFacade.getMode()
            if (videoPreferredOrientation == 2) {
                return try {
                    Settings.System.getInt(
                        context!!.contentResolver,
                        Settings.System.ACCELEROMETER_ROTATION
                    ) == 1
                } catch (ignored: Settings.SettingNotFoundException) {
                    false
                }
            }
            if (videoPreferredOrientation == 1) {
                fetched = false
            }
        }
        return fetched
    }

    val isSourceRemote: Boolean
        get() = videoInfo?.isOnlineVideo() ?: false
    /**
     * Reports 1 when there is no wrapper, otherwise the wrapper's own state value.
     */
    val wrapperState: Int
        get() = if (playerWrapper == null) 1 else playerWrapper!!.getPlayerState()
    val isYoutubeVideo: Boolean
        get() = videoInfo?.isYoutube() ?: false

    override fun isPlaying(): Boolean {
        return playerWrapper?.isPlaying() ?: false
    }

    /**
     * performDestroy("recreate") releases the player but keeps playerWrapper and the presenter's
     * registration. The following preparePlayerInfo therefore reuses the wrapper for the current
     * video, on the new context and view. Nothing happens when playerModel is missing.
     */
    fun recreateInBackground(context: Context?, view: PlayerScreen?) {
        c.logDebug("QT_PlayerPresenter", "onBackgroundPlayRecreate")
        if (playerModel == null) {
            c.logError("QT_PlayerPresenter", "PlayerModel is null", NullPointerException())
            return
        }
        performDestroy("recreate")
        VideoPlayerService.stop(CommonEnv.getContext())
        stateListener = null
        this.context = context
        playerView = view
        isInBackgroundPlay = false
        isBackgroundPlayActive = false
        preparePlayerInfo(context, view, playerModel!!.getCurrentVideo())
    }

    /**
     * Both background flags are cleared before the call, so releaseFullScreenResources skips its
     * background branch. Outside float mode it then fully destroys the player without posting the
     * exit event.
     */
    fun releaseBackgroundResources() {
        if (isInBackgroundPlay) {
            c.logDebug("QT_PlayerPresenter", "onBackgroundPlayResourceRelease")
            isInBackgroundPlay = false
            isBackgroundPlayActive = false
            isAudioMode = false
            releaseFullScreenResources(true, false)
        }
    }

    /**
     * Call this method at the beginning of video player.
     *
     * @param context    context of video player
     * @param uiParams   The parameter of adapt for video module,such as: theme, video list, etc.
     * @param playerView playerView you need to set to player
     * @param fromNotify Whether or not create PlayerPresenter from notification
     */
    open fun onCreate(context: Context?, uiParams: PlayerUiParams, playerView: PlayerScreen?, fromNotify: Boolean) {
        c.logDebug("QT_PlayerPresenter", "onCreate")
        if (context == null) {
            throw RuntimeException("The context must not be null!")
        }
        // Only one presenter plays at a time. A previous presenter still playing in the background
        // gives up its player before this one becomes currentPresenter.
        val current = currentPresenter
        if (current != null && current.isInBackgroundPlay) {
            current.releaseBackgroundResources()
        }
        this.context = context
        this.playerView = playerView
        currentPresenter = this
        if (playerModel == null) {
            playerModel = PlayerModel(this, false)
        }
        uiParams.tag = presenterKey
        // The "_restore" suffix marks entries from the notification. The check stops it from being
        // added twice, and reset() strips it again for the next video.
        if (fromNotify && !uiParams.from!!.contains("_restore")) {
            uiParams.from = uiParams.from + "_restore"
        }
        PublishHostLocator.getHostBuilder("play_action").put("act", "enter").put(
            "from",
            uiParams.from
        ).put("type", "video").setMode(5)
        playerModel!!.setPlayParams(uiParams)
        // An application context is refused for enter flags 0 and 3. Other flags may start from a
        // non-activity context.
        if (context !is Activity) {
            val startMode = playerModel!!.playEnterFlag
            if (startMode == 0 || startMode == 3) {
                throw RuntimeException("The context must be activity's content!")
            }
        }
        val mode = playerModel!!.playEnterFlag
        // Flag 2 moves a running player into the float window. The wrapper is attached to the
        // float controller view, and the full screen controller is hidden and dropped. No new
        // video is prepared.
        if (mode == 2) {
            c.logDebug("QT_PlayerPresenter", "enterFloatMode")
            playerModel!!.playMode = 1
            val floatView = this.playerView
            if (floatView != null && floatView is FloatPlayer && playerWrapper != null) {
                val entity = videoInfo
                if (entity != null && entity.isYoutube()) {
                    playerWrapper!!.refreshWebSubtitle()
                }
                if (wasPlayingBeforeFloat) {
                    start()
                } else {
                    pause()
                }
                playerWrapper!!.attachPlayerView(
                    this.context!!,
                    this.playerView!!.playerViewContainer,
                    false,
                    (this.playerView as FloatPlayer).mFloatControllerView
                )
                this.playerView!!.hideControls()
            }
            playerModel!!.playModeSwitching = false
            lastZoomScale = zoomScale
            zoomScale = 1f
            if (controllerViews != null) {
                val viewRef = controllerViews as PlayerControlView
                viewRef.hideOverlay()
                if (viewRef.showing) {
                    viewRef.hide()
                }
            }
            controllerViews = null
            return
        }
        // Flag 3 returns from the float window to full screen and needs videoInfo to be set
        // already; without it the screen is closed.
        if (mode == 3) {
            if (videoInfo == null) {
                requestBack(false)
                c.logError("QT_PlayerPresenter", "mVideoInfo is null", IllegalStateException())
                return
            }
            exitFloatMode()
            return
        }
        playSessionId = "normal"
        TimeMonitorManager.getInstance().createMonitor(playSessionId, 2).start()
        // An empty list means the process was restarted. The play list is read back from the
        // "videolist" file in the cache directory; any read failure or null content sends the view
        // a back event and stops here.
        if (playerModel!!.videoInfos.size == 0) {
            c.logDebug("QT_PlayerPresenter", "process restore state,restore play list")
            val appContext = CommonEnv.getContext()
            val cacheDir = appContext.cacheDir
            val file = File(cacheDir, "videolist")
            // Play list saved to the cache directory before the process was killed
            var videoInfoList: MutableList<PlayerUIEntity>?
            try {
                val stream = FileInputStream(file)
                val objectStream = ObjectInputStream(stream)
                val data = objectStream.readObject()
                if (data != null) {
                    @Suppress("UNCHECKED_CAST")
                    videoInfoList = data as MutableList<PlayerUIEntity>
                    stream.close()
                    objectStream.close()
                } else {
                    stream.close()
                    objectStream.close()
                    videoInfoList = null
                }
            } catch (e: StreamCorruptedException) {
                e.printStackTrace()
                videoInfoList = null
            } catch (e: OptionalDataException) {
                e.printStackTrace()
                videoInfoList = null
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                videoInfoList = null
            } catch (e: IOException) {
                e.printStackTrace()
                videoInfoList = null
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                videoInfoList = null
            }
            if (videoInfoList == null) {
                if (playerView != null) {
                    playerView.onBackEvent(false)
                }
                return
            }
            playerModel!!.setVideoList(videoInfoList)
        }
        // The normal path starts here: preparePlayerInfo runs the checks and the history lookup,
        // and the lookup's callback calls startPlayer.
        preparePlayerInfo(context, playerView, playerModel!!.getCurrentVideo())
        val playerUiParams = playerModel!!.uiParams
        // The panel tip gets the entry source, the video's referrer and the prefix check. Without
        // params or a video, an empty source and no referrer are used.
        val adPublisher = c.r0(PublishViewController::class.java)
        val entity = videoInfo
        if (playerUiParams != null && entity != null) {
            adPublisher.showTip(
                playerUiParams.from,
                entity.videoInfo.getReferrer(),
                PrefixChecks.isPrefixTwo(playerUiParams.from)
            )
        } else {
            adPublisher.showTip("", null, PrefixChecks.isPrefixTwo(null))
        }
        adPublisher.setProgressListener(ProgressUpdateHandler(this))
    }

    /**
     * Errors pass through three stages. A visible resetDialog defers the exit to its cancel. An
     * extra code from 400 to 499 (for example 404) on an activity lets the panel show a tip for
     * the file and stop. Otherwise checkDownload decides between the retry flag and
     * handleErrorExit. stateListener hears of the error unless an earlier stage returned.
     */
    fun onPlayerError(what: Int, extra: Int, msg: String?, code: Int) {
        val dialog = resetDialog
        if (dialog != null && dialog.isShowing) {
            resetDialog!!.setOnCancelListener { handleErrorExit() }
            return
        }
        if (extra >= 400 && extra < 500) {
            if (context is Activity) {
                val entity = videoInfo
                if (entity != null && !TextUtils.isEmpty(entity.getFilePath()) &&
                    AppJoint.service(PublishPanel::class.java).showTipIfNeeded(
                        context,
                        videoInfo!!.getFilePath(),
                        videoInfo!!.videoInfo.getReferrer(),
                        HideLoadingAction(this)
                    )
                ) {
                    return
                }
            } else {
                handleErrorExit()
            }
        }
        c.logError("QT_PlayerPresenter", "onErrorListener what=$what extra=$extra msg=$msg")
        // When checkDownload returns false, a toast is shown and the player exits at once. When it
        // returns true, its callback later sets isRetryPending (except on the audio page) or
        // exits.
        if (!AppJoint.service(PublishPanel::class.java).checkDownload(videoInfo, code, playFrom) { canRetry ->
                if (canRetry && getPlayPage() != "audio_play") {
                    isRetryPending = true
                } else {
                    handleErrorExit()
                }
            }
        ) {
            val currentContext = context
            CommonUtils.showToast(currentContext, R.string.rd)
            handleErrorExit()
        }
        val listener = stateListener
        if (listener != null) {
            listener.onPlayerError()
        }
    }

    /**
     * Clears the float-exit flag and its pending reset task, drops the context and the view,
     * cancels the history lookup and fully destroys the player.
     */
    fun onFloatDestroy() {
        c.logDebug("QT_PlayerPresenter", "onFloatDestroy")
        PlayingInfo.current = AppJoint.service(PublishPanel::class.java).createPlayingInfo(null)
        FloatWindowUtils.isExitingFloat = false
        TaskExecutor.remove(FloatWindowUtils.ResetTask.INSTANCE)
        context = null
        playerView = null
        cancelHistoryJob()
        performDestroy("normal")
    }

    /**
     * There are two ways out when the screen goes. With background play requested, and when this
     * is not itself a background teardown, only the UI parts are dropped and audio keeps playing
     * on the application context. Otherwise, outside float mode, the player is destroyed.
     * isDestroyForHiddenChange only suppresses the exit log and event.
     */
    fun releaseFullScreenResources(isBackgroundPlayDestroy: Boolean, isDestroyForHiddenChange: Boolean) {
        c.logDebug(
            "QT_PlayerPresenter",
            "onFullScreenResourceRelease isBackgroundPlayDestroy=" + isBackgroundPlayDestroy + " isDestroyForHiddenChange=" + isDestroyForHiddenChange
        )
        PlayingInfo.current = AppJoint.service(PublishPanel::class.java).createPlayingInfo(null)
        if (!isBackgroundPlayDestroy) {
            DialogManager.instance.dismissAll()
        }
        // In the background branch, the controller manager, screen switch and orientation sensor
        // are detached from the core while the media player itself stays alive.
        if (isInBackgroundPlay && !isBackgroundPlayDestroy) {
            c.logDebug("QT_PlayerPresenter", "enterBackgroundPlay")
            isBackgroundPlayActive = true
            if (playerWrapper != null) {
                playerWrapper!!.releaseResources()
                val manager = playerWrapper!!.playerManager
                if (manager != null) {
                    val core: MediaPlayerCore? = manager.player
                    if (core != null) {
                        val viewManager = core.controllerManager
                        if (viewManager != null) {
                            MediaLog.debug("QT_PlayerControllerViewManager", "destroy")
                            viewManager.controllerView = null
                            core.controllerManager = null
                        }
                    }
                }
                val screenManager = playerWrapper!!.playerManager
                if (screenManager != null) {
                    val proxy = screenManager.screenSwitch
                    if (proxy != null) {
                        proxy.refreshScreenState()
                        MediaLog.debug("QT_ScreenSwitchProxy", "destroyFullScreenView isFullScreen=false")
                        proxy.refreshScreenState()
                        screenManager.screenSwitch = null
                    }
                }
                val sensorManager = playerWrapper!!.playerManager
                if (sensorManager != null) {
                    val sensor = sensorManager.sensor
                    if (sensor != null) {
                        sensor.stopListening()
                        sensorManager.sensor = null
                    }
                }
                playerWrapper!!.removeControllerView()
                playerView = null
            }
            logPlayExit()
            // The activity context is swapped for the application context, so later calls that
            // need a context still get one after the activity is gone.
            context = CommonEnv.getContext()
            EventBus.getDefault().post(EventMessage("player_ui_destroy", PrefixChecks.isPrefixTwo(playFrom)))
            return
        }
        // Nothing more happens without a context, for example after onFloatDestroy has cleared it.
        val currentContext = context ?: return
        if (currentContext is Activity) {
            context = null
        }
        val model = playerModel
        // In float mode (playMode 1) the player stays alive for the float window, and only the
        // guide steps are reset.
        if (model != null && model.playMode != 1) {
            performDestroy("normal")
            // A float window that is still showing uses playerView, so the reference is kept.
            if (!FloatPlayer.isFloatShowing()) {
                playerView = null
            }
            isAudioMode = false
            val playList = savedPlayList
            if (playList != null) {
                playList.clear()
                savedPlayList = null
            }
            if (!isBackgroundPlayDestroy && !isDestroyForHiddenChange) {
                logPlayExit()
                EventBus.getDefault().post(EventMessage("player_ui_destroy", PrefixChecks.isPrefixTwo(playFrom)))
            }
            val task = pendingTask
            if (task != null) {
                TaskExecutor.remove(task)
            }
            cancelHistoryJob()
        }
        GuideManager.steps = mutableListOf()
    }

    /**
     * Stores the pan as "x,y" text under key_ext_translate and saves the video record. For
     * example, translateX 12.5 and translateY -3.0 give "12.5,-3.0".
     */
    fun saveExtTranslate() {
        val entity = videoInfo
        if (entity != null) {
            val fileInfo: FileInfo = entity.videoInfo
            fileInfo.getExtMapInfo()["key_ext_translate"] = "$translateX,$translateY"
            PlayerVideoHelper.updatePlayerVideo(videoInfo!!)
        }
    }

    /**
     * Adapt video orientation (fullscreen
     * land-direction for landscape video and fullscreen port-direction
     * for portrait video).
     *
     * @return orientation state
     */
    open fun applyOrientationAdapter(): Int {
        val isLocked = isOrientationLocked()
        orientationState = 0
        if (isLocked) {
            return 0
        }
        val currentContext = context
        if (currentContext !is Activity || isAudioMode) {
            return 0
        }
        val entity = videoInfo ?: return 0
        val mediaInfo: VideoInfo = entity.videoInfo
        val rotationDegrees = mediaInfo.rotationDegrees
        val width = mediaInfo.width
        val height = mediaInfo.height
        c.logDebug(
            "QT_PlayerPresenter",
            "orientationAdapter rotationDegrees=" + rotationDegrees + " isOrientationAdapter=" + orientationState +
                " width=" + width + " height=" + height
        )
        // A YouTube video is turned to landscape from portrait, whatever its size.
        val currentOrientation = currentContext.resources.configuration.orientation
        if (videoInfo!!.isYoutube()) {
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                currentContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                orientationState = 1
            }
            return orientationState
        }
        // Other videos use their stored size and rotation. 1920x1080 at 0° on a portrait screen
        // asks for sensor landscape; 720x1280 at 0° in landscape asks for sensor portrait; 90° or
        // 270° in landscape asks for portrait. Each request sets orientationState to 1, and
        // callers then skip startPlayer or reEnterFullMode.
        if (rotationDegrees == 0 || rotationDegrees == 180) {
            if (width >= height && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                currentContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                orientationState = 1
            } else if (width < height && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                currentContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                orientationState = 1
            }
        } else if ((rotationDegrees == 90 || rotationDegrees == 270) &&
            currentOrientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            currentContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            orientationState = 1
        }
        return orientationState
    }

    open fun performDestroy(endType: String) {
        c.logDebug("QT_PlayerPresenter", "performDestroy endType=$endType")
        // Runs first so the position and duration are saved while the wrapper still exists.
        saveProgressHistory()
        isPlayerReleased = false
        isDestroying = false
        val wrapper = playerWrapper
        if (wrapper != null) {
            c.logInfo("QT_LocalMediaPlayerWrapper", "destroy endType=$endType")
            CommonUtils.reportDurationStat(wrapper.playParams, wrapper.playerManager, endType)
            DecoderSelector.instance.onDecoderChanged = null
            wrapper.removeControllerView()
            val pm = wrapper.playerManager
            // The player manager releases everything and the orientation sensor is stopped. The
            // wrapper object itself is kept here; only the terminal end types below drop it.
            pm?.releaseAll()
            val sensorManager = wrapper.playerManager
            if (sensorManager != null) {
                val sensor = sensorManager.sensor
                if (sensor != null) {
                    sensor.stopListening()
                    sensorManager.sensor = null
                }
            }
        }
        val job = playJob
        if (job != null) {
            job.cancel(null)
            playJob = null
        }
        // End types "normal", "error" and "complete" end the session. Others, such as "recreate",
        // "switch" and "to_video", only reset the speed flag and keep the wrapper, the media
        // session and the registration, so startPlayer can build a new player in the same wrapper.
        if ("normal" != endType && "error" != endType && "complete" != endType) {
            isSpeedChanged = false
        } else {
            val session = mediaSession
            if (session != null) {
                session.hookMediaSession()
                mediaSession = null
            }
            playerWrapper = null
            val model = playerModel
            if (model != null) {
                model.playMode = 0
                model.playModeSwitching = false
            }
            controllerViews = null
            if (c.r0(PublishPanel::class.java).isSubtitleEnabled()) {
                EqualizerPresenter.getInstance().release()
            }
            if (isYoutubeVideo) {
                EventBus.getDefault().post("youtube_webview_player_destroy")
            }
            resetDialog = null
            // Unregistering means a later getPresenter with the same key creates a fresh
            // presenter.
            currentPresenter = null
            presenters.remove(presenterKey)
        }
        // Runs for every end type, so the orientation state, zoom, audio effects and A-B jobs
        // start clean for the next video.
        orientationState = 0
        zoomScale = 1f
        lastZoomScale = 1f
        VolumeUtils.releaseAudioEffects()
        JobUtils.cancelAll()
    }

    /**
     * Loop mode 3 asks the model for an index, and -1 means nothing plays. Every other mode moves
     * one step forward through playByOffset.
     */
    open fun playNext() {
        val model = playerModel
        if (model != null) {
            if (model.getLoopMode() == 3) {
                val index: Int = playerModel!!.getIndexByHash()
                if (index != -1) {
                    playIndex(index)
                }
            } else {
                playByOffset(1)
            }
        }
    }

    /**
     * Mirrors playNext in the other direction: loop mode 3 uses getIndexByHashAlt, and every other
     * mode uses an offset of -1.
     */
    open fun playPrevious() {
        val model = playerModel
        if (model != null) {
            if (model.getLoopMode() == 3) {
                val index: Int = playerModel!!.getIndexByHashAlt()
                if (index != -1) {
                    playIndex(index)
                }
            } else {
                playByOffset(-1)
            }
        }
    }

    /**
     * The order matters. The view and listeners hear first, performDestroy("error") then saves the
     * progress, and only after that is the in-memory history position set to 0 with no key value.
     */
    fun handleErrorExit() {
        if (playerView != null) {
            playerView!!.onPlayerError()
        }
        EventBus.getDefault().post("player_ui_destroy_for_error")
        performDestroy("error")
        val entity = videoInfo
        if (entity != null) {
            val historyInfo: VideoHistoryInfo = entity.videoInfo.historyInfo!!
            historyInfo.currentPos = 0L
            historyInfo.positionKeyValue = null
        }
        // An activity closes through the view's back event. Without an activity, the player lives
        // in the float window, which is dismissed.
        if (context is Activity) {
            requestBack(false)
        } else {
            FloatPlayer.dismissFloatWindow(true, presenterKey)
        }
    }

    open fun preparePlayerInfo(context: Context?, playerView: PlayerScreen?, videoInfo: PlayerUIEntity?) {
        // Needs a video, a context, and a view unless background play is active; otherwise it
        // returns silently.
        if (videoInfo == null || context == null || playerView == null && !isBackgroundPlayActive) {
            return
        }
        c.logDebug("QT_PlayerPresenter", "preparePlayerInfo videoInfo:$videoInfo")
        // Only local files are looked up for an encryption index. For other sources, the index
        // left from the previous video is the one checked below.
        if (videoInfo.isLocalFile()) {
            encryptIndex = b.getEncryptIndex(videoInfo.videoInfo.path, false, context)
        }
        val index = encryptIndex
        // A failed verification shows a toast and either closes the float window or posts
        // ResetFlagRunnable. A decrypt version mismatch shows a toast and an upgrade dialog. Both
        // stop before videoInfo is replaced, and background play skips both checks.
        if (index != null && !isBackgroundPlayActive) {
            if (!index.isVerifySuccess) {
                ToastUtils.show(R.string.sf)
                if (FloatPlayer.isFloatShowing()) {
                    FloatPlayer.dismissFloatWindow(true, presenterKey)
                    return
                }
                Handler().post(ResetFlagRunnable(this))
                return
            }
            if (!encryptIndex!!.isDecryptVersionFit) {
                ToastUtils.show(R.string.u3)
                if (FloatPlayer.isFloatShowing()) {
                    FloatPlayer.dismissFloatWindow(true, presenterKey)
                    return
                }
                PlayerUIUpgradeDialog(context, HideLoadingAction(this)).show()
                return
            }
        }
        // videoInfo is set before the history lookup finishes, and the lookup's callback then
        // replaces it with the stored record.
        isPlaybackCompleted = false
        this@PlayerPresenter.videoInfo = videoInfo
        prepareStartTime = SystemClock.elapsedRealtime()
        loadVideoHistory(videoInfo)
    }

    fun loadVideoHistory(videoInfo: PlayerUIEntity) {
        // An unfinished lookup for an earlier video is cancelled first, so only the latest
        // callback starts the player.
        cancelHistoryJob()
        loadStartTime = if (videoInfo.videoInfo.isNetworkVideo()) System.currentTimeMillis() else -1L
        val callback: (PlayerUIEntity?) -> Unit = { video ->
            if (video != null) {
                val model = playerModel!!
                // The model's entry at the current position is swapped for the loaded record when
                // the index is in range, so the list and videoInfo share one object with the saved
                // history.
                if (!model.videoInfos.isEmpty() && model.currentPos < model.videoInfos.size) {
                    val currentIndex = model.currentPos
                    if (currentIndex >= 0) {
                        model.videoInfos[currentIndex] = video
                    }
                }
                this@PlayerPresenter.videoInfo = video
                val currentTime = System.currentTimeMillis()
                this@PlayerPresenter.videoInfo!!.videoInfo.historyInfo!!.playTime = currentTime
                if (this@PlayerPresenter.videoInfo!!.isYoutube()) {
                    this@PlayerPresenter.videoInfo!!.mediaSource = "youtube"
                }
                c.logDebug(
                    "QT_PlayerPresenter",
                    "updateHistoryInfo current position=" + video.videoInfo.historyInfo!!.currentPos + ""
                )
                // When applyOrientationAdapter returns 1, a rotation was requested and startPlayer
                // is not called here.
                if (applyOrientationAdapter() != 1) {
                    startPlayer()
                }
            } else {
                // A null result means no record was found or created. A toast is shown and the
                // screen is closed.
                ToastUtils.showText(context!!.getString(R.string.rd))
                requestBack(false)
            }
        }
        // The lookup runs on PlayerVideoHelper.dispatcher through GlobalScope, outside any
        // lifecycle, so cancelHistoryJob is what stops it.
        historyJob = GlobalScope.launch(
            PlayerVideoHelper.dispatcher,
            block = { SelectOrAddVideoInfoTask(videoInfo, callback).run() }
        )
    }

    /**
     * Brings a player from the float window back into the activity's container without restarting
     * the video. The wrapper gets the activity context; web players reset their output surface,
     * and other players are moved by the screen switch proxy. The controller is then rebuilt from
     * the presenter's zoom, pan and video size. Without a wrapper the screen is closed.
     */
    fun reEnterFullMode() {
        val model = playerModel!!
        model.playMode = 0
        if (playerWrapper != null) {
            val entity = videoInfo
            if (entity != null && entity.isYoutube()) {
                playerWrapper!!.refreshWebSubtitle()
            }
        }
        if (playerWrapper != null) {
            c.logDebug("QT_PlayerPresenter", "reEnterFullMode->exitFloatScreen")
            // The float path may have left an application context, so the top activity from
            // ActivityStack is used when there is one.
            if (context !is Activity) {
                c.logError("QT_PlayerPresenter", "mContext is Application", IllegalStateException())
                if (ActivityStack.getInstance().getTopActivity() != null) {
                    context = ActivityStack.getInstance().getTopActivity()
                }
            }
            val wrapper = playerWrapper!!
            val currentContext = context
            val playerViewContainer: FrameLayout = playerView!!.playerViewContainer
            wrapper.context = currentContext
            val manager = wrapper.playerManager
            if (manager != null) {
                if (LanguageUtils.isWebType(wrapper.getPlayerType())) {
                    wrapper.playParams!!.isFloat = false
                    wrapper.resetOutputSurface(playerViewContainer, true, 0)
                } else {
                    val floatManager = wrapper.playerManager!!
                    val playState = floatManager.getCurrState()
                    floatManager.context = currentContext
                    val proxy = floatManager.screenSwitch
                    if (proxy != null) {
                        MediaLog.debug("QT_ScreenSwitchProxy", "exitFloatScreen mScreenState=" + proxy.screenState)
                        // 258 is the full screen state of the proxy
                        if (proxy.screenState != 258 && proxy.player != null) {
                            proxy.context = playerViewContainer.context
                            proxy.screenState = 258
                            // The player's current state goes into switchAttempts before a non-web
                            // player is paused. The player's old container is then removed from
                            // its parent so it can move into the full screen container.
                            proxy.switchAttempts = proxy.player.getCurrState()
                            if (!proxy.player.isWebSource()) {
                                proxy.player.playerPause()
                            }
                            proxy.fullscreenContainer = playerViewContainer
                            if (proxy.player.player.parent is PlayerContainer) {
                                val parent: FrameLayout = proxy.player.player.parent as PlayerContainer
                                if (parent.parent is ViewGroup) {
                                    (parent.parent as ViewGroup).removeView(parent)
                                }
                            }
                        }
                    }
                    if (playState == 3 && floatManager.getPlayerType() == 1001 && !floatManager.isPlaying()) {
                        floatManager.playerStart()
                    }
                    wrapper.setVideoAreaSize(-1, -1)
                }
            }
            PlayerStateHolder.getInstance().screenCallback = ContainerSwitcher(wrapper, playerViewContainer)
            val controller = wrapper.iControllerView
            if (controller is PlayerControlView) {
                val core: MediaPlayerCore? = wrapper.playerManager!!.player
                controller.scaleMode = if (core != null) core.videoMode else 1
            }
            val currentEntity = wrapper.playParams!!.playerVideoInfo
            // isValidSource is 0 only for a local path (not starting with "http") that is no
            // longer a file, and in that case the subtitle wrapper is set with false.
            val isValidSource =
                if (currentEntity != null && !currentEntity.getFilePath().startsWith("http") &&
                    !File(wrapper.playParams!!.playerVideoInfo!!.getFilePath()).isFile
                ) 0 else 1
            wrapper.setSubtitleWrapper(wrapper, wrapper.playerManager!!.isSurfaceValid() && isValidSource != 0)
            wrapper.updateVideoSize(wrapper.playerManager!!.getVideoWidth(), wrapper.playerManager!!.getVideoHeight())
            if (wrapper.playerManager!!.getPlayerType() == 2001) {
                playerViewContainer.post(PlayerResumeTask(wrapper))
            }
            // The float window is dismissed with false, and the wrapper now plays in the activity.
            wrapper.releaseFloatRef()
            FloatPlayer.dismissFloatWindow(false, presenterKey)
            playerModel!!.playModeSwitching = false
            val views = controllerViews
            if (views != null) {
                val controlView = views as PlayerControlView
                controlView.ratioZoomEnabled = AppJoint.service(PublishPanel::class.java).isCompatMode()
                val translate = controlView.presenter.getTranslate()
                val touchView: PlayerTouchView = controlView.gestureView
                val scale = controlView.presenter.zoomScale
                val dx = translate[0]
                val dy = translate[1]
                touchView.setSessionTag(controlView.presenter.presenterKey)
                touchView.applyPan(dx, dy)
                controlView.hideOverlay()
                controlView.updatePlayButton()
                controlView.updateOrientationButton()
                val mediaInfo: VideoInfo = controlView.presenter.videoInfo!!.videoInfo
                val sizeView: PlayerTouchView = controlView.gestureView
                val width = mediaInfo.width
                val height = mediaInfo.height
                // The aspect ratio is height over width, for example 1080/1920 = 0.5625 for a
                // landscape video; the touch view then fits itself to it.
                sizeView.aspectRatio = height.toFloat() / width
                sizeView.fitVideoSize()
                controlView.rootView.post(ControllerResetTask(controlView))
                val control = controlView.player
                if (control != null) {
                    controlView.seekBar.setMax(control.getDuration())
                }
                val viewPublisher = AppJoint.service(PlayerViewPublisher::class.java)
                if (viewPublisher != null) {
                    viewPublisher.attach(controlView.subtitleLayout)
                }
                (controllerViews as PlayerControlView).setFullScreenEnable(isFullScreenReady)
                val currentModel = playerModel
                if (currentModel != null) {
                    // The play list button shows only when uiParams allows a list and the model
                    // holds at least two videos.
                    val showPlaylist = if (!currentModel.uiParams!!.isShowVideoList || currentModel.videoInfos.size <= 1) 0 else 1
                    (controllerViews as PlayerControlView).playlistButton!!.visibility = if (showPlaylist == 0) View.GONE else View.VISIBLE
                }
            }
        } else {
            c.logDebug("QT_PlayerPresenter", "reEnterFullMode->startPlayer")
            requestBack(false)
        }
    }

    fun logPlayExit() {
        PublishHostLocator.getHostBuilder("play_action").put("act", "exit").put("type", "video").put("from", playFrom).setMode(5)
    }

    /**
     * Call this method when screen configuration is changed.
     */
    fun onConfigurationChanged() {
        // Pins the sensor variant of whatever orientation the screen has now, so a rotation made
        // by the user is kept.
        val orientation = context!!.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            c.logDebug("QT_PlayerPresenter", "onConfigurationChanged land")
            lockOrientation(2)
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            c.logDebug("QT_PlayerPresenter", "onConfigurationChanged port")
            lockOrientation(1)
        }
    }

    /**
     * @param orientation 2 requests landscape, 1 requests portrait
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun lockOrientation(orientation: Int) {
        // Expects an activity context, since it casts context to Activity. Values other than 1 and
        // 2 change nothing.
        if (orientation == 2) {
            (context as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else if (orientation == 1) {
            (context as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * The observer is added only while a sleep timer runs and removed otherwise. It is registered
     * with observeForever, so this removal is what ends it.
     */
    fun observeSleepTimer() {
        if (SleepHelper.isSleeping()) {
            SleepHelper.liveData.observeForever(sleepListener)
        } else {
            SleepHelper.liveData.removeObserver(sleepListener)
        }
    }

    fun saveProgressHistory() {
        if (playerWrapper == null) {
            return
        }
        // A presenter marked as destroying removes the video's record instead of saving it, on the
        // history dispatcher.
        if (isDestroying) {
            val videoInfo = videoInfo!!
            val mediaInfo: VideoInfo = videoInfo.videoInfo
            GlobalScope.launch(
                PlayerVideoHelper.dispatcher,
                block = { DeletePlayerVideoTask(mediaInfo).run() }
            )
            return
        }
        val videoInfo = videoInfo
        // A position of 0 is not written, so a player that has not reported a position keeps the
        // saved one. A duration of 0 likewise keeps the stored duration.
        if (playerWrapper!!.getCurrentPosition() != 0) {
            val historyInfo = videoInfo!!.videoInfo.historyInfo!!
            historyInfo.currentPos = playerWrapper!!.getCurrentPosition().toLong()
            historyInfo.positionKeyValue = playerWrapper!!.getCurrentPositionKeyValue()
        }
        if (playerWrapper!!.getDuration() != 0L) {
            videoInfo!!.videoInfo.durationTime = playerWrapper!!.getDuration()
        }
        PlayerVideoHelper.updatePlayerVideo(videoInfo!!)
    }

    override fun pause() {
        if (playerWrapper != null) {
            playerWrapper!!.pausePlayer()
        }
    }

    /**
     * Returns without saving when there is no video or no history.
     */
    fun setSubtitleAlignment(alignment: Int, bottomFactor: Float) {
        val entity = videoInfo ?: return
        val historyInfo = entity.videoInfo.historyInfo ?: return
        historyInfo.subtitleBottomFactor = bottomFactor
        historyInfo.subtitleTextAlign = alignment
        PlayerVideoHelper.updatePlayerVideo(entity)
    }

    override fun onCompletion() {
        c.logDebug("QT_PlayerPresenter", "onCompletion")
        DialogManager.instance.dismissAll()
        PublishHostLocator.getHostBuilder("play_next_preview")
            .put("act", "video_play_complete")
            .build()
        // When the sleep timer is set to stop at the end of the track, the screen closes here.
        val isSleepEnd = SleepHelper.isTrackEnd()
        if (isSleepEnd) {
            requestBack(true)
            return
        }
        // Loop mode 0 replays the same video and stops here.
        if (playerWrapper != null && playerModel!!.getLoopMode() == 0) {
            playerWrapper!!.replay()
            c.logDebug("QT_PlayerPresenter", "replay")
            return
        }
        isPlaybackCompleted = true
        if (playerView != null) {
            playerView!!.onPlayerComplete()
        }
        // For the last video, a full screen player shows the video switch view for the current
        // video and tells the panel. In float mode the player is destroyed and the screen or the
        // float window is closed.
        if (!playerModel!!.hasNextVideo()) {
            ConfigChecks.checkNotNull(RemoteConfig.appContext, "please call init method first")
            RemoteConfig.getFunction("app_ad_control", "video_switch_native").getInt("show_video_end", 0)
            val model = playerModel!!
            if (model.playMode != 1) {
                isVideoSwitchShown = true
                val wrapper = playerWrapper
                if (wrapper != null) {
                    val entity = videoInfo
                    val currentIndex = model.currentPos
                    wrapper.iControllerView?.showVideoSwitchView(entity, currentIndex)
                }
                c.r0(PublishViewController::class.java).setPanelState(
                    false,
                    playerModel!!.playMode == 1,
                    isAudioMode || isInBackgroundPlay
                )
            } else {
                performDestroy("complete")
                if (context is Activity) {
                    PlayerExitState.isManualExit = true
                    finishPlayback()
                } else {
                    FloatPlayer.actionSource = "complete"
                    FloatPlayer.dismissFloatWindow(true, presenterKey)
                }
            }
            return
        }
        if (!playerModel!!.hasNextVideo()) {
            performDestroy("complete")
            if (context is Activity) {
                finishPlayback()
            } else {
                FloatPlayer.actionSource = "complete"
                FloatPlayer.dismissFloatWindow(true, presenterKey)
            }
            return
        }
        if (playerModel!!.hasNextVideo()) {
            ConfigChecks.checkNotNull(RemoteConfig.appContext, "please call init method first")
            // The next video is offered in the switch view instead of started when the remote
            // "show_video_switch" value is 1 and the player is full screen, in the foreground and
            // not in audio mode. The method returns even when the index is out of range. Example:
            // currentPos 2 outside loop mode 3 offers index 3.
            if (RemoteConfig.getFunction("app_ad_control", "video_switch_native").getInt("show_video_switch", 0) == 1) {
                val model = playerModel!!
                if (model.playMode != 1 && !isInBackgroundPlay && !isAudioMode) {
                    val index =
                        if (model.getLoopMode() == 3) playerModel!!.getIndexByHash() else playerModel!!.currentPos + 1
                    if (index >= 0 && index < playerModel!!.videoInfos.size) {
                        isVideoSwitchShown = true
                        val nextVideo = playerModel!!.videoInfos[index]
                        val wrapper = playerWrapper
                        if (wrapper != null) {
                            wrapper.iControllerView?.showVideoSwitchView(nextVideo, index)
                        }
                        c.r0(PublishViewController::class.java).setPanelState(
                            false,
                            playerModel!!.playMode == 1,
                            isAudioMode || isInBackgroundPlay
                        )
                    }
                    return
                }
            }
            // Otherwise the next video starts directly, chosen the same way playNext chooses it.
            if (playerModel!!.getLoopMode() == 3) {
                val index: Int = playerModel!!.getIndexByHash()
                if (index != -1) {
                    playIndex(index)
                }
            } else {
                playByOffset(1)
            }
        }
    }

    /**
     * Writes every style value into the history and saves it. isDefault also sets the bottom
     * factor back to 0.
     */
    fun updateSubtitleStyle(
        size: Int,
        color: Int,
        backgroundColor: Int,
        alignment: Int,
        position: Int,
        isDefault: Boolean
    ) {
        val entity = videoInfo ?: return
        val historyInfo = entity.videoInfo.historyInfo ?: return
        historyInfo.subbtitleTextSize = size
        historyInfo.subttitleColor = color
        historyInfo.subtitleBackgroundColor = backgroundColor
        historyInfo.subtitleTextAlign = alignment
        historyInfo.subtitleTextPosition = position
        if (isDefault) {
            historyInfo.subtitleBottomFactor = 0.0F
        }
        PlayerVideoHelper.updatePlayerVideo(entity)
    }

    override fun start() {
        if (isDestroying) {
            return
        }
        if (playerWrapper != null) {
            playerWrapper!!.startPlayer()
        }
    }

    /** Whether the progress bar takes a touch: 1 once the video has a duration to seek in, 0 while it has none. */
    fun getStatus(): Int = if ((playerWrapper?.getDuration() ?: 0) > 0) 1 else 0

    /** Before and after the recorder's seek to its start: playback pauses, so the seek lands on a still frame. */
    fun prepareSeek() {
        if (isPlaying()) pause()
    }

    /**
     * Example with A at 10000 and B at 20000: a seek to 15000, or to exactly 20000, goes through,
     * while 25000 or 5000 is dropped. Outside A-B mode every seek is passed on.
     */
    fun seekInAbRepeat(time: Int, countMode: Int) {
        val wrapper = playerWrapper
        if (wrapper != null) {
            if (isAbRepeatMode) {
                val position = time.toLong()
                // Seeks outside the A-B range are ignored
                if (position > abRepeatEnd || position < abRepeatStart) {
                    return
                }
            }
            wrapper.seekTo(time, countMode)
        }
    }

    /**
     * isBackPressed is set only when there is a view to receive the back event.
     */
    fun requestBack(key: Boolean) {
        if (playerView != null) {
            isBackPressed = true
            playerView!!.onBackEvent(key)
        }
    }

    /** Selects the saved subtitle again, as after a reload. */
    fun refreshSubtitle() {
        videoInfo?.videoInfo?.historyInfo?.let { selectSubtitle(it.selectSubtitleIdOrPath) }
    }

    /**
     * "-1" closes the subtitle. The listener hears of a track change when an active external
     * subtitle is closed, or when a closed subtitle is replaced by a non-numeric id. Returns false
     * without a wrapper or with an empty id, true after loading a path, and the result of
     * setSubtitleTrack for numeric ids.
     */
    fun selectSubtitle(subtitleId: String?): Boolean {
        val historyInfo = videoInfo!!.videoInfo.historyInfo!!
        val subbtitlePath = historyInfo.subbtitlePath
        val selectSubtitleIdOrPath = historyInfo.selectSubtitleIdOrPath
        val isClosed = "-1" == subtitleId
        if (isClosed && !TextUtils.isEmpty(subbtitlePath) && subbtitlePath == selectSubtitleIdOrPath) {
            val listener = subtitleChangeListener
            if (listener != null) {
                listener.onTracksChanged()
            }
        }
        if ("-1" == selectSubtitleIdOrPath) {
            try {
                Integer.valueOf(subtitleId)
            } catch (e: Exception) {
                if (subtitleChangeListener != null) {
                    subtitleChangeListener!!.onTracksChanged()
                }
            }
        }
        // The choice is saved even when no wrapper exists yet.
        videoInfo!!.videoInfo.historyInfo!!.selectSubtitleIdOrPath = subtitleId
        PlayerVideoHelper.updatePlayerVideo(videoInfo!!)
        // A numeric id first clears any external subtitle and then selects the embedded track. A
        // path turns embedded tracks off with "-1" and hands the path to the player manager.
        if (playerWrapper != null && !TextUtils.isEmpty(subtitleId)) {
            val views = controllerViews
            if (views != null) {
                (views as PlayerControlView).setSubtitleVisible(!isClosed)
            }
            // Numeric ids are embedded tracks, anything else is an external subtitle path
            return try {
                Integer.valueOf(subtitleId)
                playerWrapper!!.clearSubtitle()
                playerWrapper!!.setSubtitleTrack(subtitleId)
            } catch (e: Exception) {
                playerWrapper!!.setSubtitleTrack("-1")
                playerWrapper!!.clearSubtitle()
                if (!TextUtils.isEmpty(subtitleId)) {
                    val wrapper = playerWrapper!!
                    val manager = wrapper.playerManager
                    if (manager != null) {
                        manager.setSubtitlePath(subtitleId)
                    }
                    val controller = wrapper.iControllerView
                    if (controller != null) {
                        controller.destroySubtitle()
                    }
                }
                true
            }
        }
        return false
    }

    /**
     * Each check may pause the video and show something instead of closing, returning early: first
     * the loading timeout, then the site check, then the play time limit tip. The screen closes
     * only when all three pass.
     */
    fun finishPlayback() {
        if (checkLoadingTimeout()) {
            return
        }
        if (checkSiteAuth()) {
            return
        }
        if (checkPreRollAd()) {
            return
        }
        requestBack(true)
    }

    fun setScreenLocked(screenLocked: Boolean) {
        isScreenLocked = screenLocked
    }

    // The main page gate: on while an ad or a dialog covers the page, which pauses the video
    // until the gate is off again.
    var isPlayerInited = false
    private var isPausedByGate = false

    fun onGateEnabled() {
        if (isPlaying()) {
            pause()
            isPausedByGate = true
        }
    }

    fun onGateDisabled() {
        // Starts only what onGateEnabled paused, so a video the user paused stays paused.
        if (isPausedByGate) {
            isPausedByGate = false
            start()
        }
    }

    /**
     * Leaves audio mode for the video player. In the foreground, the backup list is restored, the
     * current index is looked up, the service is stopped, the position is saved, and the player is
     * destroyed with "to_video" and prepared again for the same video.
     */
    fun backToVideoMode(fromBackground: Boolean) {
        if (switchState == 1) {
            switchState = 2
        }
        c.logDebug("QT_PlayerPresenter", "backToVideoMode")
        // Without a saved video list there is nothing to go back to, so the activity finishes.
        if (backupVideoList == null) {
            val currentContext = context
            if (currentContext is Activity) {
                currentContext.finish()
            }
            return
        }
        // From the background, while background play runs, only the background resources are
        // released.
        if (isBackgroundPlayActive && fromBackground) {
            releaseBackgroundResources()
            return
        }
        PublishHostLocator.getHostBuilder("play_action")
            .put("type", "video")
            .put("from", "audio_play")
            .put("act", "back_to_video")
            .setMode(5)
        playerModel!!.setVideoList(backupVideoList!!)
        val model = playerModel!!
        // indexOf gives -1 when the current video is not in the restored list, and setCurrentPos
        // receives that value as it is.
        model.setCurrentPos(
            model.videoInfos.indexOf(videoInfo)
        )
        val currentContext = context
        if (currentContext is Activity && videoInfo != null) {
            VideoPlayerService.stop(currentContext)
            if (playerWrapper != null) {
                saveCurrentPosition()
                videoInfo!!.videoInfo.historyInfo!!.positionKeyValue = playerWrapper!!.getCurrentPositionKeyValue()
                isInBackgroundPlay = false
                isAudioMode = false
                isResumingFromAudio = true
                performDestroy("to_video")
                // From the background, the start is put off through isWaitingForStart instead of
                // preparing now.
                if (fromBackground) {
                    isWaitingForStart = true
                } else {
                    preparePlayerInfo(context, playerView, videoInfo)
                }
            }
        }
        // Both lists are dropped in every case that reaches this line, even when no player existed
        // to rebuild.
        backupVideoList = null
        savedPlayList = null
    }

    /**
     * The flag is set first, so it holds even before a player exists. A non-empty source logs
     * state "1" for muted and "2" for unmuted, and an open float window's controller mirrors the
     * flag.
     */
    fun setMute(mute: Boolean, from: String?) {
        isMuted = mute
        if (!TextUtils.isEmpty(from)) {
            PublishHostLocator.getHostBuilder("play_action")
                .put("type", "video")
                .put("from", from)
                .put("act", "mute")
                .put("state", if (isMuted) "1" else "2")
                .setMode(5)
        }
        if (playerWrapper != null) {
            val manager = playerWrapper!!.playerManager
            val core = manager?.player
            core?.setMute(mute)
        }
        (playerView as? FloatPlayer)?.mFloatControllerView?.setMuteStatus(isMuted)
    }

    /**
     * The toast shows the new state, read after setMute. Without a context no toast appears, but
     * the mute still applies.
     */
    fun toggleMute(from: String?) {
        setMute(!isMuted, from)
        if (context == null) {
            return
        }
        val message = context!!.getString(if (isMuted) R.string.a3d else R.string.a3e)
        ToastUtils.showText(message)
    }

    /**
     * The impression is logged only when the flag goes from false to true.
     */
    fun markRateGuideShown(isShown: Boolean) {
        if (!isRateGuideShown && isShown) {
            PublishHostLocator.getHostBuilder("rate_guide")
                .put("from", "video_play")
                .put("act", "imp_rate_button")
                .build()
        }
        isRateGuideShown = isShown
    }

    /**
     * The speed is saved in the ext map as text, for example 1.5 becomes "1.5", and the player
     * manager gets it at once. startPlayer later sets isSpeedChanged from getPlaySpeed() != 1.0.
     */
    fun setPlaySpeed(speed: Float) {
        PublishHostLocator.getHostBuilder("play_action")
            .put("type", "video")
            .put("from", getPlayPage())
            .put("act", "speed_play")
            .put("state", "" + speed)
            .setMode(5)
        if (videoInfo != null) {
            videoInfo!!.videoInfo.getExtMapInfo()["key_ext_play_speed"] = speed.toString()
            PlayerVideoHelper.updatePlayerVideo(videoInfo!!)
        }
        if (playerWrapper != null) {
            LocalStatisticsHelper.increment("speed_play_count")
            isSpeedChanged = true
            val manager = playerWrapper!!.playerManager
            if (manager != null) {
                manager.setPlaySpeed(speed)
            }
        }
    }

    /**
     * Loads an external subtitle file. The selection and the path both get the same value, which
     * isSubtitleSelected and exitFloatMode later test for, and the offset is stored. The
     * controller's subtitle view is shown and embedded tracks are turned off before the path goes
     * to the player.
     */
    open fun setSubtitle(subtitleSelectId: String?, subtitleOffset: Long) {
        val entity = videoInfo ?: return
        val historyInfo = entity.videoInfo.historyInfo!!
        historyInfo.selectSubtitleIdOrPath = subtitleSelectId
        historyInfo.subbtitlePath = subtitleSelectId
        historyInfo.subbtitleOffset = subtitleOffset
        PlayerVideoHelper.updatePlayerVideo(entity)
        if (controllerViews != null) {
            (controllerViews as PlayerControlView).setSubtitleVisible(true)
        }
        if (playerWrapper != null) {
            playerWrapper!!.setSubtitleTrack("-1")
            playerWrapper!!.clearSubtitle()
            if (!TextUtils.isEmpty(subtitleSelectId)) {
                val wrapper = playerWrapper!!
                val manager = wrapper.playerManager
                if (manager != null) {
                    manager.setSubtitlePath(subtitleSelectId)
                }
                val controller = wrapper.iControllerView
                if (controller != null) {
                    controller.destroySubtitle()
                }
            }
        }
    }

    fun saveExtZoom() {
        if (videoInfo != null) {
            videoInfo!!.videoInfo.getExtMapInfo()["key_ext_zoom"] = zoomScale.toString()
            PlayerVideoHelper.updatePlayerVideo(videoInfo!!)
        }
    }

    /**
     * cachedBrightness is shared by all presenters through the companion object, and getBrightness
     * returns it.
     */
    fun setBrightness(brightness: Int) {
        cachedBrightness = brightness
        val publishFacade = AppJoint.service(PublishPanel::class.java)
        if (publishFacade != null && publishFacade.isBrightnessSaved()) {
            com.google.android.material.internal.c.Y0(
                "player_screen_brightness",
                brightness
            )
        }
        if (playerView != null) {
            playerView!!.setBrightness(brightness)
        }
    }

    /**
     * Guard used by enterFloat, playByOffset and playIndex. While A-B repeat is on, a toast is
     * shown and the caller stops.
     */
    fun isAbRepeatBlocked(): Boolean {
        if (isAbRepeatMode) {
            ToastUtils.show(R.string.a4k)
            return true
        }
        return false
    }

    /**
     * Returns true only when the video has a named site, the entry source passes isPrefixTwo and
     * the panel's checkSite returns true. The video is then paused and finishPlayback keeps the
     * screen open.
     */
    fun checkSiteAuth(): Boolean {
        if (isBackgroundPlayEnabled) {
            return false
        }
        val entity = videoInfo
        if (entity == null) {
            c.logError("QT_PlayerPresenter", "videoInfo is null", NullPointerException())
            return false
        }
        val siteInfo: SiteInfo? = entity.videoInfo.getSiteInfo()
        if (siteInfo != null && !TextUtils.isEmpty(siteInfo.name)) {
            if (!PrefixChecks.isPrefixTwo(playFrom)) {
                return false
            }
            if (c.r0(PublishPanel::class.java).checkSite(context, siteInfo, ShowLoadingAction(this))) {
                pause()
                return true
            }
        }
        return false
    }

    /**
     * Only an active job is cancelled and cleared; a finished job's reference stays until the next
     * launch replaces it.
     */
    fun cancelHistoryJob() {
        val job = historyJob
        if (job != null && job.isActive) {
            historyJob!!.cancel(null)
            historyJob = null
        }
    }

    /**
     * Played time in ms is the distance from the start position plus playedTime. For example,
     * start 10000, current 70000 and playedTime 5000 give 65000; without stats it is 0. When the
     * panel shows a limit tip, the video pauses and true stops finishPlayback.
     */
    fun checkPreRollAd(): Boolean {
        val playerUiFacade = c.r0(PublishPanel::class.java)
        val wrapper = playerWrapper
        val duration: Int
        if (wrapper != null && wrapper.playerManager != null && wrapper.playerManager!!.stat != null) {
            val playedTime = wrapper.playerManager!!.stat.playedTime
            duration = (abs(wrapper.playerManager!!.getCurrentPosition() - wrapper.playerManager!!.stat.startPosition) + playedTime).toInt()
        } else {
            duration = 0
        }
        if (playerUiFacade.showLimitTip(context, playFrom, duration, ShowLoadingAction(this))) {
            pause()
            return true
        }
        return false
    }

    /**
     * Make the video float.
     *
     * @param needPermission Whether video need float permission.
     * @param enterType      1 for a double click, 2 for the float button, anything else for an automatic entry.
     * @param isAuto         Whether the full screen player is left once the float window is shown.
     */
    fun enterFloat(needPermission: Boolean, enterType: Int, isAuto: Boolean) {
        if (isDestroying) {
            return
        }
        val model = playerModel!!
        // No float switch happens while one is already running, in float mode, during A-B repeat,
        // or while the presenter is being destroyed.
        if (model.playModeSwitching || model.playMode == 1) {
            return
        }
        if (isAbRepeatBlocked()) {
            return
        }
        playerView?.onEnterFloat()
        if (enterType == 1) {
            b.putBoolean("has_double_click_float", true)
        }
        var isPermissionOpened = false
        var source = "double_click"
        // from is the logged source: enterType 2 gives "button", 1 gives "double_click", and
        // anything else gives "auto". The permission helper's source is "button" unless the entry
        // was a double click.
        val from: String = if (enterType == 2) {
            "button"
        } else if (enterType == 1) {
            "double_click"
        } else {
            "auto"
        }
        wasPlayingBeforeFloat = isPlaying()
        // With needPermission, the helper may ask the user, and PermissionResultCallback receives
        // isAuto and from for the answer. The immediate result decides whether the switch happens
        // now. Without needPermission, the overlay permission is only checked.
        if (needPermission) {
            if (enterType != 1) {
                source = "button"
            }
            val currentContext = context
            if (currentContext is Activity) {
                isPermissionOpened = FloatPermissionHelper.checkAndRequestPermission(
                    currentContext,
                    this,
                    source,
                    PermissionResultCallback(this, isAuto, from)
                )
            }
        } else {
            isPermissionOpened = FloatPermissionHelper.canDrawOverlay(context)
        }
        if (isPermissionOpened) {
            switchToFloat(isAuto, from)
        }
    }

    /**
     * With the default limit of 15000 ms, a network video still loading after 20000 ms is paused,
     * and the result of the panel's checkBeforePlay is returned. Local videos have loadStartTime
     * -1 and always pass.
     */
    fun checkLoadingTimeout(): Boolean {
        if (videoInfo == null) {
            c.logError("QT_PlayerPresenter", "videoInfo is null")
            return false
        }
        if (loadStartTime != -1L) {
            ConfigChecks.checkNotNull(RemoteConfig.appContext, "please call init method first")
            val timeout = RemoteConfig.getFunction(
                "player_ui",
                "check_network"
            ).getLong("max_loading_time", 15000L)
            if (System.currentTimeMillis() - loadStartTime > timeout) {
                pause()
                return c.r0(PublishPanel::class.java).checkBeforePlay(
                    context,
                    videoInfo,
                    ShowLoadingAction(this)
                )
            }
        }
        return false
    }

    /**
     * Releases the wrapper's full screen resources and marks the switch as running; onCreate's
     * float path or reEnterFullMode clears that mark later. A landscape activity loses the
     * fullscreen flag and is set to portrait. The screen closes first when isAuto, and then the
     * float window is shown for this presenter's key.
     */
    fun switchToFloat(isAuto: Boolean, from: String?) {
        if (context == null) {
            return
        }
        if (playerWrapper != null) {
            playerWrapper!!.releaseResources()
        }
        playerModel!!.playModeSwitching = true
        val orientation = context!!.resources.configuration.orientation
        val currentContext = context
        val isLandscape = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            orientation == 0 || orientation == 6 || orientation == 8 || orientation == 11 || orientation == 2
        } else {
            orientation == 0 || orientation == 6 || orientation == 8 || orientation == 2
        }
        if (currentContext is Activity && isLandscape) {
            currentContext.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        if (context is Activity) {
            if (isAuto) {
                requestBack(false)
            }
            FloatPlayer.show(
                presenterKey,
                null,
                from ?: ""
            )
        }
    }

    /**
     * Nothing is shown while another dialog holds resetDialog. Otherwise, when
     * b.isNetworkAvailable(context) is false, the video pauses and the Wi-Fi hint takes the slot.
     */
    fun showNetworkDialog() {
        val dialog = resetDialog
        if (dialog != null && dialog.isShowing) {
            return
        }
        val publishFacade = AppJoint.service(PublishPanel::class.java)
        if (publishFacade != null && !b.isNetworkAvailable(context)) {
            pause()
            resetDialog = publishFacade.createWifiHintDialog(context, NetworkDialogCallback(this))
        }
    }

    /**
     * ResetTask clears the exiting flag after 5000 ms unless exitFloatMode or onFloatDestroy
     * removes the task first. With a controller present, the switch is marked as running.
     */
    fun exitFloat() {
        c.logDebug("QT_PlayerPresenter", "exitFloatClick")
        if (exitFloatCallback != null) {
            FloatWindowUtils.isExitingFloat = true
            TaskExecutor.postDelayed(2, FloatWindowUtils.ResetTask.INSTANCE, 5000L)
            exitFloatCallback!!.invoke(playFrom, presenterKey)
        }
        if (controllerViews != null) {
            playerModel!!.playModeSwitching = true
        }
        markRateGuideShown(true)
    }

    /**
     * Builds the play parameters for videoInfo and starts it. It resolves content URIs, rejects
     * missing or tiny local files, chooses the decoder, creates or reuses the wrapper, sets up the
     * controller and the resume banner, and finally attaches the player view and starts the media.
     */
    open fun startPlayer() {
        if (videoInfo != null) {
            PlayingInfo.current = AppJoint.service(PublishPanel::class.java).createPlayingInfo(videoInfo!!.getFilePath())
        }
        c.logDebug("QT_PlayerPresenter", "startPlayer $videoInfo")
        if (videoInfo == null) {
            c.logError(
                "QT_PlayerPresenter",
                "startPlayer videoInfo is null",
                NullPointerException()
            )
            ToastUtils.showText(context!!.getString(R.string.rd))
            requestBack(false)
            return
        }
        val parsePublisher = AppJoint.service(VideoParsePublisher::class.java)
        // Online videos start a parse job, kept in playJob so performDestroy can cancel it.
        if (videoInfo!!.isOnlineVideo()) {
            playJob = parsePublisher.parse(
                context, videoInfo!!.getFilePath(), true,
                EmptyAction.instance,
                HideLoadingAction(this)
            )
        }
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 19) {
            // Release the headset receiver and the loudness boost of the previous video
            val receiver: HeadSetPlugReceiver? = VolumeUtils.headsetReceiver
            if (receiver != null && receiver.registered) {
                receiver.context.unregisterReceiver(receiver)
                receiver.registered = false
            }
            VolumeUtils.headsetReceiver = null
            VolumeUtils.extraVolume = 0
            val enhancer: LoudnessEnhancer? = VolumeUtils.loudnessEnhancer
            if (enhancer != null) {
                enhancer.release()
            }
            VolumeUtils.loudnessEnhancer = null
        }
        val videoPath = videoInfo!!.videoInfo.path
        // On API 24 and above, a content URI that is not a document URI is resolved to a file
        // path. The stored path is replaced only when that path starts with none of the storage
        // volume paths from StoragePaths.
        if (sdkInt >= 24 && videoPath != null &&
            videoPath.startsWith("content://") && !CommonUtils.isDocumentUri(videoPath)
        ) {
            val realPath = getPathFromUri(context!!, Uri.parse(videoPath))
            c.logDebug("QT_PlayerPresenter", "realPath=$realPath")
            if (!TextUtils.isEmpty(realPath)) {
                val appContext = CommonEnv.getContext()
                var isInStorage = false
                if (!(realPath == null || realPath.isEmpty())) {
                    for (storagePath in StoragePaths.getStorageVolumePaths(appContext, 8)) {
                        if (realPath.startsWith(storagePath)) {
                            isInStorage = true
                            break
                        }
                    }
                }
                if (!isInStorage) {
                    videoInfo!!.videoInfo.path = realPath
                }
            }
        }
        val data = playerModel!!.uiParams
        if (videoInfo!!.isLocalFile() && !videoInfo!!.videoInfo.path!!.startsWith("content://")) {
            val baseFile = File(videoInfo!!.videoInfo.path)
            // A file that fails isFileValid counts as length -1, which is below the 10240-byte
            // limit. For example, an existing 5000-byte file is reported as "file_too_small",
            // while a missing file or missing params are reported as "no_file".
            val fileLength = if (!CommonUtils.isFileValid(baseFile)) -1L else baseFile.length()
            if (TextUtils.isEmpty(videoInfo!!.videoInfo.path) || data == null || fileLength < 10240L ||
                !baseFile.exists()
            ) {
                var disconnector = ""
                val playFrom = data?.from ?: ""
                val entity = videoInfo
                if (entity != null && !TextUtils.isEmpty(entity.videoInfo.path) && data != null &&
                    CommonUtils.isFileExists(baseFile)
                ) {
                    if (fileLength < 10240L) {
                        disconnector = "file_too_small"
                    }
                } else {
                    disconnector = "no_file"
                }
                PublishHostLocator.getHostBuilder("play_exception")
                    .put("type", "video")
                    .put("from", playFrom)
                    .put("exception_type", disconnector)
                    .build()
                c.logError("QT_PlayerPresenter", "path isEmpty")
                val currentContext = context
                // A living activity gets a dialog whose confirm action closes the screen;
                // otherwise a toast is shown and the float window is dismissed.
                if (currentContext is Activity && !currentContext.isDestroyed &&
                    !(context as Activity).isFinishing
                ) {
                    val dialogContext = context!!
                    val dialog: BaseDialog = PlayerUICommonDialog(
                        dialogContext,
                        dialogContext.getString(R.string.j2),
                        context!!.getString(R.string.rd),
                        "",
                        context!!.getString(R.string.pr),
                        {
                        },
                        {
                            if (context is Activity) {
                                PlayerExitState.isManualExit = true
                                requestBack(true)
                            }
                        }
                    )
                    try {
                        dialog.show()
                    } catch (e: Exception) {
                        c.logError("QT_PlayerPresenter", "show exception dialog error", e)
                    }
                } else {
                    ToastUtils.showText(context!!.getString(R.string.rd))
                    FloatPlayer.dismissFloatWindow(true, presenterKey)
                }
                return
            }
        }
        if (data == null) {
            requestBack(false)
            c.logError("QT_PlayerPresenter", "uiParams is null", NullPointerException())
            return
        }
        data.isFloat = playerModel!!.playMode == 1
        data.isBackgroundPlay = isBackgroundPlayActive
        videoInfo!!.videoInfo.getPlaySpeed()
        data.isAudioMode = isAudioMode
        data.loopMode = playerModel!!.getLoopMode()
        data.encryptIndex = encryptIndex
        data.prepareTime = prepareStartTime
        playFrom = data.from!!
        val isYoutubeSource = videoInfo!!.videoInfo.isYouTube()
        // Decoder choice traced: YouTube gives 2000 and audio mode gives 1004. History decoderType
        // 2, which reloadDecoder sets for the hardware codec, gives 1004. decoderType 0 or null
        // gives 1004 when the panel is missing or makes hardware decoding the default. Every other
        // case keeps 1008, for example decoderType 1.
        var defaultDecoder = 1008
        if (isYoutubeSource) {
            defaultDecoder = 2000
        } else if (!isAudioMode) {
            val decoderType: Int = if (videoInfo!!.videoInfo.historyInfo!!.decoderType != null) {
                videoInfo!!.videoInfo.historyInfo!!.decoderType!!
            } else {
                0
            }
            if (decoderType != 2) {
                if (decoderType == 0) {
                    val decoderFacade = AppJoint.service(PublishPanel::class.java)
                    if (decoderFacade == null || decoderFacade.isHardwareDecodeDefault()) {
                        defaultDecoder = 1004
                    }
                }
            } else {
                defaultDecoder = 1004
            }
        } else {
            defaultDecoder = 1004
        }
        val publishFacade = AppJoint.service(PublishPanel::class.java)
        val site = videoInfo!!.videoInfo.getSiteInfo()
        // For a site with a url, a missing icon is loaded as a bitmap through Glide into
        // SiteIconTarget, and the panel is asked for the site's state.
        if (site != null && !TextUtils.isEmpty(site.url)) {
            if (site.icon == null) {
                val request: RequestBuilder<Bitmap> = Glide.with(context!!).asBitmap()
                request.load("https://www.google.cn/s2/favicons?sz=128&domain_url=" + site.url)
                request.into(SiteIconTarget(this, site))
            }
            publishFacade.queryState(site.url, SetBooleanFieldAction(this))
        }
        data.decoderType = defaultDecoder
        // The full screen button is enabled only for local playback of a video that is neither
        // YouTube nor online, on its first play, and when the panel allows it.
        isFullScreenReady = publishFacade.isFullScreen() && !videoInfo!!.isYoutube() &&
            !videoInfo!!.isOnlineVideo() && data.isLocalPlay && isFirstPlay
        if (isFirstCreate) {
            isMuted = data.isMute
        }
        isSpeedChanged = videoInfo!!.videoInfo.getPlaySpeed() != 1.0f
        // The wrapper survives non-terminal destroys, so a switch reuses it with the current
        // context.
        if (playerWrapper == null) {
            playerWrapper = LocalMediaPlayerWrapper(context, presenterKey)
        } else {
            playerWrapper!!.context = context
        }
        if (context is Activity) {
            val mode = orientationMode
            if (mode != 0) {
                if (mode == 1 || mode == 2) {
                    if (playerWrapper != null) {
                        playerWrapper!!.isOrientationFixed = true
                    }
                }
            } else {
                val wrapper = playerWrapper
                if (wrapper != null) {
                    val savedOrientation = wrapper.pendingOrientation
                    if (savedOrientation != -1) {
                        (wrapper.context as Activity).requestedOrientation = savedOrientation
                    }
                    wrapper.isOrientationFixed = false
                }
            }
        }
        // The surface type is 1 only below API 24 with compat mode on.
        data.surfaceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || !publishFacade.isCompatMode()) 0 else 1
        data.playerVideoInfo = videoInfo
        val entity = data.playerVideoInfo!!
        // makePlayer receives the history's position key value along with the parameters.
        playerWrapper!!.makePlayer(data, entity.videoInfo.historyInfo!!.positionKeyValue)
        val wrapper = playerWrapper!!
        wrapper.presenter = this
        wrapper.clickListener = this
        // The resume banner appears when more than 5000 ms were watched before, unless the player
        // is coming back from audio or is in audio mode. For example, a saved position of 90000
        // shows a start-over offer or a resume offer for that time, depending on
        // isResumeFromStart, and the banner hides after 4000 ms.
        val isShowPrompt = videoInfo!!.videoInfo.historyInfo!!.currentPos > 5000L &&
            !isResumingFromAudio && !isAudioMode
        isResumingFromAudio = false
        if (controllerViews != null) {
            (controllerViews as PlayerControlView).setFullScreenEnable(isFullScreenReady)
            (controllerViews as PlayerControlView).setSubtitleVisible(!isAudioMode)
            (controllerViews as PlayerControlView).playlistButton!!.visibility =
                if (data.isShowVideoList && playerModel!!.videoInfos.size > 1) View.VISIBLE else View.GONE
            data.isShowShare = publishFacade.isShareButtonEnabled() && videoInfo!!.isPlayable()
            val controlView = controllerViews as PlayerControlView
            if (isShowPrompt) {
                val isRestart = publishFacade.isResumeFromStart()
                val position = videoInfo!!.videoInfo.historyInfo!!.currentPos.toInt()
                controlView.inflateBanner()
                controlView.bannerLayout!!.findViewById<View>(R.id.p1)
                    .setOnClickListener(NextPreviewCloseClickListener(controlView))
                val hideTask = HideLayoutRunnable(controlView)
                controlView.bannerLayout!!.removeCallbacks(hideTask)
                controlView.bannerLayout!!.postDelayed(hideTask, 4000L)
                controlView.bannerLayout!!.visibility = View.VISIBLE
                val actionView: TextView
                val listener: View.OnClickListener
                if (isRestart) {
                    PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("imp", "0")
                        .put("from", "video_play").setMode(5)
                    controlView.bannerTitle!!.setText(R.string.a4o)
                    controlView.bannerSubtitle!!.setText(R.string.a4d)
                    actionView = controlView.bannerSubtitle!!
                    listener = StartOverClickListener(controlView)
                } else {
                    PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("imp", "1")
                        .put("from", "video_play").setMode(5)
                    controlView.bannerTitle!!.text =
                        String.format(controlView.context.getString(R.string.a3s), controlView.formatTime(position))
                    controlView.bannerSubtitle!!.setText(R.string.a3r)
                    actionView = controlView.bannerSubtitle!!
                    listener = ResumeClickListener(controlView, position)
                }
                actionView.setOnClickListener(listener)
            } else {
                val hintLayout: LinearLayout? = controlView.bannerLayout
                if (hintLayout != null) {
                    TransitionManager.beginDelayedTransition(hintLayout)
                    controlView.bannerLayout!!.visibility = View.GONE
                }
            }
        }
        val statePublisher = AppJoint.service(PlayerStatePublisher::class.java)
        if (statePublisher != null) {
            statePublisher.notifyState("start_play", true)
        }
        val monitorManager = TimeMonitorManager.getInstance()
        val sessionId = playSessionId
        val monitor = monitorManager.monitors[sessionId]
        if (monitor != null) {
            monitor.record("t0", true, PlayPrepareLogAction.instance)
        }
        if (playerWrapper != null) {
            // For YouTube videos, the cover for the video id is loaded through Glide into
            // BlurThumbnailTarget. It goes into the audio cover view in audio mode and into the
            // controller's cover otherwise; a destroyed activity skips the load.
            if (videoInfo!!.isYoutube()) {
                val views = controllerViews
                if (views != null) {
                    val coverUrl = CommonUtils.getYoutubeCover(videoInfo!!.getYoutubeId())
                    val isAudio = isAudioMode
                    val controlView = views as PlayerControlView
                    controlView.coverImage!!.alpha = 1.0f
                    val viewContext = controlView.context
                    if (viewContext !is Activity || !viewContext.isDestroyed) {
                        val coverView: ImageView
                        if (isAudio) {
                            coverView = controlView.rootView.findViewById<View>(R.id.p5) as ImageView
                        } else {
                            coverView = controlView.coverImage!!
                            coverView.alpha = 1.0f
                        }
                        if (controlView.presenter.isYoutubeVideo) {
                            controlView.placeholderImage!!.visibility = View.VISIBLE
                        }
                        Glide.with(controlView.context).asBitmap()
                            .load(coverUrl)
                            .apply(RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(BlurThumbnailTarget(controlView, coverView, isAudio))
                    }
                }
            }
            val playWrapper = playerWrapper!!
            val view = playerView
            c.logDebug("QT_LocalMediaPlayerWrapper", "play")
            // The container is emptied before the player view is added, and in float mode the view
            // is attached to the float controller instead. Without a view, as in background play,
            // only the media is started.
            if (view != null) {
                val playerViewContainer: FrameLayout = view.playerViewContainer
                playerViewContainer.removeAllViews()
                if (!playWrapper.playParams!!.isFloat) {
                    playerViewContainer.addView(playWrapper.getPlayerView())
                } else {
                    playWrapper.attachPlayerView(
                        playWrapper.context!!,
                        playerViewContainer,
                        true,
                        (view as FloatPlayer).mFloatControllerView
                    )
                }
                view.hideControls()
                val manager = playWrapper.playerManager
                if (manager != null) {
                    manager.startPlay(CommonUtils.toMediaSource(playWrapper.playParams!!))
                }
                // PlayerStateHolder now points at this video and at a ContainerSwitcher for its
                // container; reEnterFullMode sets the same switcher after the float window.
                PlayerStateHolder.getInstance().playingVideo = playWrapper.playParams!!.playerVideoInfo
                PlayerStateHolder.getInstance().screenCallback = ContainerSwitcher(playWrapper, playerViewContainer)
            } else {
                val manager = playWrapper.playerManager
                if (manager != null) {
                    manager.startPlay(CommonUtils.toMediaSource(playWrapper.playParams!!))
                }
            }
        } else {
            c.logError(
                "QT_PlayerPresenter",
                "PlayerWrapper is null",
                NullPointerException("PlayerWrapper is null")
            )
        }
        if (isNeedShowHint) {
            val views = controllerViews
            if (views != null) {
                (views as PlayerControlView).rootView.findViewById<View>(R.id.adl).visibility = View.VISIBLE
            }
        }
        val currentEntity = videoInfo
        if (currentEntity != null && currentEntity.videoInfo.id != null) {
            publishFacade.startPlaying(videoInfo!!.videoInfo.id)
        }
        isFirstCreate = false
    }

    /**
     * Removes the pending reset of the exit flag and restores the zoom saved on entering float. It
     * then lets applyOrientationAdapter rotate, or else moves the player back with
     * reEnterFullMode, and finally reloads an active external subtitle with its offset.
     */
    fun exitFloatMode() {
        FloatWindowUtils.isExitingFloat = false
        TaskExecutor.remove(FloatWindowUtils.ResetTask.INSTANCE)
        c.logDebug("QT_PlayerPresenter", "exitFloatMode")
        playerModel!!.playModeSwitching = true
        zoomScale = lastZoomScale
        if (applyOrientationAdapter() != 1) {
            reEnterFullMode()
        }
        markRateGuideShown(true)
        val entity = videoInfo
        if (entity != null) {
            val historyInfo: VideoHistoryInfo? = entity.videoInfo.historyInfo!!
            if (historyInfo != null) {
                val selectSubtitleIdOrPath = historyInfo.selectSubtitleIdOrPath
                val subbtitlePath = historyInfo.subbtitlePath
                if (!TextUtils.isEmpty(subbtitlePath) && subbtitlePath == selectSubtitleIdOrPath) {
                    setSubtitle(subbtitlePath, historyInfo.subbtitleOffset!!)
                }
            }
        }
    }

    /**
     * Needs a model, a wrapper and a video. The position of an unfinished video is saved first,
     * and then the model moves by the offset.
     */
    open fun playByOffset(offset: Int) {
        if (isAbRepeatBlocked()) {
            return
        }
        switchState = 0
        if (playerModel != null && playerWrapper != null && videoInfo != null) {
            if (!isPlaybackCompleted) {
                saveCurrentPosition()
            }
            playerModel!!.skipBy(offset)
        }
    }

    /**
     * Both back ids log and close: R.id.qa closes at once through requestBack(true), while R.id.cd
     * goes through finishPlayback's checks. The home event logs "pullup" when playFrom passes
     * isPrefixTwo and "launch" otherwise. Lock, mute, scale and orientation clicks only count
     * statistics, and other ids are ignored.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id != R.id.cd && id != R.id.qa) {
            if (id == R.id.yq) {
                playPrevious()
            } else if (id == R.id.wv) {
                playNext()
            } else if (id == R.id.xv) {
                togglePlay()
            } else if (id == R.id.xz) {
                PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "video_play")
                    .put("act", "click_float").setMode(5)
                PlayerExitState.isManualExit = true
                enterFloat(true, 2, true)
            } else {
                val key: String
                if (id == R.id.ut) {
                    key = "lock_count"
                } else if (id == R.id.px) {
                    key = "mute_count"
                } else if (id == R.id.a1p) {
                    key = "scale_count"
                } else {
                    if (id != R.id.x8) {
                        return
                    }
                    key = "orientation_count"
                }
                LocalStatisticsHelper.increment(key)
            }
        } else {
            c.logDebug("QT_PlayerPresenter", "onClick back_bt")
            PublishHostLocator.getHostBuilder("play_action").put("act", "back").put("type", "video").put("from", playFrom)
                .setMode(5)
            PlayerExitState.isManualExit = true
            val builder: com.galrifen.feature.base.host.RequestBuilder
            val from: String
            if (PrefixChecks.isPrefixTwo(playFrom)) {
                if (b.isFloatPlayEnabled()) {
                    isBackPressed = true
                }
                if (id == R.id.qa) {
                    requestBack(true)
                } else {
                    finishPlayback()
                }
                builder = PublishHostLocator.getHostBuilder("video_back_home")
                from = "pullup"
            } else {
                if (b.isFloatPlayEnabled()) {
                    isBackPressed = true
                }
                if (id == R.id.qa) {
                    requestBack(true)
                } else {
                    finishPlayback()
                }
                builder = PublishHostLocator.getHostBuilder("video_back_home")
                from = "launch"
            }
            builder.put("from", from).put("act", "click").build()
        }
    }

    /**
     * A-B jobs are cancelled even when the mode is already off; the rest runs only while it is on.
     */
    fun exitAbRepeat(from: String?) {
        JobUtils.cancelAll()
        if (!isAbRepeatMode) {
            return
        }
        isAbRepeatMode = false
        abRepeatStart = 0L
        abRepeatEnd = 0L
        val views = controllerViews
        if (views != null) {
            val controlView = views as PlayerControlView
            PublishHostLocator.getHostBuilder("AB_repeat").put("act", "exit").put("from", from).build()
            controlView.seekBar.exitABRepeatMode()
            val hintLayout: LinearLayout? = controlView.bannerLayout
            if (hintLayout != null) {
                hintLayout.visibility = View.GONE
            }
            controlView.isAbRepeating = false
        }
    }

    /**
     * Like playByOffset, but it jumps to a list index and does not need videoInfo.
     */
    open fun playIndex(index: Int) {
        if (isAbRepeatBlocked()) {
            return
        }
        switchState = 0
        if (playerModel != null && playerWrapper != null) {
            if (!isPlaybackCompleted) {
                saveCurrentPosition()
            }
            playerModel!!.playAt(index)
        }
    }

    fun getPlayPage(): String {
        if (isAudioMode) {
            return "audio_play"
        }
        return "video_play"
    }

    // The wrapper sets useHardCodec when the core asks for the hardware codec or cannot use it:
    // the video plays again from where it is, with decoder type 2 (hardware) or 1 (software).
    fun reloadDecoder() {
        // The position is saved before reset() destroys the player, so this needs both a wrapper
        // and a video with history.
        saveCurrentPosition()
        videoInfo!!.videoInfo.historyInfo!!.decoderType = if (useHardCodec) 2 else 1
        reset()
    }

    /**
     * Needs a video with history and a wrapper. It changes only the in-memory history; saving is
     * left to the caller.
     */
    fun saveCurrentPosition() {
        val historyInfo = videoInfo!!.videoInfo.historyInfo!!
        historyInfo.currentPos = playerWrapper!!.getCurrentPosition().toLong()
        historyInfo.positionKeyValue = playerWrapper!!.getCurrentPositionKeyValue()
    }

    /**
     * Returns cachedBrightness. When that is still negative, the system "screen_brightness"
     * setting is read, giving -1 if it is missing. Without a context it returns 0.
     */
    fun getBrightness(): Int {
        if (context == null) {
            return 0
        }
        val publishFacade = AppJoint.service(PublishPanel::class.java)
        if (publishFacade != null && publishFacade.isBrightnessSaved()) {
            cachedBrightness = com.google.android.material.internal.c.U("player_screen_brightness", -1)
        }
        if (cachedBrightness < 0) {
            cachedBrightness = Settings.System.getInt(context!!.contentResolver, "screen_brightness", -1)
        }
        return cachedBrightness
    }

    /**
     * isPausedByClick is set only when a playing video is toggled while a controller exists.
     */
    fun togglePlay() {
        val wrapper = playerWrapper
        if (wrapper != null) {
            if (wrapper.isPlaying() && controllerViews != null) {
                isPausedByClick = true
            }
            playerWrapper!!.togglePlay(null)
        }
    }

    /**
     * Plays the model's current video in the same wrapper, which the "switch" destroy keeps. A new
     * timing monitor starts, the "_restore" suffix is dropped from the source, and the view,
     * listeners and media session are told about the new video. A missing history is created here
     * so the settings listener gets a decoder type.
     */
    override fun reset() {
        performDestroy("switch")
        playSessionId = "switch"
        val params = playerModel!!.uiParams
        if (params != null) {
            val from = params.from
            if (from != null) {
                params.from = from.replace("_restore", "")
            }
        }
        TimeMonitorManager.getInstance().createMonitor(playSessionId, 2).start()
        preparePlayerInfo(context, playerView, playerModel!!.getCurrentVideo())
        if (playerView != null) {
            playerView!!.onPlayerSwitch()
        }
        val positionListener = playingPositionListener
        if (positionListener != null) {
            positionListener.onUpdatePlayingPosition(playerModel!!.currentPos)
        }
        val entity = playerModel!!.getCurrentVideo() ?: return
        var historyInfo: VideoHistoryInfo? = entity.videoInfo.historyInfo
        if (historyInfo == null) {
            historyInfo = PlayerVideoHelper.createHistoryInfo(entity.videoInfo)
            entity.videoInfo.historyInfo = historyInfo
        }
        val settingListener = settingInfoListener
        if (settingListener != null) {
            settingListener.onUpdateSettingInfo(
                entity.isLocalFile(),
                historyInfo!!.decoderType ?: 0,
                entity.isYoutube(),
                entity.isOnlineVideo()
            )
        }
        val listener = stateListener
        if (listener != null) {
            listener.onVideoChanged(entity)
        }
        val session = mediaSession
        if (session != null) {
            session.updateMetadata(entity.videoInfo.title, "", "", entity.videoInfo.durationTime)
            // The media session position comes from the stored history, before the new player
            // reports one.
            mediaSession!!.updatePlaybackState(3, historyInfo!!.currentPos)
        }
        // lastPosition restarts at 0, and isFirstPlay is set again; startPlayer reads it for
        // isFullScreenReady.
        videoInfo!!.lastPosition = 0L
        isFirstPlay = true
    }

    /**
     * Without a model, the loop mode is reported as 2.
     */
    fun getPlayMode(): Int {
        val model = playerModel
        if (model != null) {
            return model.getLoopMode()
        }
        return 2
    }

    /**
     * A video without a stored offset gives 0.
     */
    fun getSubtitleOffset(): Long {
        val entity = videoInfo
        return if (entity != null) entity.videoInfo.historyInfo!!.subbtitleOffset ?: 0L else 0L
    }

    /**
     * Tracks with neither title nor MIME type get a name from their position; for example, the
     * third such track becomes the R.string.agm text followed by " #3". The group is changed in
     * place and returned.
     */
    fun getTrackInfo(): MediaGroup? {
        val wrapper = playerWrapper
        if (wrapper != null) {
            var index = 0
            val group = wrapper.playerManager?.getTrackInfo()
            if (group != null) {
                val items = group.items
                if (items != null) {
                    for (item in items) {
                        index++
                        // Unnamed tracks are shown as a numbered default name
                        if (TextUtils.isEmpty(item.title) && TextUtils.isEmpty(item.mimeType)) {
                            item.title = CommonEnv.getContext().getString(R.string.agm) + " #" + index
                        }
                    }
                }
            }
            return group
        }
        return null
    }

    /**
     * Pan offsets count only while zoomed; at scale 1 the pan is reported as zero.
     */
    fun getTranslate(): FloatArray {
        if (zoomScale == 1.0f) {
            return floatArrayOf(0.0f, 0.0f)
        }
        return floatArrayOf(translateX, translateY)
    }

    fun isVideoToAudio(): Boolean {
        return videoInfo!!.videoInfo.videoToAudio != null
    }

    /**
     * Attaches a new VideoFrameRetriever to the player manager and prepares it with the path, the
     * manager's context and the result of b.getEncryptIndex. Nothing happens without a wrapper or
     * a manager.
     */
    @Throws(IllegalArgumentException::class)
    fun startFrameExtract(path: String?) {
        val wrapper = playerWrapper
        if (wrapper != null) {
            val manager = wrapper.playerManager
            if (manager != null) {
                val extractor = VideoFrameRetriever()
                manager.frame = extractor
                val managerContext = manager.context
                extractor.prepare(managerContext, path, b.getEncryptIndex(manager.params, managerContext, true))
            }
        }
    }

    companion object {
        @JvmStatic
        @SuppressLint("StaticFieldLeak")
        var currentPresenter: PlayerPresenter? = null

        /**
         * Presenters by key. getPresenter fills it, and the terminal branch of performDestroy
         * removes entries.
         */
        @JvmField
        val presenters = HashMap<String, PlayerPresenter>()

        /**
         * Called by exitFloat with playFrom and the presenter key.
         */
        @JvmField
        var exitFloatCallback: ((String, String) -> Unit)? = null

        @JvmField
        var floatCloseCallback: ((String, String) -> Unit)? = null

        @JvmField
        var cachedBrightness = -1

        @JvmStatic
        val current: PlayerPresenter?
            get() = currentPresenter

        /**
         * Returns the cached presenter for the key, or creates and registers a new one, so
         * repeated calls share one presenter until it is destroyed.
         */
        @JvmStatic
        fun getPresenter(key: String): PlayerPresenter {
            var presenter = presenters[key]
            if (presenter == null) {
                c.logDebug("QT_PlayerPresenter", "create new presenter")
                presenter = PlayerPresenter(key)
                presenters[key] = presenter
            } else {
                c.logDebug("QT_PlayerPresenter", "presenter from map")
            }
            return presenter
        }
    }

    var isRestoringToVideo = false
    // Asked by the control view.
    var abRepeatShowing = false
    var toAudio = false
    var zoomLocked = false
    var openingInMusic = false
    fun canShowSubtitleTip(): Boolean = !isScreenLocked
    /**
     * Without a player manager, the screen counts as kept on.
     */
    fun isScreenKeepOn(): Boolean = playerWrapper?.playerManager?.screenOn ?: true
    fun setScreenKeepOn(on: Boolean) {
        // Only an activity window can keep the screen on; other contexts are ignored.
        val window = (context as? Activity)?.window ?: return
        if (on) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    /**
     * Flips the orientation: landscape asks for portrait (1), anything else for landscape (2). It
     * needs an activity context, since lockOrientation casts it.
     */
    fun switchOrientation() = lockOrientation(if (context!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1 else 2)
    fun report(act: String) {
        PublishHostLocator.getHostBuilder("play_action").put("act", act).put("type", "video").put("from", playFrom).setMode(5)
    }
}
