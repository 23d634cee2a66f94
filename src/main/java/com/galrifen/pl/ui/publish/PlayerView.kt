/*
 * A full-screen player view that inflates its layout once, hands playback to a PlayerPresenter
 * fetched by a tag, and passes presenter events on to an optional PlayerUiListener. startPlayback
 * records the host activity's window state (orientation, system UI visibility, cutout mode,
 * brightness, translucent navigation) and registers a volume receiver. onStop and releasePlayer
 * write that state back, so startPlayback must run before either. The host calls onResume and
 * onStop with its own lifecycle, and each of these calls sets playState. While the view is
 * attached, the window's key events pass through dispatchKeyEvent to drive volume, and SavedState
 * carries the window values and playback params across instance-state saves.
 */
package com.galrifen.pl.ui.publish

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.customview.view.AbsSavedState
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.utils.LanguageUtils
import com.galrifen.base.utils.CommonUtils
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.PreferenceUtils
import com.galrifen.pl.ui.FloatPlayer
import com.galrifen.pl.ui.controller.views.ControllerResetTask
import com.galrifen.pl.ui.controller.views.PlayerControlView
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.pl.ui.history.PlayerVideoHelper
import com.galrifen.pl.ui.interfaces.PlayerListenerRegistry
import com.galrifen.pl.ui.interfaces.PlayerUiListener
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.mvp.PlayerScreen
import com.galrifen.pl.ui.mvp.ToggleResultHandler
import com.galrifen.pl.ui.mvp.VideoListSaver
import com.galrifen.pl.ui.ui.VideoPlayerService
import com.galrifen.pl.ui.ui.dialog.FloatingPlayGuideDialog
import com.galrifen.pl.ui.utils.OverlayPermission
import com.galrifen.pl.ui.utils.ScreenUtils
import com.galrifen.pl.ui.utils.VolumeUtils
import com.galrifen.pl.ui.utils.WindowCallbackInterceptor
import java.util.UUID

/**
 * Implements PlayerScreen so the presenter can call back into it. Most player events are passed to
 * callback unchanged, while start and pause also set or clear the window's keep-screen-on flag.
 */
class PlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PlayerScreen {

    companion object {
        val TAG = PlayerView::class.java.simpleName
    }

    /**
     * Receives forwarded player and back events; every forward uses a safe call, so with a null
     * callback they are dropped.
     */
    var callback: PlayerUiListener? = null
    /**
     * Setting non-null params whose switchList is set replaces the shared PublishConfig video list
     * with that list and then nulls switchList. The list is then held only by the config, and
     * assigning the same params again does not copy it a second time.
     */
    var data: PlayerUiParams? = null
        set(value) {
            field = value
            val icons = value?.switchList
            if (value != null && icons != null) {
                val config = PublishConfig.getInstance()
                config.videoList.clear()
                config.videoList.addAll(icons)
                value.switchList = null
            }
        }
    /**
     * Assigned in startPlayback from PlayerPresenter.getPresenter(tag); until then it is null and
     * most handlers below do nothing.
     */
    var presenter: PlayerPresenter? = null
    /**
     * Key the presenter is fetched under; startPlayback picks it and onRestoreInstanceState
     * overwrites it with the saved value.
     */
    private var tag: String? = null
    /**
     * Set to 1 by startPlayback, 2 by onStop, 4 by releasePlayer and 6 at the end of onResume;
     * onResume offers the floating-play guide only while it equals 3.
     */
    var playState = 0
    /**
     * Window values captured by saveWindowState before the player changes them, then written back
     * by onStop (system UI, cutout) and releasePlayer (orientation, brightness).
     */
    private var originalOrientation = Configuration.ORIENTATION_PORTRAIT
    private var originalSystemUiVisibility = 0
    private var originalBrightness = 1.0f
    private var originalCutoutMode = 0
    /**
     * True when the activity already had FLAG_TRANSLUCENT_NAVIGATION, so onStop clears the flag
     * only if this view added it.
     */
    private var translucentNavigation = false
    /**
     * Set in onAttachedToWindow only when an activity window is found, and read without a check in
     * onDetachedFromWindow.
     */
    private lateinit var keyEventHelper: WindowCallbackInterceptor
    /**
     * Held here so that releasePlayer can unregister the receiver registered in startPlayback.
     */
    var volumeReceiver: VolumeChangeReceiver? = null

    init {
        // Lets the framework call onSaveInstanceState; the view must also have an id for its state
        // to be saved and restored.
        isSaveEnabled = true
        // The layout is inflated only here, so after releasePlayer's removeAllViews this instance
        // has no player layout.
        addView(LayoutInflater.from(context).inflate(R.layout.l6, this, false))
    }

    fun hasWindowFlag(activity: Activity, flag: Int): Boolean {
        // Parsed as (flags and flag) == flag, because a named infix call binds tighter than ==, so
        // it is true only when all bits of flag are set.
        return activity.window.attributes.flags and flag == flag
    }

    fun startPlayback(startImmediately: Boolean) {
       // With no params there is nothing to play, and the window state is not captured.
       val uiParams = data ?: return
        // Captures the window before the presenter touches it, so onStop and releasePlayer can
        // restore it.
        saveWindowState()
        val specialEnter = uiParams.isSpecialEnter()
        val showDamaku = uiParams.isShowDamaku
        // A fresh UUID gives a new presenter key. Special entry, damaku mode or a showing float
        // window reuse uiParams.tag, so getPresenter receives the key carried in the params.
        tag = if (!specialEnter && !showDamaku && !FloatPlayer.isFloatShowing()) UUID.randomUUID().toString() else uiParams.tag
        val p = PlayerPresenter.getPresenter(tag!!).also { presenter = it }
        // With isShowDamaku the presenter is recreated in the background instead of being created
        // from uiParams, and startImmediately is not passed on.
        if (showDamaku)
            p.recreateInBackground(context, this)
        else
            p.onCreate(context, uiParams, this, startImmediately)
        // Replaces data with the presenter model's params, which runs the setter again; if the
        // model is null, data becomes null.
        data = presenter?.playerModel?.uiParams
        volumeReceiver = VolumeChangeReceiver()
        context.registerReceiver(
            volumeReceiver,
            IntentFilter(volumeChangedAction)
        )
        playState = 1
        // Builds a page_view record with page=video_play through the host builder.
        PublishHostLocator.getHostBuilder("page_view").put("page", "video_play").build()
    }

    fun releasePlayer(isActivityDestroy: Boolean) {
        // The !! requires getActivity to find an activity for this context and throws otherwise.
        val u = com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)!!
        u.run {
            // Puts back the orientation and brightness captured by saveWindowState; system UI and
            // cutout are restored in onStop instead.
            requestedOrientation = originalOrientation
            window.attributes.run {
                screenBrightness = originalBrightness
                // Reassigning attributes is what applies the change; editing the returned
                // LayoutParams alone does not update the window.
                window.attributes = this
            }
        }
        playState = 4
        presenter?.releaseFullScreenResources(false, isActivityDestroy)
        // Unregisters once and nulls the field, so a second releasePlayer does not unregister an
        // already removed receiver, which would throw IllegalArgumentException.
        volumeReceiver?.let {
            context.unregisterReceiver(it)
            volumeReceiver = null
        }
        removeAllViews()
    }

    /**
     * Also receives the whole window's key events through the interceptor installed in
     * onAttachedToWindow.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN) {
            // Only key-down is handled, and volume up or down moves one step from the current
            // volume: a current volume of 7 gives 8 or 6. At volume 0, down gives -1, which equals
            // the value used for other keys, so that press goes to super.
            val newVolume = when (event.keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> VolumeUtils.getCurrentVolume() + 1
                KeyEvent.KEYCODE_VOLUME_DOWN -> VolumeUtils.getCurrentVolume() - 1
                else -> -1
            }
            if (newVolume != -1)  {
                val p = presenter
                if (p != null) {
                    // Records a SysVol play_action whose from value depends on whether the
                    // presenter is in audio mode.
                    PublishHostLocator.getHostBuilder("play_action")
                        .put("type", "video")
                        .put("from", if (p.isAudioMode) "audio_play" else "video_play")
                        .put("act", "SysVol")
                        .setMode(5)
                    p.playerWrapper?.run {
                        // Passes the new level to the controller so its volume display follows the
                        // key, then sets the system volume for the presenter's playFrom.
                        iController?.onVolumeChange(VolumeUtils.volumeToLevel(newVolume).toFloat())
                    }
                    VolumeUtils.setVolume(newVolume, p.playFrom)
                }
                // Returns true (consumed) when the new volume is not above the safe level, even
                // with no presenter. Above that level it returns false, so the key is reported as
                // unhandled.
                return !VolumeUtils.isAboveSafeVolume(newVolume)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    fun onResume() {
        // Cleared first, so the float-guide check below is not blocked by a value set before the
        // pause.
        FloatPermissionHelper.permissionPending = false
        presenter?.let { p ->
            com.didiglobal.booster.instrument.c.logDebug("QT_PlayerPresenter", "onResume")
            val model = p.playerModel
            if (model == null) {
                com.didiglobal.booster.instrument.c.logError("QT_PlayerPresenter", "PlayerModel is null", NullPointerException())
            } else {
                val controlView = p.controllerViews as PlayerControlView?
                if (controlView != null) {
                    val visibility: Int
                    // Shows the controls again if they were showing and matches the system bars to
                    // them: visible with controls, gone without.
                    if (controlView.showing) {
                        controlView.show()
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.setSystemBarsVisibility(controlView.context as Activity, visibility)
                }
                // Returning while the float window shows brings playback out of float mode, unless
                // a play-mode switch is in progress.
                if (FloatPlayer.isFloatShowing() && !model.playModeSwitching) {
                    p.exitFloatMode()
                }
                // onStop stores in isAdShowing whether playback was running before it paused, so
                // this restarts what onStop paused.
                if (p.isAdShowing) {
                    p.isAdShowing = false
                    p.start()
                }
            }
        }
        // The float guide is considered only without overlay permission and only while playState
        // is 3.
        if (!OverlayPermission.isOverlayGranted() && playState == 3) {
            val p = presenter
            if (p != null) {
                val ctx = context
                val model = p.playerModel
                if (model != null) {
                    val floatEnabled = model.uiParams?.isShowFloatDialog ?: false
                    // When the params disable the float dialog, the method ends here with
                    // playState 6.
                    if (!floatEnabled) {
                        playState = 6
                        return
                    }
                }
                if (!FloatPermissionHelper.permissionPending && ctx is Activity) {
                    val autoFloat = com.didiglobal.booster.instrument.sharedpreferences.io.b.isFloatPlayEnabled()
                    val uiParams = p.playerModel?.uiParams
                    // Every condition must hold: not audio mode, cast playback state 0 or no cast
                    // player, no pending dialog, controls absent or screen unlocked, not
                    // destroying, auto-float off and float dialog enabled.
                    if (uiParams != null && !p.isAudioMode && (com.galrifen.pl.ui.mvp.CastPlayerPresenter.getInstance().castPlayer?.currentPlaybackState ?: 0) == 0 && !p.isDialogPending &&
                        (p.controllerViews == null || !p.isScreenLocked) && !p.isDestroying &&
                        !autoFloat && uiParams.isShowFloatDialog
                    ) {
                        // The floating play guide is shown at most 3 times, at least two days apart
                        var count = PreferenceUtils.getInt("floting_dialog_count", 0)
                        val lastShowTime = PreferenceUtils.getLong("floting_dialog_time")
                        val now = System.currentTimeMillis()
                        // Example: count 2 with the last showing 50 hours ago passes and saves
                        // count 3 with the current time. After that, count < 3 fails and the
                        // dialog is not shown again.
                        if (now - lastShowTime >= 172800000L && count < 3) {
                            count++
                            PreferenceUtils.putInt("floting_dialog_count", count)
                            PreferenceUtils.putLong("floting_dialog_time", now)
                            val dialog = FloatingPlayGuideDialog(ctx, p)
                            dialog.resultCallback = ToggleResultHandler(p) as (Boolean) -> Unit
                            dialog.show()
                        }
                    }
                }
            }
        }
        // Reached on every path except the early return above, which also sets 6.
        playState = 6
    }

    override fun hideControls() {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If no activity window is found, keyEventHelper stays uninitialized.
        com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)?.window?.let { window ->
            keyEventHelper = WindowCallbackInterceptor(window, this::dispatchKeyEvent)
            // Route the window's key events through this view
            keyEventHelper.window.callback = keyEventHelper.callbackWrapper
        }
    }

    override fun getPlayerViewContainer(): FrameLayout = this

    override fun onBackEvent(isControllerShowing: Boolean) {
        // With controls showing, back is forwarded only when the PublishViewController service
        // reports it is not playing; without controls it is always forwarded.
        val showBack = if (isControllerShowing) !io.github.prototypez.appjoint.AppJoint.service(PublishViewController::class.java).isPlaying
        else true
        if (showBack) callback?.onBackEvent(isControllerShowing)
    }

    override fun onCastBackEvent() {
        callback?.onCastBackEvent()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        presenter?.run {
            com.didiglobal.booster.instrument.c.logDebug("QT_PlayerPresenter",
                "onOrientationChanged isOrientationAdapter=$orientationState")
            if (orientationState == 1) {
                // orientationState 1 is consumed here and reset to 0 below, so only the first
                // configuration change after it is set restarts the player. During a play-mode
                // switch, full mode is re-entered at once. Otherwise startPlayer is posted to the
                // current looper and runs after this change has been dispatched.
                if (playerModel!!.playModeSwitching) reEnterFullMode()
                else Handler().post { startPlayer() }
            }
            orientationState = 0
            val controlView = controllerViews as PlayerControlView?
            if (controlView != null) {
                com.didiglobal.booster.instrument.c.logDebug(PlayerControlView.TAG, "onOrientationChanged")
                // Any preview is hidden and its playback stopped on each configuration change.
                controlView.previewHolder?.let {
                    it.setOverlayVisibility(View.GONE)
                    it.stopPlayback()
                }
                val container = controlView.rootView
                if (container != null) {
                    val rotation = (controlView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                        .defaultDisplay.rotation
                    // The work below runs only when the display rotation actually changed; a
                    // configuration change at the same rotation skips it.
                    if (controlView.displayRotation != rotation) {
                        controlView.displayRotation = rotation
                        if (controlView.showing) {
                            // Visible controls are reset through ControllerResetTask 100 ms later
                            // rather than at once.
                            container.postDelayed(ControllerResetTask(controlView), 100L)
                        }
                        // orientationClicked marks a rotation started from the orientation button;
                        // without it an auto_rotate action is recorded. The flag is then cleared
                        // for the next rotation.
                        if (!controlView.orientationClicked) {
                            PublishHostLocator.getHostBuilder("play_action")
                                .put("act", "auto_rotate")
                                .setMode(5)
                        }
                        controlView.orientationClicked = false
                        val adComingView = controlView.adComingView
                        // A visible ad-coming view gets layout params rebuilt for the new
                        // orientation.
                        if (adComingView != null && adComingView.visibility == View.VISIBLE) {
                            adComingView.layoutParams = adComingView.buildAdLayoutParams()
                            adComingView.requestLayout()
                        }
                        controlView.updateOrientationButton()
                        if (controlView.speedView != null) {
                            controlView.updateSpeedLayout()
                        }
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Puts the window's original callback back so key events stop reaching this view. This
        // requires onAttachedToWindow to have set keyEventHelper.
        keyEventHelper.window.callback = keyEventHelper.delegate
        keyEventHelper.keyListener = null
    }

    override fun onEnterFloat() {
        // onPlayerSwitch detaches this view from the same registry.
        PlayerListenerRegistry.addListener(this)
    }

    override fun onMediaInfoBufferingEnd() {
        callback?.onMediaInfoBufferingEnd()
    }

    override fun onMediaInfoBufferingStart() {
        callback?.onMediaInfoBufferingStart()
    }

    override fun onPlayerComplete() {
        callback?.onPlayerComplete()
    }

    override fun onPlayerError() {
        callback?.onPlayerError()
    }

    override fun onPlayerPause() {
        callback?.onPlayerPause()
        // Lets the screen time out while paused; onPlayerStart sets the flag again.
        com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)!!.window
            .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPlayerStart() {
        callback?.onPlayerStart()
        com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)!!.window
            .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPlayerSwitch() {
        PlayerListenerRegistry.detachListener(this)
    }

    override fun setBrightness(brightness: Int) {
        com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)?.window?.run {
            val params = attributes
            // Scales brightness to the window's range by dividing by
            // ScreenUtils.getMaxBrightness(): with a max of 255, 51 gives 0.2. Only a result of
            // exactly 0 becomes 0.01, so the override never asks for zero; values outside 0..1
            // pass through unchanged.
            params.screenBrightness = (brightness.toFloat() / ScreenUtils.getMaxBrightness())
                .let { if (it.toDouble() in 0.0..1.0 && it == 0f) 0.01f else it }
            attributes = params
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        com.didiglobal.booster.instrument.c.logInfo(TAG, "onRestoreInstanceState")
        // Throws ClassCastException for any state other than the SavedState built by
        // onSaveInstanceState.
        state as SavedState
        originalOrientation = state.mOriginalOrientation
        originalSystemUiVisibility = state.mOriginalSystemUiVisibility
        originalBrightness = state.mOriginalBrightness
        originalCutoutMode = state.mOriginalLayoutInDisplayCutoutMode
        // The saved playing position goes back into the params as videoListIndex.
        state.mPlayerUiParamsImpl?.run {
            videoListIndex = state.mCurrentPlayingPosition
        }
        // Only a view without params starts playback from the saved ones; a view that already has
        // data keeps it.
        if (data == null) {
            data = state.mPlayerUiParamsImpl
            startPlayback(true)
            // startPlayback captured the window as the player left it; the restored originals stand.
            originalOrientation = state.mOriginalOrientation
            originalSystemUiVisibility = state.mOriginalSystemUiVisibility
            originalBrightness = state.mOriginalBrightness
            originalCutoutMode = state.mOriginalLayoutInDisplayCutoutMode
        }
        // Runs after startPlayback, so the saved tag replaces the one it chose, while presenter
        // stays the one already fetched.
        tag = state.mTag
        presenter?.let { p ->
            com.didiglobal.booster.instrument.c.logDebug("QT_PlayerPresenter", "onRestoreInstanceState")
            val model = p.playerModel
            if (model != null) {
                p.isAudioMode = state.mVideoToAudio
                // A view restored in audio mode stops the background player service and returns to
                // video mode, so isAudioMode is false afterwards.
                if (p.isAudioMode) {
                    VideoPlayerService.stop(p.context!!)
                    p.stateListener = null
                    p.isAudioMode = false
                }
                p.videoInfo = model.getCurrentVideo()
                p.orientationMode = state.mOrientationMode
                // Locks to the orientation the configuration had when the state was saved.
                p.lockOrientation(state.mCurrentOrientation)
            }
        }
        // Only the parent's part is passed up, because View rejects a state object of another
        // class.
        super.onRestoreInstanceState(state.superState)
    }

    override fun onSaveInstanceState(): Parcelable? {
        // If the parent saves nothing, null is returned and none of this view's values are kept.
        super.onSaveInstanceState()?.let {
            val state = SavedState(it)
            state.mOriginalOrientation = originalOrientation
            state.mOriginalSystemUiVisibility = originalSystemUiVisibility
            state.mOriginalBrightness = originalBrightness
            state.mOriginalLayoutInDisplayCutoutMode = originalCutoutMode
            state.mPlayerUiParamsImpl = data
            presenter?.let { p ->
                com.didiglobal.booster.instrument.c.logDebug("QT_PlayerPresenter", "onSaveInstanceState")
                val model = p.playerModel
                if (model != null) {
                    // One VideoListSaver is created per presenter, reused on later saves and
                    // handed to TaskExecutor.execute while the state is built.
                    if (p.pendingTask == null) p.pendingTask = VideoListSaver(p)
                    TaskExecutor.execute(
                        0,
                        p.pendingTask
                    )
                    // onRestoreInstanceState writes this back as the params' videoListIndex.
                    state.mCurrentPlayingPosition = model.currentPos
                    state.mVideoToAudio = p.isAudioMode
                    state.mOrientationMode = p.orientationMode
                    p.context?.run {
                        // Taken from the presenter context's configuration and passed to
                        // lockOrientation on restore.
                        state.mCurrentOrientation = resources.configuration.orientation
                    }
                }
            }
            return state
        }
        return null
    }

    /**
     * Must run before the player changes the window. It records orientation, system UI visibility,
     * cutout mode and brightness, and on Android P and later switches the cutout mode to short
     * edges right after recording it.
     */
    fun saveWindowState() {
       com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)!!.run {
           originalOrientation = requestedOrientation
           originalSystemUiVisibility = window.decorView.systemUiVisibility
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               originalCutoutMode = window.attributes.layoutInDisplayCutoutMode
               window.attributes.run {
                   layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                   window.attributes = this
               }
           }
           // Read after the cutout change, which does not alter screenBrightness.
           originalBrightness = window.attributes.screenBrightness
           // Records whether translucent navigation was already set, before setupWindowFlags may
           // add it.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
               translucentNavigation = com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)
                   ?.let { hasWindowFlag(it, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) } ?: false
           }
       }
    }

    /**
     * Adds translucent navigation only when it is missing, then sets the short-edges cutout mode;
     * the second part needs getActivity to find an activity.
     */
    fun setupWindowFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)?.let {
                if (!hasWindowFlag(it, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION))
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)?.window
                        ?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
        val u = com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)!!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            u.window.attributes.run {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                u.window.attributes = this
            }
        }
    }

    fun onStop(isDestroy: Boolean) {
        // Without overlay permission, leaving records a switch_outside action.
        if (!OverlayPermission.isOverlayGranted()) {
            PublishHostLocator.getHostBuilder("play_action")
                .put("type", "video")
                .put("act", "switch_outside")
                .setMode(5)
        }
        playState = 2
        presenter?.let { p ->
            com.didiglobal.booster.instrument.c.logDebug("QT_PlayerPresenter", "onStop")
            val audioOnly = p.isAudioMode
            // Marks audio mode as playing in the background.
            if (audioOnly) p.isInBackgroundPlay = true
           if (p.isPlayerReleased) p.isPlayerReleased = false
            // Parsed as (isBackPressed && !audioOnly) || isPlayerInited || isScreenLocked; when
            // true, the three flags are cleared and nothing is paused or floated. Example: back
            // pressed in audio mode with the other two false evaluates to false, so the audio
            // branch starts the service.
            if (p.isBackPressed && !audioOnly || p.isPlayerInited || p.isScreenLocked) {
                p.isBackPressed = false
                p.isPlayerInited = false
                p.isScreenLocked = false
            } else if (audioOnly) {
                // Audio mode hands playback to VideoPlayerService under the presenter key; a null
                // presenter context is only logged.
                p.context?.let {
                    VideoPlayerService.start(it, p.presenterKey, true)
                } ?: com.didiglobal.booster.instrument.c.logError("QT_PlayerPresenter", "mContext is null", NullPointerException())
            } else {
                // Float play starts only when it is enabled, the player's screen is on, and
                // neither the view nor the presenter is being destroyed.
                if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isFloatPlayEnabled() &&
                    p.playerWrapper?.playerManager?.screenOn == true && !isDestroy && !p.isDestroying
                ) p.enterFloat(false, 0, false)
                val wrapper = p.playerWrapper
                // In play mode 0 the player is paused and its position written into the video's
                // history info, which is created first if absent. playerModel and videoInfo must
                // be non-null.
                if (wrapper != null && p.playerModel!!.playMode == 0) {
                    // Stored so that onResume restarts playback only if it was running.
                    p.isAdShowing = p.isPlaying()
                    wrapper.pausePlayer()
                    (p.videoInfo!!.videoInfo.historyInfo ?: PlayerVideoHelper.createHistoryInfo(p.videoInfo!!.videoInfo).also {
                        p.videoInfo!!.videoInfo.historyInfo = it
                    }).run {
                        currentPos = wrapper.getCurrentPosition().toLong()
                        positionKeyValue = wrapper.getCurrentPositionKeyValue()
                    }
                    // For player types accepted by LanguageUtils.isWebType, the duration is
                    // reported and the player manager fully released, and isSurfaceReset records
                    // that release.
                    if (LanguageUtils.isWebType(wrapper.getPlayerType())) {
                        com.didiglobal.booster.instrument.c.logDebug("QT_LocalMediaPlayerWrapper",
                            "destroyForOutputSurfaceWorkaround")
                        CommonUtils.reportDurationStat(wrapper.playParams, wrapper.playerManager, "normal")
                        wrapper.playerManager!!.releaseAll()
                        wrapper.isSurfaceReset = true
                    }
                }
                val controlView = p.controllerViews as PlayerControlView?
                if (controlView != null) {
                    // Pending controller messages 1 and 2 are dropped and visible controls hidden.
                    controlView.handler?.removeMessages(1)
                    controlView.handler?.removeMessages(2)
                    if (controlView.showing) {
                        controlView.hide()
                    }
                }
                // Runs only in this branch, not in the back-pressed, inited or locked case nor in
                // audio mode.
                p.saveProgressHistory()
            }
        }
       // Runs on every onStop after the presenter handling. System UI and cutout go back to the
       // captured values, keep-screen-on is cleared, and translucent navigation is removed unless
       // it was set before.
       com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)!!.run {
           window.decorView.systemUiVisibility = originalSystemUiVisibility
           com.didiglobal.booster.instrument.c.logInfo(TAG, "OriginalSystemUiVisibility:$originalSystemUiVisibility")
           window.attributes.apply {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) layoutInDisplayCutoutMode = originalCutoutMode
               window.attributes = this
           }
           window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !translucentNavigation) window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
       }
    }

    /**
     * Inner so it can read this view's presenter; startPlayback registers it for
     * volumeChangedAction.
     */
    inner class VolumeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && context != null) {
                // Reacts only to music-stream changes; the -1 default rejects intents without the
                // stream extra.
                if (volumeChangedAction == intent.action &&
                        intent.getIntExtra(volumeStreamExtra, -1) == AudioManager.STREAM_MUSIC) {
                    var zeroVolume = false
                    // Reads the actual stream volume, not the intent: 0 mutes the presenter and
                    // any other value unmutes it. Lowering to 0 calls setMute(true, ""), and
                    // raising it back to 1 calls setMute(false, "").
                    if ((context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(
                                    AudioManager.STREAM_MUSIC) == 0) {
                        zeroVolume = true
                        presenter?.setMute(zeroVolume,"")
                    } else {
                        zeroVolume = false
                        presenter?.setMute(zeroVolume,"")
                    }
                }
            }
        }
    }

    /**
     * The parcel constructor reads fields in exactly the order writeToParcel writes them, so a new
     * field must go at the same position in both.
     */
    class SavedState : AbsSavedState {
        var mOriginalOrientation = Configuration.ORIENTATION_PORTRAIT
        var mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT
        var mOriginalSystemUiVisibility = 0
        var mOriginalBrightness = 0f
        var mOriginalLayoutInDisplayCutoutMode = 0
        var mCurrentPlayingPosition = 0
        /**
         * Written with writeSerializable, so PlayerUiParams must be Serializable.
         */
        var mPlayerUiParamsImpl: PlayerUiParams? = null
        var mVideoToAudio = false
        var mOrientationMode = 0
        var mTag: String? = null

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads without a loader; the ClassLoaderCreator uses the two-argument constructor when a
         * loader is available.
         */
        constructor(source: Parcel) : this(source, null)

        constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
            mOriginalOrientation = source.readInt()
            mOriginalSystemUiVisibility = source.readInt()
            mOriginalBrightness = source.readFloat()
            mOriginalLayoutInDisplayCutoutMode = source.readInt()
            mCurrentPlayingPosition = source.readInt()
            mPlayerUiParamsImpl = source.readSerializable() as PlayerUiParams?
            mVideoToAudio = source.readByte() != 0.toByte()
            mOrientationMode = source.readInt()
            mCurrentOrientation = source.readInt()
            // readString returns null when a null mTag was written.
            mTag = source.readString()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(mOriginalOrientation)
            out.writeInt(mOriginalSystemUiVisibility)
            out.writeFloat(mOriginalBrightness)
            out.writeInt(mOriginalLayoutInDisplayCutoutMode)
            out.writeInt(mCurrentPlayingPosition)
            // Clears encryptIndex on the same params object that data holds, so saving state also
            // clears it on the live params.
            mPlayerUiParamsImpl?.run {
                if (encryptIndex != null) encryptIndex = null
            }
            out.writeSerializable(mPlayerUiParamsImpl)
            out.writeByte((if (mVideoToAudio) 1 else 0).toByte())
            out.writeInt(mOrientationMode)
            out.writeInt(mCurrentOrientation)
            out.writeString(mTag)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> =
                    object : Parcelable.ClassLoaderCreator<SavedState> {
                        // With a loader available, super reads the nested parent state using it.
                        override fun createFromParcel(source: Parcel, loader: ClassLoader?) = SavedState(source, loader)
                        override fun createFromParcel(source: Parcel) = SavedState(source)
                        override fun newArray(size: Int) = arrayOfNulls<SavedState?>(size)
                    }
        }
    }

    /**
     * Action and stream-type extra of the platform's volume-changed broadcast, matched by
     * VolumeChangeReceiver.
     */
    val volumeChangedAction = "android.media.VOLUME_CHANGED_ACTION"
    val volumeStreamExtra = "android.media.EXTRA_VOLUME_STREAM_TYPE"
}
