/*
 * Runs video playback in a floating overlay window. The constructor does all setup: it removes any
 * window already stored under the "float" tag, restores or computes the window size and position,
 * registers the new window in FloatWindowManager.windowMap, and binds the session's
 * PlayerPresenter to this screen. Controller callbacks turn taps into seeks, zoom steps, mute
 * toggles and exits to full screen. Player events update the loading, play and mute state. A
 * pen-drive observer and a volume receiver are registered at creation and removed in onDismiss.
 * The companion's show either builds a new FloatPlayer or switches the video in the window that is
 * already open.
 */
package com.galrifen.pl.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.graphics.PointF
import android.media.AudioManager
import android.os.Build
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.utils.MediaLog
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.pendrive.PendriveManager
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.floatwindow.FloatPlayerControllerView
import com.galrifen.pl.ui.floatwindow.FloatWindowManager
import com.galrifen.pl.ui.floatwindow.impl.FloatWindowImpl
import com.galrifen.pl.ui.floatwindow.interfaces.FloatWindow
import com.galrifen.pl.ui.floatwindow.interfaces.FloatWindowListener
import com.galrifen.pl.ui.floatwindow.utils.FloatWindowUtils
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.mvp.PlayerScreen
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.pl.ui.publish.SeekConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * Acts as three things at once: the presenter's screen, the controller view's callback, and the
 * float window's listener. Callers only construct it, and afterwards it is reached through the
 * window config that holds it.
 */
class FloatPlayer constructor(var sessionTag: String, playerUiParams: PlayerUiParams, from: String) : PlayerScreen,
    FloatPlayerControllerView.ControllerCallback, FloatWindowListener {

    /**
     * Overlay content view. It is created in initFloatWindow before anything reads it, and it is
     * both the window's view and the presenter's player container.
     */
    lateinit var mFloatControllerView: FloatPlayerControllerView
    /**
     * Set once during init. Methods that use !! on it assume init finished without throwing.
     */
    private var floatWindow: FloatWindow? = null
    private lateinit var mPresenter: PlayerPresenter
    private val playerUiParams: PlayerUiParams = playerUiParams
    private var fromSource: String = from
    /**
     * Kept as a field so that the same instance passed to observeForever can be removed in
     * onDismiss.
     */
    private val penDriveObserver = PenDriveObserver()
    private val volumeChangedAction = "android.media.VOLUME_CHANGED_ACTION"
    private val volumeStreamExtra = "android.media.EXTRA_VOLUME_STREAM_TYPE"
    /**
     * Starts at ORIGIN and is recomputed from the restored width in applyZoomMode. The branch in
     * onZoomClick reads it.
     */
    private var zoomMode = ZOOM_MODE_ORIGIN
    /**
     * Non-null from registration in init until onDismiss unregisters it and clears it.
     */
    private var volumeReceiver: VolumeChangeReceiver? = null

    init {
        initFloatWindow()
    }

    private fun initFloatWindow() {
        // Clears a leftover "float" window first, so the duplicate-tag check further down does not
        // throw when a second player is built.
        var wm = FloatWindowManager.windowMap
        if (wm?.get("float") != null && wm.containsKey("float")) {
            wm["float"]?.dismiss()
            wm["float"]?.destroy()
            wm.remove("float")
        }
        var isFistEnterFloat = "0"
        // The preference is flipped on the first entry only. That makes isFistEnterFloat "1" and
        // posts the first-entry event exactly once per install data.
        if (AudioPreferences.getBoolean2("first_enter_float_mode", true)) {
            isFistEnterFloat = "1"
            AudioPreferences.putBoolean2("first_enter_float_mode", false)
            EventBus.getDefault().post("first_enter_float_window")
        }
        EventBus.getDefault().post("enter_float_window")
        PublishHostLocator.getHostBuilder("enter_float_play")
            .put("from", fromSource)
            .put("type", "float")
            .put("new", isFistEnterFloat).report()
        LocalStatisticsHelper.increment("float_play_count")
        c.logDebug(
            FloatPlayer::class.java.simpleName,
            "initFloatWindow"
        )
        // A blank tag is replaced with a random UUID, so the controller view and the presenter
        // lookup still get a distinct key.
        if (sessionTag.isBlank()) {
            sessionTag = UUID.randomUUID().toString()
        }
        mFloatControllerView =
            FloatPlayerControllerView(CommonEnv.getContext(), sessionTag)
        // A fresh config replaces the shared default each time, so no setting carries over from an
        // earlier window.
        FloatWindowManager.defaultConfig = FloatWindowManager.FloatConfig(CommonEnv.getContext())
        FloatWindowManager.defaultConfig.let {
            it.minWidth = 0
            it.minHeight = 0
            it.maxWidth = 0
            it.tag = "float"
            it.view = mFloatControllerView
            it.onPositionChanged = FloatPlayerProgressCallback(this)
            it.listener = this
            // The default size uses the first ratio of the screen's short side. For a 1080-pixel
            // short side that is 691 by 388.
            var width =
                (zoomRatios[0].first * getScreenShortSide(it.context)).toInt()
            var height =
                (zoomRatios[0].second * getScreenShortSide(it.context)).toInt()

            it.defaultWidth = width
            it.defaultHeight = height

            // 获取之前保存的浮窗位置、宽高，-1表示之前没有保存
            var x = AudioPreferences.getInt2("x", -1)
            var y = AudioPreferences.getInt2("y", -1)
            width = AudioPreferences.getInt2("width", -1)
            height = AudioPreferences.getInt2("height", -1)

            // Only the saved x decides whether a saved layout exists. The saved width and height
            // are then clamped to the screen.
            if (x != -1) {
                val screenWidth = b.getScreenWidth(CommonEnv.getContext())
                val screenHeight = b.getScreenHeight(CommonEnv.getContext())
                // Only one side is clamped, and the other is recomputed at 16:9. For example, a
                // saved width of 1200 on a 1080-wide screen becomes 1080 by 607.
                if (width > screenWidth) {
                    width = screenWidth
                    height = width * 9 / 16
                } else if (height > screenHeight) {
                    height = screenHeight
                    width = height * 16 / 9
                }
                // Pulls the window back inside the screen. With screen width 1080, width 691 and
                // saved x 600, x becomes 389.
                if (x + width > screenWidth) {
                    x = screenWidth - width
                } else if (x < 0) {
                    x = 0
                }
                if (y + height > screenHeight) {
                    y = screenHeight - height
                } else if (y < 0) {
                    y = 0
                }

                // Sets the zoom mode and the zoom button from the restored width, so the next zoom
                // click steps from the right mode.
                applyZoomMode(width)
                it.x = x
                it.y = y
                it.width = width
                it.height = height

            } else {
                // 默认浮窗宽高按屏幕短边的第一档比例，横向位置按短边剩余比例，纵向位置为长边的45%
                it.width = (zoomRatios[0].first * getScreenShortSide(it.context)).toInt()
                it.height = (zoomRatios[0].second * getScreenShortSide(it.context)).toInt()
                // On a 1080 short side, x is 388, which places the 691-wide window flush with the
                // right edge. On a 2340 long side, y is 1053.
                it.x = ((1 - zoomRatios[0].first) * getScreenShortSide(it.context)).toInt()
                it.y = (0.45F * getScreenLongSide(it.context)).toInt()
            }
            // The shared map is created lazily on the first window.
            if (FloatWindowManager.windowMap == null) {
                FloatWindowManager.windowMap = HashMap()
            }
            if (FloatWindowManager.windowMap!!.containsKey(it.tag)) {
                throw IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow")
            }
            val fw = FloatWindowImpl(
                it
            )
            FloatWindowManager.windowMap!![it.tag] = fw
            floatWindow = fw
            // The presenter is looked up by session tag, so the float screen reuses the playback
            // state of the screen that launched it.
            mPresenter = PlayerPresenter.getPresenter(sessionTag)
            mPresenter.onCreate(CommonEnv.getContext(), playerUiParams, this, false)
            mFloatControllerView.setControllerCallback(this)
            // Marks the show time. The double-tap and full-screen guards compare against it, and
            // onDismiss uses it for the reported duration.
            lastShowTime = System.currentTimeMillis()

            var isBuffering = false
            val playerWrapper = mPresenter.playerWrapper
            if (playerWrapper != null) {
                c.logDebug("QT_LocalMediaPlayerWrapper", "isBuffering")
                val playerManager = playerWrapper.playerManager
                if (playerManager != null) {
                    MediaLog.debug("QT_MediaPlayerManager", "isBuffering")
                    // The flag is true when the player state reports started. In that case the
                    // loading check runs. Otherwise the play button mirrors isPlaying.
                    isBuffering = playerManager.player?.playerState?.started == true
                }
            }
            if (isBuffering) {
                updateLoadingStatus()
            } else {
                hideLoading()
                if (mPresenter.isPlaying()) {
                    mFloatControllerView.setPlayStatus(true)
                } else {
                    mFloatControllerView.setPlayStatus(false)
                }
            }
            mFloatControllerView.setMuteStatus(mPresenter.isMuted)
            // observeForever has no lifecycle owner, so the removal in onDismiss is the only thing
            // that stops callbacks to this instance.
            PenDriveManager.devicesLiveData.observeForever(penDriveObserver)
            volumeReceiver = VolumeChangeReceiver()
            CommonEnv.getContext()
                .registerReceiver(volumeReceiver, IntentFilter(volumeChangedAction))
        }
    }

    fun getPresenter() = mPresenter

    fun hideLoading() {
        mFloatControllerView.setLoadingStatus(false)
    }

    /**
     * Shows the spinner only when the video is not yet playable. A null videoInfo counts as not
     * playable. YouTube videos below Lollipop hide the play control instead and never show the
     * spinner.
     */
    fun updateLoadingStatus() {
        val isYoutube = mPresenter.isYoutubeVideo
        if (isYoutube && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mFloatControllerView.setPlayStatusVisiable(false)
            return
        }
        val isPlayable = mPresenter.videoInfo?.isPlayable() ?: false
        if (isPlayable) {
            return
        }
        mFloatControllerView.setLoadingStatus(true)

    }

    /**
     * Classifies a width against the screen width. At 99% or more it is FILL. At (0.8 - 0.02) =
     * 78% or more it is FIXED, which is 842 px on a 1080-wide screen. Anything narrower is ORIGIN,
     * so 691 px is ORIGIN.
     */
    fun applyZoomMode(width: Int) {
        if (width >= b.getScreenWidth(CommonEnv.getContext()) * 0.99) {
            zoomMode = ZOOM_MODE_FILL
            mFloatControllerView.setZoomStatus(true)
        } else {
            val screenWidth = b.getScreenWidth(CommonEnv.getContext()).toFloat()
            zoomMode = if (width >= (zoomRatios[ZOOM_MODE_FIXED - 1].first - 0.02F) * screenWidth) {
                ZOOM_MODE_FIXED
            } else {
                ZOOM_MODE_ORIGIN
            }
            mFloatControllerView.setZoomStatus(false)
        }
    }

    /**
     * Refreshes the window and then shows it. show uses !!, so this must not run before init has
     * set floatWindow.
     */
    override fun hideControls() {
        c.logDebug(
            FloatPlayer::class.java.simpleName,
            "onAddPlayerView"
        )
        floatWindow?.refresh()
        floatWindow!!.show()
    }

    override fun onFastForward() {
        PublishHostLocator.getHostBuilder("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "fast_forward").setMode(5)
        // A wrapperState of 0 shows a toast instead of seeking.
        if (mPresenter.wrapperState == 0) {
            ToastUtils.showResToast(R.string.t9)
        } else {
            mPresenter.playerWrapper?.let {
                val pos =
                    it.getCurrentPosition().toInt()
                // The seek step is multiplied by 1000 and added to the current position. For
                // example, position 30000 with a step of 10 gives 40000.
                it.seekTo(pos + SeekConfig.getDoubleTapSeekStep() * 1000,
                    2)
            }
        }
    }

    /**
     * Steps ORIGIN to FIXED to FILL and back to ORIGIN, resizing against the screen width. The
     * list index is mode - 1, so FIXED on a 1080-wide screen is 864 by 486. The chosen next mode
     * is sent in the report.
     */
    override fun onZoomClick() {
        val defaultShowWidth =
            b.getScreenWidth(CommonEnv.getContext()).toFloat()
        val nextMode = when (zoomMode) {
            ZOOM_MODE_ORIGIN -> {
                val ratio =
                    zoomRatios[ZOOM_MODE_FIXED - 1]
                floatWindow?.updatePosition(
                    (defaultShowWidth * ratio.first).toInt(),
                    (defaultShowWidth * ratio.second).toInt(),
                    PointF(0F, 0F)
                )
                ZOOM_MODE_FIXED
            }
            ZOOM_MODE_FIXED -> {
                val ratio =
                    zoomRatios[ZOOM_MODE_FILL - 1]
                floatWindow?.updatePosition(
                    (defaultShowWidth * ratio.first).toInt(),
                    (defaultShowWidth * ratio.second).toInt(),
                    PointF(0F, 0F)
                )
                ZOOM_MODE_FILL
            }
            ZOOM_MODE_FILL -> {
                val ratio =
                    zoomRatios[ZOOM_MODE_ORIGIN - 1]
                floatWindow?.updatePosition(
                    (defaultShowWidth * ratio.first).toInt(),
                    (defaultShowWidth * ratio.second).toInt(),
                    PointF(0F, 0F)
                )
                ZOOM_MODE_ORIGIN
            }
            else -> {
                ZOOM_MODE_ORIGIN
            }
        }
        PublishHostLocator.getHostBuilder("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "magnifier")
            .put("state", nextMode.toString()).setMode(5)
    }

    override fun onFastBackward() {
        PublishHostLocator.getHostBuilder("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "rewind").setMode(5)
        if (mPresenter.wrapperState == 0) {
            ToastUtils.showResToast(R.string.t9)
        } else {
            mPresenter.playerWrapper?.let {
                var pos =
                    it.getCurrentPosition().toInt() - SeekConfig.getDoubleTapSeekStep() * 1000
                if (pos < 0) pos = 0
                it.seekTo(pos,
                    2)
            }
        }
    }

    override fun onDoubleTap() {
        // Ignored while the window is being dragged, or within 800 ms of showing, so the gesture
        // that opened or moved the window does not also exit it.
        if (FloatWindowUtils.isDragging) return
        if (System.currentTimeMillis() - lastShowTime < FULL_SCREEN_ENABLE_MIN_DELAY) return
        PublishHostLocator.getHostBuilder("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "double_click").setMode(5)
        // Sets the exit source before exitFloat, so onDismiss reports "double_click" rather than
        // "auto".
        actionSource = "double_click"
        mPresenter.exitFloat()
        b.putBoolean("has_double_click_float", true)
    }

    override fun onVolumeClick() {
        try {
            mPresenter.toggleMute("float_play")
            mFloatControllerView.setMuteStatus(mPresenter.isMuted)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPlayPauseClick() {
        mPresenter.playerWrapper?.togglePlay("float_play")
    }

    override fun onCloseClick() {
        actionSource = "close"
        PublishHostLocator.getHostBuilder("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "exit").setMode(5)
        // Passes the presenter's key, so onFloatDestroy reaches this session's presenter rather
        // than whichever is current.
        val key = mPresenter.presenterKey
        dismissFloatWindow(sessionTag = key)
    }

    override fun onFullScreenClick() {
        if (FloatWindowUtils.isDragging) return
        if (System.currentTimeMillis() - lastShowTime < FULL_SCREEN_ENABLE_MIN_DELAY) return
        PublishHostLocator.getHostBuilder("play_action")
            .put("type", "video")
            .put("from", "float_play")
            .put("act", "click_full").setMode(5)
        actionSource = "button"
        mPresenter.exitFloat()
    }

    override fun onMove() {
    }

    /**
     * Requires the window's view to be a FrameLayout. The presenter attaches the player view into
     * it.
     */
    override fun getPlayerViewContainer(): FrameLayout {
        return floatWindow!!.view as FrameLayout
    }

    override fun onDismiss() {
        // Elapsed time since init set lastShowTime. It is reported with the exit source, and both
        // are then reset so the next window starts clean.
        val costTime = System.currentTimeMillis() - lastShowTime
        PublishHostLocator.getHostBuilder("exit_float_play")
            .put("from", actionSource)
            .put("duration", costTime.toString()).report()
        actionSource = "auto"
        lastShowTime = 0
        EventBus.getDefault().post("float_window_dismiss")
        // Undoes both registrations made at the end of init. The receiver is cleared so it is not
        // unregistered twice.
        CommonEnv.getContext().unregisterReceiver(volumeReceiver!!)
        volumeReceiver = null
        PenDriveManager.devicesLiveData.removeObserver(penDriveObserver)
    }

    override fun onHide() {
    }

    override fun onEnterFloat() {
    }

    override fun onPlayerComplete() {
    }

    override fun onPlayerError() {
    }

    override fun setBrightness(brightness: Int) {
        floatWindow!!.setAnimDuration(brightness)
    }

    /**
     * The window is made non-touchable while paused and touchable again in onPlayerStart.
     */
    override fun onPlayerPause() {
        mFloatControllerView.setPlayStatus(false)
        floatWindow?.setTouchable(false)
    }

    override fun onPlayerStart() {
        mFloatControllerView.setLoadingStatus(false)
        mFloatControllerView.setPlayStatus(true)
        floatWindow?.setTouchable(true)
        hideLoading()
    }

    override fun onBackEvent(isKernelH: Boolean) {
        val key = mPresenter.presenterKey
        dismissFloatWindow(sessionTag = key)
    }

    override fun onCastBackEvent() {
    }

    override fun onShow() {

    }

    override fun onPlayerSwitch() {
        updateLoadingStatus()
    }

    override fun onMediaInfoBufferingStart() {
        updateLoadingStatus()
    }

    override fun onMediaInfoBufferingEnd() {
        hideLoading()
    }

    /**
     * Runs the drive check on the IO dispatcher. It returns quietly when there is no current
     * presenter or video.
     */
    inner class PenDriveObserver : Observer<List<PendriveManager>> {
        override fun onChanged(penDriveList: List<PendriveManager>) {
            GlobalScope.launch(Dispatchers.IO) {
                val p = PlayerPresenter.currentPresenter ?: return@launch
                val videoInfo = p.videoInfo ?: return@launch
                // 当前播放的文件位于变化的U盘上时关闭浮窗
                if (b.isOnRemovedDrive(videoInfo.getFilePath(), penDriveList)) {
                    // Closing touches the window and views, so it switches back to the main
                    // thread.
                    withContext(Dispatchers.Main) {
                        onCloseClick()
                    }
                }
            }
        }

    }

    /**
     * Listens for volume broadcasts on the music stream only. Volume 0 mutes the presenter and
     * button, and any other level unmutes them, so a hardware key press from 0 to 1 clears mute.
     */
    inner class VolumeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && context != null && volumeChangedAction == intent.action) {
                val type = intent.getIntExtra(volumeStreamExtra, -1)
                if (type == AudioManager.STREAM_MUSIC) {
                    val audioManager =
                        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    var isZero = false
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                        isZero = true
                    }
                    mPresenter.setMute(isZero, "float_play")
                    mFloatControllerView.setMuteStatus(isZero)
                }
            }
        }

    }

    companion object {
        /**
         * In milliseconds. The double-tap and full-screen handlers are ignored for this long after
         * the window is shown.
         */
        private const val FULL_SCREEN_ENABLE_MIN_DELAY = 800
        private const val ZOOM_MODE_ORIGIN = 1
        private const val ZOOM_MODE_FIXED = 2
        private const val ZOOM_MODE_FILL = 3
        /**
         * Kept in the companion, so the value is shared by every FloatPlayer and survives between
         * windows.
         */
        private var lastShowTime = 0L
        /**
         * Read by onDismiss for the exit report and reset to "auto" there. Exit handlers set it
         * just before triggering a dismiss.
         */
        var actionSource = "auto"

        // 三档浮窗宽高相对屏幕的比例
        private val zoomRatios = listOf<Pair<Float, Float>>(
            Pair(0.64F, 0.36F),
            Pair(0.8F, 0.45F),
            Pair(1F, 0.5625F)
        )

        private fun getScreenRealSize(context: Context): Point {
            val point = Point()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(point)
            return point
        }

        /**
         * The smaller dimension is the same in portrait and landscape, which keeps the default
         * window size independent of rotation.
         */
        private fun getScreenShortSide(context: Context): Int {
            val point = getScreenRealSize(context)
            return min(point.x, point.y)
        }

        private fun getScreenLongSide(context: Context): Int {
            val point = getScreenRealSize(context)
            return max(point.x, point.y)
        }

        @JvmStatic
        fun isFloatShowing(): Boolean {
            // Returns false when the map was never created or no "float" entry exists.
            return FloatWindowManager.windowMap?.get("float")?.isShowing() ?: false
        }


        /**
         * Always removes the window. Only when isStopAudio is true does it also post the back
         * event and destroy the float state of the tagged presenter, or of the current presenter
         * when the tag is blank.
         */
        fun dismissFloatWindow(isStopAudio: Boolean = true, sessionTag: String = "") {
            c.logDebug(
                "FloatPlayer",
                "dismiss"
            )
            val wm = FloatWindowManager.windowMap
            if (wm != null && wm.containsKey("float")) {
                wm["float"]?.dismiss()
                wm["float"]?.destroy()
                wm.remove("float")
            }
            if (isStopAudio) {
                EventBus.getDefault().post("player_float_back")
                var p = PlayerPresenter.currentPresenter
                if (sessionTag.isNotBlank()) {
                    p = PlayerPresenter.getPresenter(sessionTag)
                }
                p?.onFloatDestroy()
            }
        }

        /**
         * 创建或更新浮动播放器
         * @param from 来源

         * @param playerUiParams 播放参数
         */
        fun show(sessionTag: String, playerUiParams: PlayerUiParams?, from: String) {
            c.logDebug(
                "FloatPlayer",
                "show"
            )
            // Null params with no window create a default one with playEnterFlag 2. Null params
            // while a window is showing do nothing.
            if (playerUiParams == null) {
                if (!isFloatShowing()) {
                    val p = PlayerUiParams.Builder()
                    p.playEnterFlag = 2
                    FloatPlayer(sessionTag, PlayerUiParams(p), from)
                }
            } else {
                if (!isFloatShowing()) {// 还未创建window,创建window
                    // Flag 1 marks params that came from a caller. The constructor alone builds
                    // and registers the window.
                    playerUiParams.playEnterFlag = 1
                    FloatPlayer(sessionTag, playerUiParams, from)
                } else {// 切换视频
                    // A window is already showing, so the current presenter is reused and the
                    // sessionTag argument is ignored.
                    val p = PlayerPresenter.currentPresenter
                    if (p != null) {
                        c.logDebug(
                            "QT_PlayerPresenter",
                            "switchVideo with bundle"
                        )
                        if (p.playerModel != null) {
                            // The old playback is destroyed before the model takes the new params,
                            // and then info is prepared for the selected video.
                            p.performDestroy("switch")
                            val model = p.playerModel!!
                            model.playModeSwitching = false
                            model.uiParams = playerUiParams
                            // A negative list index falls back to 0, so -1 plays the first video.
                            model.setCurrentPos(max(playerUiParams.videoListIndex, 0))
                            p.preparePlayerInfo(p.context, p.playerView, model.getCurrentVideo())
                            // Notifies the view so the loading spinner reflects the new video.
                            p.playerView?.onPlayerSwitch()
                        }
                    }
                }
            }
        }

    }

}
