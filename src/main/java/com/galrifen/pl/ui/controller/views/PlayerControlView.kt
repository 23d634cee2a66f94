package com.galrifen.pl.ui.controller.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.subtitle.ParsedSubtitle
import com.galrifen.bpl.subtitle.StyledCue
import com.galrifen.bpl.subtitle.Subtitle
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.publish.LaunchTracer
import com.galrifen.pl.base.sleep.SleepHelper
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.SafeClickListener
import com.galrifen.pl.base.utils.SpUtils
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.base.utils.AsyncLayoutInflaterHelper
import com.galrifen.pl.base.widget.TipImageView
import com.galrifen.pl.ui.PermissionGrantedAction
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.SubtitleTipConfig
import com.galrifen.bpl.controller.ControllerCallback
import com.galrifen.pl.ui.controller.PlayerViewCallback
import com.galrifen.pl.ui.controller.PlayerControllerCallback
import com.galrifen.pl.ui.controller.views.speedview.CustomSpeedView
import com.galrifen.pl.ui.guide.GuideManager
import com.galrifen.pl.ui.mvp.StartPlaybackAction
import com.galrifen.pl.ui.mvp.EmptyAction
import com.galrifen.pl.ui.mvp.PlayerViewRef
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.mvp.ShowOverlayAction
import com.galrifen.pl.ui.publish.PublishViewController
import com.galrifen.pl.ui.publish.PublishOverlay
import com.galrifen.pl.ui.publish.PublishProxyHelper
import com.galrifen.pl.base.publish.PublishFlag
import com.galrifen.pl.ui.PlayerConfig
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.subtitle.SubtitleManager
import com.galrifen.pl.ui.subtitle.SubtitleProvider
import com.galrifen.pl.ui.subtitle.helper.SubtitleTranslateHelper
import com.galrifen.pl.ui.subtitle.ui.SubtitleSettingDialogFragment
import com.galrifen.pl.ui.ui.VideoPlayerService
import com.galrifen.pl.ui.ui.dialog.Mp3ConvertDialog
import com.galrifen.pl.ui.ui.dialog.VideoListDialogFragment
import com.galrifen.pl.ui.ui.dialog.VideoSettingDialogFragment
import com.galrifen.pl.ui.ui.dialog.VideoZoomDialogFragment
import com.galrifen.pl.ui.ui.widget.SubTitleView
import com.galrifen.pl.ui.utils.ThumbnailLoader
import com.galrifen.pl.ui.utils.VideoInfoUtils
import com.galrifen.pl.ui.utils.getReferrer
import com.galrifen.recg.ConfigChecks
import com.galrifen.recg.RemoteConfig
import com.galrifen.skin.content.res.SkinColorHelper
import com.galrifen.skin.widget.SkinCompatImageView
import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference
import java.util.Formatter
import java.util.Locale

/**
 * The SetTextI18n suppression covers labels built by string concatenation, such as the zoom
 * percentage, the speed label, the offset text and the loading text; the class passes itself as
 * click, long-click, subtitle and setting listener.
 */
@SuppressLint("SetTextI18n")
class PlayerControlView(context: Context, sessionTag: String) :
    ScaleOverlayController(context, sessionTag),
    View.OnClickListener,
    View.OnLongClickListener,
    SubtitleProvider, VideoSettingDialogFragment.VideoSettingListener, PlayerViewRef {

    /** What the repeat view asks of this controller: the playing position, and the entry type (1 records, 0 repeats). */
    class RepeatHostAdapter(@JvmField val controller: PlayerControlView, @JvmField val entryType: Int) : VideoRepeatView.RepeatHost {
        /**
         * Reads through getCurrPosition, so it yields 0 while the controller has no player.
         */
        val currentPosition: Long get() = controller.getCurrPosition()
    }

    companion object {
        @JvmField
        val TAG: String = PlayerControlView::class.java.simpleName

        /**
         * Order in which a tap on the scale icon steps through mode ids: the next mode is
         * modeCycle[(indexOfMode(scaleMode) + 1) % SCALE_MODES.size()]. For example mode 3 sits at
         * index 2, so a tap moves to modeCycle[3] = 4. The long-press zoom dialog receives the
         * same array, so its list follows this order too.
         */
        @JvmField
        var modeCycle = intArrayOf(1, 7, 3, 4, 6, 5, 0)

        @JvmField
        var sAutoHideEnabled = true

        /**
         * Linear search over modeCycle; an id that is not in the array maps to index 0, so the
         * next tap moves to modeCycle[1] = 7 instead of failing.
         */
        @JvmStatic
        fun indexOfMode(mode: Int): Int {
            for (i in modeCycle.indices) if (modeCycle[i] == mode) return i
            return 0
        }
    }

    var extraContainer: ViewGroup? = null
    var speedView: CustomSpeedView? = null
    var videoListDialog: VideoListDialogFragment? = null
    var musicRoot: ConstraintLayout? = null
    /**
     * True from showWithTimeout until hide; while it is false, the next show first refreshes the
     * seek bar through setProgress.
     */
    var showing = false
    var orientationClicked = false
    /**
     * While true, setProgress returns 0 without reading the player and the message 2 loop stops
     * re-posting itself, so the thumb being dragged is not overwritten; onTrackingStopped clears
     * it.
     */
    var dragging = false
    /**
     * Entity offered on the next-video panel; it is compared by identity with presenter.videoInfo
     * to choose between finishing and playing on, between the two report page names, and between
     * the replay and next texts.
     */
    @JvmField var nextVideo: PlayerUIEntity? = null
    /**
     * When true, updateVisibility copies each visibility change onto bannerLayout and reset
     * reports new_video to the presenter.
     */
    var bannerEnabled = false
    /**
     * Playlist index handed to presenter.playIndex when the next-video panel plays on.
     */
    var nextIndex = 0
    var adComingView: AdComingView? = null
    /**
     * Reset to false on every reset; message 262 sets the selected loading icon only while it is
     * false.
     */
    var loadingIconHidden = false
    /**
     * Set while the subtitle view is raised by subtitleLiftOffset; hiding the controls adds the
     * offset back to translationY and clears the flag, and subTitleDragging clears it without
     * moving the view, so the offset is not added back after a drag.
     */
    @JvmField var subtitleLifted = false
    /** The white flash over the video when a screenshot is taken. */
    @JvmField var overlayView2: View? = null
    @JvmField var subtitleLiftOffset = 0f
    /**
     * Copied from isLandscape() of the PublishPanel service on each reset; while false,
     * updateZoomRatio and updateZoomTranslate do nothing, so clearZoom then only resets the
     * gesture view and hides the zoom widgets.
     */
    var ratioZoomEnabled = false
    /**
     * Overlay dialog from the PublishOverlay service; reset dismisses the old one before creating
     * the next unless keepDialog is set, and destroy dismisses it if it is still showing.
     */
    var bufferingDialog: Dialog? = null
    @JvmField var bannerLayout: LinearLayout? = null
    /**
     * The latest bitrate and buffer percent are both kept because onBitrate and onBufferingUpdate
     * each carry only one of them, while the loading text is rebuilt from the pair whichever one
     * arrives.
     */
    var bitrate = 0L
    var bannerTitle: TextView? = null
    var bufferPercent = 0
    var bannerSubtitle: TextView? = null
    /**
     * Constraint sets cloned from two layouts in obtainMusicLayout and applied to the music layout
     * on rotation; they stay null until that first inflation, which is why callers reach them only
     * after calling obtainMusicLayout.
     */
    var portraitSet: ConstraintSet? = null
    var landscapeSet: ConstraintSet? = null
    /**
     * Spins the disc in audio mode; playingState replaces it, and pauseState and reset cancel it
     * and set it to null so a later start builds a fresh animator.
     */
    var rotateAnimator: ObjectAnimator? = null
    /**
     * The recorder and repeat views are inflated from ViewStubs on first use by obtainRecorderView
     * and obtainRepeatView and kept, because a ViewStub can be inflated only once.
     */
    var recorderView: VideoRecorderView? = null
    var repeatView: VideoRepeatView? = null
    /**
     * Next-video panel, inflated on the first showVideoSwitchView; its visibility alone decides
     * isVideoSwitchShowing, which blocks the ad countdown and the buffering indicator.
     */
    @JvmField var videoSwitchView: View? = null
    /**
     * Speed panel root, inflated on the first tap on the speed text; tapping the root itself hides
     * it again.
     */
    var speedContainer: View? = null

    /**
     * Receives sleep timer updates once initSleepTimer has added it with observeForever; destroy
     * removes it. In track-end mode the text shows a fixed string, a positive remainder is
     * formatted with CommonUtils.formatTime, and zero or less hides the text and brings back the
     * AB repeat view if it was showing.
     */
    val sleepObserver: Observer<Long> = Observer { remain ->
        if (sleepTimerText != null) {
            if (SleepHelper.isTrackEnd()) {
                sleepTimerText!!.setText(R.string.a7s)
            } else if (remain > 0L) {
                sleepTimerText!!.text = CommonUtils.formatTime(remain)
            } else {
                sleepTimerText!!.visibility = View.GONE
                if (isShowAbRepeat()) {
                    showAbRepeat()
                }
            }
        }
    }

    var lastZoomRatio = -1.0f
    var lastSeekPosition = -1L

    /**
     * One listener instance registered on the seek bar in the init; onTrackingStopped is where a
     * drag ends.
     */
    val seekChangeListener: ABSeekBar.SeekChangeListener = ProgressSeekListener()

    inner class ProgressSeekListener : ABSeekBar.SeekChangeListener {
        val outer: PlayerControlView get() = this@PlayerControlView
        // Only when this is set and the stop came from the user does the presenter receive the
        // final progress as an AB repeat seek of type 1.
        var seekedByUser = false
        var startProgress = 0

        // Ends a drag: without a player it returns at once; otherwise it seeks inside AB repeat,
        // resyncs subtitles, brings back the bars that the seek panel replaced, refreshes the
        // progress and stops the preview playback.
        fun onTrackingStopped(bar: SeekBar, fromUser: Boolean) {
            val currentPlayer = player ?: return
            val position = currentPlayer.getCurrentPosition()
            if (seekedByUser && fromUser) {
                presenter.seekInAbRepeat(bar.progress, 1)
            }
            syncSubtitle(bar.progress.toLong(), position.toLong())
            // Has to be cleared before setProgress further down, since setProgress leaves the seek
            // bar alone while a drag is flagged.
            dragging = false
            show()
            getSeekPanel().visibility = View.GONE
            // Cancels the animators of the two arrow views in the seek panel so they do not keep
            // running once the panel is gone.
            rootView.findViewById<FastWardArrowView>(R.id.ll).animator.cancel()
            rootView.findViewById<FastWardArrowView>(R.id.lj).animator.cancel()
            topView!!.visibility = View.VISIBLE
            rightBar!!.visibility = View.VISIBLE
            lockButton!!.visibility = View.VISIBLE
            orientationButton!!.visibility = View.VISIBLE
            // Both helpers apply their own checks, so the download and accelerate buttons can stay
            // hidden even though the bars come back.
            showDownload(true, false)
            showAccelerate(true, false)
            floatPlayButton!!.visibility = View.VISIBLE
            // Screenshot is offered only for a local video outside audio mode; see
            // canShowScreenshot.
            if (canShowScreenshot()) {
                screenshotButton!!.visibility = View.VISIBLE
            }
            if (shouldShowRate() && GuideManager.shouldShowGuide(presenter.presenterKey)) {
                rateContainer!!.visibility = View.VISIBLE
            }
            setProgress()
            // Same cleanup as hideOverlay: hide the preview overlay and stop its playback.
            val holder = previewHolder
            if (holder != null) {
                holder.setOverlayVisibility(View.GONE)
                previewHolder!!.stopPlayback()
            }
        }
    }

    /**
     * True between onAnimationStart and onAnimationEnd of the controller fades; updateVisibility
     * and the lock button ignore input while it is set, and reset forces it back to false after
     * hiding everything.
     */
    var animating = false
    var firstFrameRendered = false
    /**
     * When false, showDownload returns at once and leaves downloadLayout exactly as it is, even
     * when asked to hide it.
     */
    @JvmField var downloadEnabled = true
    /**
     * Mode chosen ahead of time; -1 means none, and updateVideoMode moves any other value into
     * scaleMode and sets this back to -1.
     */
    var pendingVideoMode = -1
    /**
     * Set when a recording repeat starts; shouldMeasureWhenOrientationChange returns it.
     */
    @JvmField var recordingStarted = false
    var isAbRepeating = false
    /**
     * Held in a field because the helper keeps only a WeakReference to it (see the init); without
     * this strong reference the listener could be garbage collected and subtitle load results
     * would be lost.
     */
    val subtitleLoadListener: SubtitleTranslateHelper.SubtitleLoadListener = SubtitleStyleListener(this)
    /**
     * Created in the init before any view is bound; show, hide, updateFadeOut and the buffering
     * callbacks all post to it with !!.
     */
    var handler: ControlHandler? = null
    var subtitleHelper: SubtitleTranslateHelper? = null
    /**
     * Display rotation read once in the init; isPortrait queries the rotation again on each call
     * instead.
     */
    var displayRotation = 0
    var previewHolder: PreviewViewHolder? = null
    var settingButton: TipImageView? = null
    var floatButton: TipImageView? = null
    var sleepTimerText: TextView? = null
    @JvmField var topContainer: FrameLayout? = null
    var coverImage: ImageView? = null
    var controllerContainer: ConstraintLayout? = null
    var titleText: TextView? = null
    var ratioView: PlayerRatioView? = null
    var restoreButton: TextView? = null
    var subtitleLayout: LinearLayout? = null
    var rightBar: FrameLayout? = null
    var loadingIcon: ImageView? = null
    @JvmField var topView: View? = null
    @JvmField var bottomView: View? = null
    var loadingView: View? = null
    var loadingLayout: LinearLayout? = null
    var loadingDownloadText: TextView? = null
    var loadingText: TextView? = null
    var downloadLayout: FrameLayout? = null
    var orientationButton: ImageView? = null
    var lockButton: SkinColorFilterImageView? = null
    var floatPlayButton: SkinColorFilterImageView? = null
    var accelerateButton: ImageView? = null
    var screenshotButton: ImageView? = null
    var bottomShadow: View? = null
    var musicButton: TipImageView? = null
    var playlistButton: ImageView? = null
    var subtitleButton: TipImageView? = null
    @JvmField var rateContainer: FrameLayout? = null
    var prevButton: ImageView? = null
    var nextButton: ImageView? = null
    @JvmField var placeholderImage: ImageView? = null
    var speedText: TextView? = null
    var playButton: ImageView? = null

    init {
        // The builder and formatter produce the time strings for the position and duration texts.
        formatBuilder = StringBuilder()
        formatter = Formatter(formatBuilder, Locale.getDefault())
        // Configured seconds become milliseconds and go both into the shared
        // BaseControllerView.sTimeout and into autoHideTimeMs; a value of 5 gives 5000 ms.
        val timeout = PlayerConfig.controllerTimeoutSeconds() * 1000
        BaseControllerView.sTimeout = timeout
        autoHideTimeMs = timeout.toLong()
        handler = ControlHandler(this)
        val ctx = context
        // Without a context nothing is inflated, rootView stays null, and the rootView checks in
        // show, the state callbacks and the handler turn those calls into no-ops.
        if (ctx == null) {
            com.didiglobal.booster.instrument.c.logError(TAG, "context is null")
        } else {
            val playerPresenter = presenter
            // Registers this instance with the presenter before any view work, so presenter calls
            // can reach the controller.
            playerPresenter.controllerViews = this
            val helper = SubtitleTranslateHelper(ctx, playerPresenter.presenterKey)
            subtitleHelper = helper
            helper.resultListener = WeakReference(subtitleLoadListener)
            displayRotation =
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
            // Inflation may fail with an exception or OutOfMemoryError; both are logged and
            // swallowed, leaving rootView null, and initView then reports onMessage(4099, 4353) to
            // the callback. The LaunchTracer lookup only brackets the inflation with trace points.
            try {
                val tracer = io.github.prototypez.appjoint.AppJoint.service(LaunchTracer::class.java)
                if (tracer != null) {
                    tracer.trace("ControllerView inflate start", false)
                }
                // The helper is keyed by the class simple name and the layout id, so it can hand
                // back a view inflated ahead of time for this class.
                rootView = AsyncLayoutInflaterHelper.getInflatedView(context, javaClass.simpleName, R.layout.jh, null)
                if (tracer != null) {
                    tracer.trace("ControllerView inflate end", false)
                }
            } catch (e: Exception) {
                com.didiglobal.booster.instrument.c.logError(TAG, e.message)
                e.printStackTrace()
            } catch (e: OutOfMemoryError) {
                com.didiglobal.booster.instrument.c.logError(TAG, e.message)
                e.printStackTrace()
            }
            // Everything below binds views and runs only when inflation produced a root view.
            val root = rootView
            if (root != null) {
                // The preview holder wraps the root; a finished drag stops its playback and reset
                // detaches its host.
                previewHolder = PreviewViewHolder(root)
                overlayView2 = root.findViewById(R.id.screenshot_flash)
                gestureView = rootView.findViewById(R.id.cy)
                gestureView.setSessionTag(presenter.presenterKey)
                settingButton = rootView.findViewById(R.id.ad9)
                settingButton!!.setOnClickListener(this)
                // The settings button is visible only when isStartPlay() is true on the object
                // obtained for PublishPanel.
                if (!com.didiglobal.booster.instrument.c.r0(PublishPanel::class.java).isStartPlay()) {
                    settingButton!!.visibility = View.GONE
                } else {
                    settingButton!!.visibility = View.VISIBLE
                }
                floatButton = rootView.findViewById(R.id.xz)
                floatButton!!.setOnClickListener(this)
                sleepTimerText = rootView.findViewById(R.id.aaz)
                topContainer = rootView.findViewById(R.id.k0)
                coverImage = rootView.findViewById(R.id.ra)
                controllerContainer = rootView.findViewById(R.id.f4)
                titleText = rootView.findViewById(R.id.ac9)
                val topBar = rootView.findViewById<View>(R.id.avh)
                ratioView = rootView.findViewById(R.id.avf)
                CommonUtils.applyInsets(topBar, 7)
                restoreButton = rootView.findViewById(R.id.avj)
                restoreButton!!.setOnClickListener(this)
                subtitleLayout = rootView.findViewById(R.id.a4a)
                rightBar = rootView.findViewById(R.id.k9)
                loadingIcon = rootView.findViewById(R.id.qt)
                topView = rootView.findViewById(R.id.a6v)
                CommonUtils.applyInsets(topView, 7)
                bottomView = rootView.findViewById(R.id.gd)
                CommonUtils.applyInsets(bottomView, 13)
                CommonUtils.applyInsets(rootView.findViewById<ViewGroup>(R.id.tg), 5)
                CommonUtils.applyInsets(rootView.findViewById<ViewGroup>(R.id.ahr), 5)
                CommonUtils.applyInsets(rootView.findViewById<ViewGroup>(R.id.tu), 5)
                loadingView = rootView.findViewById(R.id.uo)
                loadingLayout = rootView.findViewById(R.id.st)
                loadingDownloadText = rootView.findViewById(R.id.a8f)
                loadingText = rootView.findViewById(R.id.a8e)
                rootView.findViewById<ImageView>(R.id.cd).setOnClickListener(this)
                seekBar = rootView.findViewById(R.id.a2c)
                // Seek events arrive through the shared seekChangeListener; raw touches go
                // separately to ProgressTouchListener, set at the end of the init.
                seekBar.setSeekChangeListener(seekChangeListener)
                seekBar.progressDrawable = DrawableUtils.progressDrawable(
                    1728053247, 0, -1711276033, 0,
                    SkinColorHelper.getColor(context, R.color.player_ui_colorAccent), 0
                )
                durationText = rootView.findViewById(R.id.im)
                durationText.setOnClickListener(ShowLeftTimeClickListener(this))
                positionText = rootView.findViewById(R.id.m4)
                downloadLayout = rootView.findViewById(R.id.kg)
                orientationButton = rootView.findViewById(R.id.x8)
                lockButton = rootView.findViewById(R.id.ut)
                floatPlayButton = rootView.findViewById(R.id.px)
                accelerateButton = rootView.findViewById(R.id.akm)
                screenshotButton = rootView.findViewById(R.id.ya)
                bottomShadow = rootView.findViewById(R.id.apx)
                orientationButton!!.setOnClickListener(this)
                lockButton!!.setOnClickListener(this)
                floatPlayButton!!.setOnClickListener(this)
                val safeClickView: View = screenshotButton!!
                val safeClickAction = ControllerClickAdapter(this)
                // debounces screenshot clicks within 1000 ms
                val lastClickTime = Ref.LongRef()
                lastClickTime.element = 0L
                safeClickView.setOnClickListener(SafeClickListener(1000, lastClickTime, safeClickAction))
                floatPlayButton!!.autoFilterLightColor = false
                lockButton!!.autoFilterLightColor = false
                toastText = rootView.findViewById(R.id.a8i)
                toastText.visibility = View.GONE
                musicButton = rootView.findViewById(R.id.wo)
                playlistButton = rootView.findViewById(R.id.adc)
                subtitleButton = rootView.findViewById(R.id.qx)
                subtitleButton!!.tipPaddingTop = (DimensionUtils.dp2px(4))
                rateContainer = rootView.findViewById(R.id.kx)
                playlistButton!!.visibility = View.GONE
                musicButton!!.setOnClickListener(this)
                playlistButton!!.setOnClickListener(this)
                subtitleButton!!.setOnClickListener(this)
                prevButton = rootView.findViewById(R.id.yq)
                prevButton!!.setOnClickListener(this)
                nextButton = rootView.findViewById(R.id.wv)
                nextButton!!.setOnClickListener(this)
                rateContainer!!.setOnClickListener(this)
                // The float and music buttons show a tip only while the PublishFlag service is
                // disabled and the button has not been clicked yet; onClick stores the clicks
                // under has_click_float and has_click_music and clears the tips.
                val floatPublish = io.github.prototypez.appjoint.AppJoint.service(PublishFlag::class.java)
                floatButton!!.tipPaddingTop = (com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4.0f))
                floatButton!!.tipPaddingRight = (com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4.0f))
                floatButton!!.needTip = (
                    !floatPublish.isEnabled() && !com.didiglobal.booster.instrument.sharedpreferences.io.b.hasClickedFloat()
                )
                musicButton!!.tipPaddingTop = (com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4.0f))
                musicButton!!.tipPaddingRight = (com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4.0f))
                musicButton!!.needTip = (
                    !floatPublish.isEnabled() && !com.didiglobal.booster.instrument.sharedpreferences.io.b.hasClickedMusic()
                )
                // Everything starts hidden; the first show or updateVisibility(VISIBLE) brings the
                // bars back, and download and accelerate then pass through their own checks.
                updateSubtitleButton()
                lockButton!!.visibility = View.GONE
                orientationButton!!.visibility = View.GONE
                floatPlayButton!!.visibility = View.GONE
                screenshotButton!!.visibility = View.GONE
                rateContainer!!.visibility = View.GONE
                showDownload(false, false)
                showAccelerate(false, false)
                sleepTimerText!!.visibility = View.GONE
                topView!!.visibility = View.GONE
                rightBar!!.visibility = View.GONE
                bottomView!!.visibility = View.GONE
                ratioView!!.visibility = View.GONE
                restoreButton!!.visibility = View.GONE
                rewindRipple = rootView.findViewById(R.id.y4)
                forwardRipple = rootView.findViewById(R.id.y1)
                placeholderImage = rootView.findViewById(R.id.y_)
                // The icon reflects whether background play is enabled, the same rule
                // updateFloatButton and the float click use.
                floatPlayButton!!.setImageResource(
                    if (presenter.isBackgroundPlayEnabled) R.drawable.z6 else R.drawable.z7
                )
                val floatView: SkinCompatImageView = floatPlayButton!!
                val floatRadius = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 5.0f)
                // Translucent rectangle with 5 dp corners; a radius that converts to 0 px is not
                // applied, which leaves square corners. The lock button gets the same background
                // below.
                val floatBackground = GradientDrawable().apply { setColor(1996488704); shape = GradientDrawable.RECTANGLE }
                if (floatRadius != 0) {
                    floatBackground.setCornerRadius(floatRadius.toFloat())
                }
                floatView.background = floatBackground
                val lockView: SkinCompatImageView = lockButton!!
                val lockRadius = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 5.0f)
                val lockBackground = GradientDrawable().apply { setColor(1996488704); shape = GradientDrawable.RECTANGLE }
                if (lockRadius != 0) {
                    lockBackground.setCornerRadius(lockRadius.toFloat())
                }
                lockView.background = lockBackground
                speedText = rootView.findViewById(R.id.z7)
                playButton = rootView.findViewById(R.id.xv)
                speedText!!.setOnClickListener(this)
                updateSpeedText()
                scaleIcon = rootView.findViewById(R.id.a1p)
                scaleIcon.setOnClickListener(this)
                scaleIcon.setOnLongClickListener(this)
                scaleIcon.requestFocus()
                scaleIcon.isFocusable = true
                playButton!!.requestFocus()
                playButton!!.isFocusable = true
                playButton!!.setOnClickListener(this)
                // INVISIBLE rather than GONE keeps the loading view's space in the layout while it
                // is hidden; messages 262 and 263 toggle it later.
                loadingView!!.visibility = View.INVISIBLE
                // Click and double-tap handlers exist only on SubTitleView, so a plain subtitle
                // layout gets neither.
                val layout = subtitleLayout
                if (layout is SubTitleView) {
                    layout.onClickSubtitleListener = SubtitleClickHandler(this)
                    (subtitleLayout as SubTitleView).onDoubleTapSubtitleListener = SubtitleDoubleTapHandler(this)
                }
                updateZoomButton()
                if (!com.didiglobal.booster.instrument.sharedpreferences.io.b.isFullScreen((context as Activity).window)) {
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.setSystemBarsVisibility(context as Activity, 8)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    (context as Activity).window.addFlags(134217728)
                }
                val layoutParams = subtitleLayout!!.layoutParams as FrameLayout.LayoutParams
                val positionPresenter = presenter
                val globalSetting = SubtitleManager.isCustomizationEnabled()
                // Position 0 puts the subtitle layout at the top, 1 in the center and any other
                // value at the bottom, so the default 2 means bottom. With customization enabled
                // the value comes from the key_subtitle_text_position lookup, otherwise from the
                // history info of the current video, staying 2 when none is stored.
                var textPosition = 2
                if (globalSetting) {
                    textPosition = com.google.android.material.internal.c.U("key_subtitle_text_position", 2)
                } else {
                    val historyInfo = positionPresenter.videoInfo!!.videoInfo.historyInfo!!
                    if (historyInfo != null && historyInfo.subtitleTextPosition != null) {
                        textPosition = historyInfo.subtitleTextPosition!!
                    }
                }
                layoutParams.gravity =
                    if (textPosition == 0) Gravity.TOP else if (textPosition == 1) Gravity.CENTER else Gravity.BOTTOM
                val statusBarHeight = StatusBarUtils.getStatusBarHeight(context)
                // The top margin is the dimen plus the status bar height, so a subtitle placed at
                // the top begins below the status bar.
                layoutParams.topMargin =
                    context.resources.getDimensionPixelOffset(R.dimen.lo) + statusBarHeight
                subtitleLayout!!.layoutParams = layoutParams
                updateOrientationButton()
                // Attaches the sleep observer now if a sleep timer is already running.
                initSleepTimer()
                seekBar.setOnTouchListener(ProgressTouchListener(this))
                val screenPresenter = presenter
                // Reapplies the presenter's current keep-screen-on setting to this screen.
                screenPresenter.setScreenKeepOn(screenPresenter.isScreenKeepOn())
            }
        }
    }

    /**
     * True only when the player is initialized, the PublishPanel service reports releasing and
     * subtitle visible, and no guide is pending. The first true call also creates the service's
     * float view, adds it to rateContainer and posts ControllerPublishTask; the childCount check
     * keeps later calls, which happen on every show and hide, from adding a second copy.
     */
    fun shouldShowRate(): Boolean {
        val playerPublish = io.github.prototypez.appjoint.AppJoint.service(PublishPanel::class.java)
        val canRate = presenter.isPlayerInited &&
                playerPublish.isReleasing() &&
                playerPublish.isSubtitleVisible() &&
                !GuideManager.shouldShowGuide(presenter.presenterKey)
        if (canRate && rateContainer!!.childCount == 0) {
            val view = playerPublish.createFloatView(rootView.context)
            if (view != null) {
                rateContainer!!.addView(view)
                rateContainer!!.post(ControllerPublishTask(this, playerPublish))
            }
        }
        return canRate
    }

    /**
     * False without a video, in audio mode or for a remote source, so the screenshot button
     * appears only for local video playback.
     */
    fun canShowScreenshot(): Boolean {
        val playerPresenter = presenter
        if (playerPresenter.videoInfo == null) {
            return false
        }
        return !playerPresenter.isAudioMode && !playerPresenter.isSourceRemote
    }

    fun isVideoSwitchShowing(): Boolean {
        val switchView = videoSwitchView
        return switchView != null && switchView.visibility == View.VISIBLE
    }

    /**
     * Applies a pan: dx and dy go to the surface and the presenter, and the four edges, given as
     * fractions of the view, become the pixel rectangle the ratio view outlines. Each edge is
     * clamped to 0..1 and kept one line width inside the view; with width 400 and line width 4,
     * left -0.1 gives max(0, 4) = 4 and right 1.2 gives min(400, 396) = 396. Nothing happens
     * unless ratioZoomEnabled is set and any present player is playable.
     */
    fun updateZoomTranslate(dx: Float, dy: Float, left: Float, top: Float, right: Float, bottom: Float) {
        if (ratioZoomEnabled) {
            val currentPlayer = player
            // A null player still updates the presenter and the outline; only the surface calls
            // are skipped.
            if (currentPlayer == null || currentPlayer.isPlayable()) {
                val zoomPlayer = player
                if (zoomPlayer != null) {
                    zoomPlayer.setSurfaceTranslation(dx, dy)
                    player.setVideoLayout(scaleMode)
                }
                val playerPresenter = presenter
                playerPresenter.translateX = dx
                playerPresenter.translateY = dy
                val view = ratioView!!
                val frame = view.frameRect
                val width = view.width.toFloat()
                frame.left = Math.max(Math.max(0.0f, left) * width, view.getLineWidth().toFloat()).toInt()
                val height = view.height.toFloat()
                frame.top = Math.max(Math.max(0.0f, top) * height, view.getLineWidth().toFloat()).toInt()
                val rightWidth = view.width.toFloat()
                frame.right = Math.min(
                    Math.min(1.0f, right) * rightWidth,
                    (view.width - view.getLineWidth()).toFloat()
                ).toInt()
                val bottomHeight = view.height.toFloat()
                frame.bottom = Math.min(
                    Math.min(1.0f, bottom) * bottomHeight,
                    (view.height - view.getLineWidth()).toFloat()
                ).toInt()
                view.postInvalidate()
            }
        }
    }

    /**
     * Applies a zoom ratio: the ratio view is shown, the scale is stored on the presenter,
     * switchState is raised to at least 1, and applyZoom pushes scale, layout and translation to
     * the player. The label is the truncated percentage, so 1.257 shows as 125%. The restore
     * button appears only for a ratio other than 1 while the controls are visible.
     */
    fun updateZoomRatio(ratio: Float) {
        if (ratioZoomEnabled) {
            val currentPlayer = player
            if (currentPlayer == null || currentPlayer.isPlayable()) {
                if (ratioView!!.visibility == View.GONE || ratioView!!.alpha != 0.0f) {
                    ratioView!!.visibility = View.VISIBLE
                    ratioView!!.alpha = 1.0f
                }
                val playerPresenter = presenter
                playerPresenter.zoomScale = ratio
                playerPresenter.switchState = Math.max(playerPresenter.switchState, 1)
                applyZoom()
                ratioView!!.setRatio((presenter.zoomScale * 100.0f).toInt().toString() + "%")
                if (ratio != 1.0f && controllerVisibility() == View.VISIBLE) {
                    restoreButton!!.visibility = View.VISIBLE
                    restoreButton!!.alpha = 1.0f
                }
            }
        }
    }

    /**
     * Selected state and icon both follow the flag, matching the icon choice in the init.
     */
    fun updateFloatButton(floatOn: Boolean) {
        floatPlayButton!!.setImageResource(if (floatOn) R.drawable.z6 else R.drawable.z7)
        floatPlayButton!!.isSelected = floatOn
    }

    /**
     * Items are matched by their localized titles: two start a repeat (type 0 and type 1), one
     * replays the tutorial guide, and one restarts the sleep timer display and shows the controls.
     */
    fun onSettingItemClick(item: String) {
        if (item == context.getString(R.string.a3v)) {
            startRepeat(0)
        } else if (item == context.getString(R.string.a3z)) {
            startRepeat(1)
        } else if (item == context.getString(R.string.a47)) {
            // Reports the tutorial action before the guide opens.
            PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", presenter.getPlayPage())
                .put("act", "tutorials").setMode(5)
            val sessionTag = presenter.presenterKey
            val contentView = rootView as ViewGroup
            // Replays the guide from step 0; guideActive overrides a finished or blocked guide.
            // openGuide asks for a rotation first when the screen and the video disagree.
            SpUtils.putInt("sp_key_cur_guide_step", 0)
            if (com.didiglobal.booster.instrument.sharedpreferences.io.b.getBoolean("sp_key_finish_guide", false)
                || !GuideManager.shouldShowGuide(sessionTag)
            ) {
                GuideManager.guideActive = true
            }
            GuideManager.openGuide(sessionTag, contentView, 0, 0, 0)
        } else if (item == context.getString(R.string.a46)) {
            initSleepTimer()
            show()
        }
    }

    /**
     * Hidden for remote sources; for local ones the icon goes back to the default drawable,
     * replacing a mode icon until updateVideoMode sets one again.
     */
    fun updateZoomButton() {
        val visibility: Int
        if (presenter.isSourceRemote) {
            visibility = View.GONE
        } else {
            scaleIcon.setImageResource(R.drawable.om)
            visibility = View.VISIBLE
        }
        scaleIcon.visibility = visibility
    }

    /**
     * Replays the current video from the next-video panel: reports the action, hides the panel,
     * stops its countdown, restores the gesture view and controller, restarts playback through the
     * player wrapper and clears switch state, zoom and the ad tag.
     */
    fun replayCurrent(bar: CircleProgressBar) {
        PublishHostLocator.getHostBuilder("play_next_preview").put("page", switchPage()).put("act", "replay").build()
        videoSwitchView!!.visibility = View.GONE
        bar.setStopAnimator(true)
        gestureView.visibility = View.VISIBLE
        controllerContainer!!.visibility = View.VISIBLE
        hide()
        val playerPresenter = presenter
        val delegate = playerPresenter.playerWrapper
        if (delegate != null) {
            delegate.replay()
        }
        // switchState returns to 0 here, while the zoom paths only ever raise it to at least 1.
        playerPresenter.switchState = 0
        playerPresenter.isVideoSwitchShown = false
        clearZoom()
        clearSwitchAdTag()
    }

    /**
     * Returns to 100% scale with no translation: presenter, player, ratio label, gesture view and
     * restore button are reset, then updateZoomTranslate with the full 0..1 frame makes the
     * outline cover the whole view when ratio zoom is enabled.
     */
    fun resetZoom() {
        val playerPresenter = presenter
        playerPresenter.zoomScale = 1.0f
        playerPresenter.switchState = Math.max(playerPresenter.switchState, 1)
        val translatePresenter = presenter
        translatePresenter.translateX = 0.0f
        translatePresenter.translateY = 0.0f
        player.setScale(1.0f)
        player.setVideoLayout(scaleMode)
        restoreButton!!.visibility = View.GONE
        ratioView!!.visibility = View.GONE
        ratioView!!.setRatio("100%")
        gestureView.resetZoom()
        applyZoom()
        updateZoomTranslate(0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f)
    }

    /**
     * Unlike resetZoom this goes through updateZoomRatio, which does nothing while
     * ratioZoomEnabled is false, and then hides the ratio and restore views in any case. Restore
     * alpha drops to 0 so a later fade-in starts from transparent.
     */
    fun clearZoom() {
        updateZoomRatio(1.0f)
        updateZoomTranslate(0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f)
        ratioView!!.visibility = View.GONE
        gestureView.resetZoom()
        restoreButton!!.alpha = 0.0f
        restoreButton!!.visibility = View.GONE
    }

    /**
     * Three outcomes: disabled leaves the layout untouched, unsupported forces it GONE, otherwise
     * it is shown or hidden. The animated branch only fades alpha and never changes visibility, so
     * callers set visibility through the non-animated form first and the fade-out end listeners
     * set GONE afterwards.
     */
    fun showDownload(show: Boolean, animate: Boolean) {
        if (!downloadEnabled) {
            return
        }
        val supported = isDownloadSupported()
        if (!supported) {
            downloadLayout!!.visibility = View.GONE
            return
        }
        if (animate) {
            downloadLayout!!.animate().alpha(if (show) 1.0f else 0.0f).setDuration(300L).start()
        } else {
            downloadLayout!!.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * A bound topView is taken as proof the views exist; the other views are then reached with !!
     * or null checks.
     */
    fun setControlsEnabled(enabled: Boolean) {
        if (rootView != null) {
            val view = topView
            if (view != null) {
                view.isEnabled = enabled
                bottomView!!.isEnabled = enabled
                loadingView!!.isEnabled = enabled
                val play = playButton
                if (play != null) {
                    play.isEnabled = enabled
                }
                val prev = prevButton
                if (prev != null) {
                    prev.isEnabled = enabled
                }
                val next = nextButton
                if (next != null) {
                    next.isEnabled = enabled
                }
                val bar = seekBar
                if (bar != null) {
                    bar.isEnabled = enabled
                }
            }
        }
    }

    /**
     * The flag lives on the static PlayerPresenter.current, not on this controller, and is dropped
     * when there is no current presenter.
     */
    fun setShowAbRepeat(show: Boolean) {
        val current = PlayerPresenter.current
        if (current != null) {
            current.abRepeatShowing = show
        }
    }

    /** Set by the presenter on each start: whether this play may go full screen (a local file's first play, as the host allows). */
    var fullScreenEnabled = false

    fun setFullScreenEnable(enable: Boolean) {
        fullScreenEnabled = enable
    }

    /**
     * Shown only when the PublishPanel service enables subtitles and the player is not in audio
     * mode. The tip stays while click_subtitle is unset, SubtitleTipConfig is enabled and the
     * presenter allows it; the subtitle click sets click_subtitle.
     */
    fun updateSubtitleButton() {
        val subtitleEnabled = io.github.prototypez.appjoint.AppJoint.service(PublishPanel::class.java).getSubtitleEnabled()
        if (subtitleEnabled && !presenter.isAudioMode) {
            subtitleButton!!.visibility = View.VISIBLE
        } else {
            subtitleButton!!.visibility = View.GONE
        }
        subtitleButton!!.needTip = (
            !com.didiglobal.booster.instrument.sharedpreferences.io.b.getBoolean("click_subtitle", false)
                    && SubtitleTipConfig.isEnabled() && presenter.canShowSubtitleTip()
        )
    }

    fun setMusicButtonVisible(visible: Boolean) {
        musicButton!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Without a playable audio track the music (play as audio) button is disabled.
     */
    fun setAudioEnabled(enabled: Boolean) {
        musicButton?.isEnabled = enabled
    }

    /**
     * Returns whatever updateProgress returns for the current position, or 0 with no player or
     * during a drag; message 2 uses the value to time its next tick.
     */
    fun setProgress(): Int {
        val currentPlayer = player
        if (currentPlayer != null && !dragging) {
            return updateProgress(currentPlayer.getCurrentPosition())
        }
        return 0
    }

    /**
     * The accelerate button is used only while the PublishOverlay service reports its overlay
     * locked; in every other case it is forced GONE whatever show says. The animated form fades
     * alpha only, as in showDownload.
     */
    fun showAccelerate(show: Boolean, animate: Boolean) {
        val bufferingPublish = io.github.prototypez.appjoint.AppJoint.service(PublishOverlay::class.java)
        if (bufferingPublish != null && bufferingPublish.isOverlayLocked()) {
            if (animate) {
                accelerateButton!!.animate().alpha(if (show) 1.0f else 0.0f).setDuration(300L).start()
            } else {
                accelerateButton!!.visibility = if (show) View.VISIBLE else View.GONE
            }
            return
        }
        accelerateButton!!.visibility = View.GONE
    }

    fun setSubtitleVisible(visible: Boolean) {
        subtitleLayout!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows or hides the whole controller. Nothing happens without a callback or during a running
     * fade. In locked mode, hiding fades every bar out, sets them GONE at the end and schedules
     * message 5 after 3000 ms; any other locked request only fades the lock button. Unlocked,
     * showing needs the bottom bar GONE, no multi-window and no gesture overlay or seek panel on
     * screen, then fades everything in; hiding needs the bottom bar VISIBLE and fades everything
     * out.
     */
    fun updateVisibility(visibility: Int) {
        if (controlListener == null) {
            return
        }
        if (animating) {
            return
        }
        // The system UI runnable is posted for every request that passes the first two checks,
        // even when no branch below changes a view.
        val bar = rightBar
        if (bar != null) {
            bar.post(SystemUiVisibilityRunnable(this, visibility))
        }
        // With the screen locked, a raised subtitle drops back and is told about the lock, and
        // only the lock button can come back.
        if (presenter.isScreenLocked) {
            if (subtitleLifted) {
                val lifted = subtitleLayout!!
                lifted.translationY = lifted.translationY + subtitleLiftOffset
                subtitleLifted = false
            }
            val layout = subtitleLayout
            if (layout is SubTitleView) {
                layout.setScreenLock(true)
            }
            if (visibility == View.GONE && controllerVisibility() == View.VISIBLE) {
                if (bannerEnabled) {
                    bannerLayout!!.visibility = visibility
                }
                gestureView.setBackgroundResource(0)
                topView!!.animate().alpha(0.0f).setDuration(300L).start()
                rightBar!!.animate().alpha(0.0f).setDuration(300L).start()
                orientationButton!!.animate().alpha(0.0f).setDuration(300L).start()
                if (canShowScreenshot()) {
                    screenshotButton!!.animate().alpha(0.0f).setDuration(300L).start()
                }
                floatPlayButton!!.animate().alpha(0.0f).setDuration(300L).start()
                showDownload(false, true)
                showAccelerate(false, true)
                if (shouldShowRate()) {
                    rateContainer!!.animate().alpha(0.0f).setDuration(300L).start()
                    com.didiglobal.booster.instrument.c.r0(PublishPanel::class.java).attachView(rateContainer)
                }
                ratioView!!.visibility = visibility
                sleepTimerText!!.animate().alpha(0.0f).setDuration(300L).start()
                restoreButton!!.animate().alpha(0.0f).setDuration(300L).start()
                bottomView!!.animate().alpha(0.0f).setDuration(300L).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        topView!!.visibility = View.GONE
                        rightBar!!.visibility = View.GONE
                        bottomView!!.visibility = View.GONE
                        orientationButton!!.visibility = View.GONE
                        restoreButton!!.visibility = View.GONE
                        if (canShowScreenshot()) {
                            screenshotButton!!.visibility = View.GONE
                        }
                        if (shouldShowRate()) {
                            rateContainer!!.visibility = View.GONE
                        }
                        showDownload(false, false)
                        showAccelerate(false, false)
                        floatPlayButton!!.visibility = View.GONE
                        sleepTimerText!!.visibility = View.GONE
                        animating = false
                        // Message 5 hides again after 3 s. If the lock button was shown in the
                        // meantime, that hide takes the locked path with the bars already GONE and
                        // fades the lock button away.
                        val message = handler!!.obtainMessage(5)
                        handler!!.removeMessages(5)
                        handler!!.sendMessageDelayed(message, 3000L)
                    }

                    override fun onAnimationStart(animator: Animator) {
                        animating = true
                    }
                }).start()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.setSystemBarsVisibility(context as Activity, visibility)
                }
            } else {
                val animator: ViewPropertyAnimator
                val adapter: AnimatorListenerAdapter
                // The lock button fades in when asked to show while GONE and fades out when asked
                // to hide while VISIBLE; any other combination returns without animating.
                if (visibility == View.VISIBLE && lockButton!!.visibility == View.GONE) {
                    lockButton!!.visibility = View.VISIBLE
                    animator = lockButton!!.animate().alpha(1.0f).setDuration(300L)
                    adapter = object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animator: Animator) {
                            animating = false
                        }

                        override fun onAnimationStart(animator: Animator) {
                            animating = true
                        }
                    }
                } else {
                    if (visibility != View.GONE || lockButton!!.visibility != View.VISIBLE) {
                        return
                    }
                    animator = lockButton!!.animate().alpha(0.0f).setDuration(300L)
                    adapter = object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animator: Animator) {
                            lockButton!!.visibility = View.GONE
                            animating = false
                        }

                        override fun onAnimationStart(animator: Animator) {
                            animating = true
                        }
                    }
                }
                animator.setListener(adapter).start()
            }
            return
        }
        val layout = subtitleLayout
        if (layout is SubTitleView) {
            layout.setScreenLock(false)
        }
        val multiWindow = controlListener.isInMultiWindow()
        // The full show runs only from the hidden state; a show request while visible falls
        // through to the hide check below and changes nothing.
        if (visibility == View.VISIBLE && controllerVisibility() == View.GONE && !multiWindow) {
            val gestureLayout = overlayView
            val tipShowing: Boolean
            // A visible gesture overlay or seek panel counts as a tip on screen, and then the
            // controls stay hidden.
            if (gestureLayout == null || !gestureLayout.isShown) {
                val seekLayout = seekPanel
                tipShowing = !(seekLayout == null || !seekLayout.isShown)
            } else {
                tipShowing = true
            }
            if (!tipShowing) {
                if (bannerEnabled) {
                    bannerLayout!!.visibility = visibility
                }
                topView!!.visibility = visibility
                rightBar!!.visibility = visibility
                bottomView!!.visibility = visibility
                orientationButton!!.visibility = visibility
                floatPlayButton!!.visibility = visibility
                showDownload(true, false)
                showAccelerate(true, false)
                topView!!.animate().alpha(1.0f).setDuration(300L).start()
                rightBar!!.animate().alpha(1.0f).setDuration(300L).start()
                orientationButton!!.animate().alpha(1.0f).setDuration(300L).start()
                if (presenter.zoomScale != 1.0f) {
                    restoreButton!!.animate().alpha(1.0f).setDuration(300L).start()
                    restoreButton!!.visibility = visibility
                }
                if (canShowScreenshot()) {
                    screenshotButton!!.visibility = visibility
                    screenshotButton!!.animate().alpha(1.0f).setDuration(300L).start()
                }
                showDownload(true, true)
                showAccelerate(true, true)
                floatPlayButton!!.animate().alpha(1.0f).setDuration(300L).start()
                if (shouldShowRate()) {
                    rateContainer!!.visibility = visibility
                    rateContainer!!.animate().alpha(1.0f).setDuration(300L).start()
                    com.didiglobal.booster.instrument.c.r0(PublishPanel::class.java).attachView(rateContainer)
                }
                if (SleepHelper.isSleeping()) {
                    sleepTimerText!!.animate().alpha(1.0f).setDuration(300L).start()
                }
                // setListener(null) clears a listener left on the lock button's animator by an
                // earlier lock fade, because a view returns the same ViewPropertyAnimator from
                // animate() and its listener carries over between animations.
                if (!lockButton!!.isShown) {
                    lockButton!!.visibility = visibility
                    lockButton!!.animate().alpha(1.0f).setDuration(300L).setListener(null).start()
                }
                // Only the bottom bar's fade carries the listener, so its start and end set
                // animating for the whole group.
                bottomView!!.animate().alpha(1.0f).setDuration(300L).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        animating = false
                    }

                    override fun onAnimationStart(animator: Animator) {
                        animating = true
                    }
                }).start()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.setSystemBarsVisibility(context as Activity, visibility)
                }
                // Runs ShiftLayoutRunnable after the newly shown bars have been laid out.
                bottomView!!.post(ShiftLayoutRunnable(this))
                return
            }
        }
        // Hide path for an unlocked screen: a raised subtitle drops back first, everything fades
        // out, and the end listener sets the views GONE.
        if (visibility == View.GONE && controllerVisibility() == View.VISIBLE) {
            if (bannerEnabled) {
                bannerLayout!!.visibility = visibility
            }
            if (subtitleLifted) {
                val lifted = subtitleLayout!!
                lifted.translationY = lifted.translationY + subtitleLiftOffset
                subtitleLifted = false
            }
            rateContainer!!.animate().alpha(0.0f).setDuration(300L).start()
            rightBar!!.animate().alpha(0.0f).setDuration(300L).start()
            orientationButton!!.animate().alpha(0.0f).setDuration(300L).start()
            showDownload(false, true)
            showAccelerate(false, true)
            screenshotButton!!.animate().alpha(0.0f).setDuration(300L).start()
            floatPlayButton!!.animate().alpha(0.0f).setDuration(300L).start()
            rateContainer!!.animate().alpha(0.0f).setDuration(300L).start()
            restoreButton!!.animate().alpha(0.0f).setDuration(300L).start()
            if (SleepHelper.isSleeping()) {
                sleepTimerText!!.animate().alpha(0.0f).setDuration(300L).start()
            }
            if (lockButton!!.isShown) {
                lockButton!!.animate().alpha(0.0f).setDuration(300L).start()
            }
            topView!!.animate().alpha(0.0f).setDuration(300L).start()
            bottomView!!.animate().alpha(0.0f).setDuration(300L).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    topView!!.visibility = View.GONE
                    rightBar!!.visibility = View.GONE
                    bottomView!!.visibility = View.GONE
                    orientationButton!!.visibility = View.GONE
                    floatPlayButton!!.visibility = View.GONE
                    restoreButton!!.visibility = View.GONE
                    if (canShowScreenshot()) {
                        screenshotButton!!.visibility = View.GONE
                    }
                    showDownload(false, false)
                    showAccelerate(false, false)
                    if (shouldShowRate()) {
                        rateContainer!!.visibility = View.GONE
                    }
                    lockButton!!.visibility = View.GONE
                    sleepTimerText!!.visibility = View.GONE
                    lockButton!!.visibility = View.GONE
                    animating = false
                }

                override fun onAnimationStart(animator: Animator) {
                    animating = true
                }
            }).start()
            // System bars are left alone in multi-window mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !multiWindow) {
                com.didiglobal.booster.instrument.sharedpreferences.io.b.setSystemBarsVisibility(context as Activity, visibility)
            }
        }
    }

    /**
     * Uses a fixed 3000 ms auto-hide delay.
     */
    fun show() {
        com.didiglobal.booster.instrument.c.logInfo(TAG, "show")
        showWithTimeout(3000)
    }

    /**
     * Refreshes the seek bar only on the first show, updates the play icon, starts the progress
     * loop through message 2 and schedules auto hide. In player state 4 any pending fade-out is
     * removed so the controls stay up. A timeout of 0 schedules nothing new but also leaves an
     * already pending message 1 in place.
     */
    fun showWithTimeout(timeout: Int) {
        com.didiglobal.booster.instrument.c.logInfo(TAG, "show(timeout)")
        if (rootView == null) {
            return
        }
        if (!showing) {
            setProgress()
        }
        updatePlayButton()
        showing = true
        handler!!.sendEmptyMessage(2)
        val currentPlayer = player ?: return
        if (currentPlayer.getCurrState() != 4) {
            val message = handler!!.obtainMessage(1)
            if (timeout != 0) {
                handler!!.removeMessages(1)
                handler!!.sendMessageDelayed(message, timeout.toLong())
            }
        } else {
            handler!!.removeMessages(1)
        }
    }

    /**
     * Slides the ad countdown view in from the right edge. It never appears over the next-video
     * panel; if the controls are showing they are hidden first and the call retries after 500 ms,
     * longer than the 300 ms fade.
     */
    fun showAdComing(seconds: Int) {
        if (isVideoSwitchShowing()) {
            return
        }
        if (showing) {
            hide()
            handler!!.postDelayed({ showAdComing(seconds) }, 500L)
            return
        }
        val root = rootView
        // Needs a root view attached to a parent; otherwise nothing is shown.
        if (root != null && root.parent != null) {
            if (adComingView == null) {
                adComingView = AdComingView(rootView.context, null, 0)
            }
            gestureView.setCloseGesture(true)
            val comingView = adComingView!!
            val parentView = rootView as FrameLayout
            comingView.endMarginOffset = 0
            comingView.measure(
                View.MeasureSpec.makeMeasureSpec(1073741823, 0),
                View.MeasureSpec.makeMeasureSpec(1073741823, 0)
            )
            // Added once; later calls reuse the same child and only reset its seconds text and
            // position.
            if (parentView.indexOfChild(comingView) < 0) {
                parentView.addView(comingView, comingView.buildAdLayoutParams())
            }
            comingView.secondsLeft = seconds
            comingView.updateSecondsText()
            val measuredWidth = comingView.measuredWidth
            // Starts off screen by its measured width plus a margin and slides to 0 over 600 ms
            // with overshoot; when its countdown ends PlayerResumeAction runs.
            comingView.translationX = (comingView.getDimensionSize(R.dimen.mv) + measuredWidth).toFloat()
            comingView.animate().translationX(0.0f).setDuration(600L).setInterpolator(OvershootInterpolator())
                .setListener(AdComingAnimatorListener(comingView, seconds)).start()
            adComingView!!.onCountDownFinish = PlayerResumeAction(this)
        }
    }

    /**
     * Shows the text for one second; removing message 6 before sending restarts the timer, so
     * quick repeated taps keep it up until 1 s after the last one.
     */
    fun showZoomDesc(desc: String) {
        toastText.text = desc
        toastText.visibility = View.VISIBLE
        val message = handler!!.obtainMessage(6)
        handler!!.removeMessages(6)
        handler!!.sendMessageDelayed(message, 1000L)
    }

    /**
     * Opens the repeat view with type 1 for recording and 0 for repeating; the controller layer is
     * hidden and the AB repeat flag is set first.
     */
    fun startRepeat(type: Int) {
        controllerContainer!!.visibility = View.GONE
        setShowAbRepeat(true)
        if (type == 1) {
            setSubtitleVisible(false)
            recordingStarted = true
            // Recording shrinks the surface to 288 by 162 dp, a 16:9 box; the repeat view then
            // posts the texture offset and gets SurfaceSizeAction as its record start callback.
            player.setSurfaceSize(
                com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(288),
                com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(162)
            )
            obtainRepeatView().post(TextureOffsetTask(this))
            obtainRepeatView().recordStartCallback = SurfaceSizeAction(this)
        }
        // The adapter gives the repeat view live positions and the type; the duration comes from
        // the video info, and a failed frame extraction is only printed, so the repeat still
        // starts.
        val repeat = obtainRepeatView()
        val callback = RepeatHostAdapter(this, type)
        val videoInfo = repeat.mPlayerPresenter.videoInfo!!.videoInfo
        if (videoInfo != null) {
            repeat.videoDuration = videoInfo.durationTime
            try {
                repeat.mPlayerPresenter.startFrameExtract(videoInfo.path!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            repeat.mPlayerPresenter.start()
            repeat.repeatHost = callback
            repeat.type = type
            repeat.post(RepeatClipRefreshTask(repeat))
        }
    }

    fun setSwitchAdVisibility(visibility: Int) {
        val switchView = videoSwitchView
        if (switchView != null) {
            val adView = switchView.findViewById<View>(R.id.ez)
            if (adView != null) {
                adView.visibility = visibility
            }
            val adTitle = videoSwitchView!!.findViewById<View>(R.id.a55)
            if (adTitle != null) {
                adTitle.visibility = visibility
            }
        }
    }

    fun stopSwitchCountDown() {
        videoSwitchView!!.findViewById<CircleProgressBar>(R.id.ew).setStopAnimator(true)
    }

    /**
     * Takes a subtitle to show. A parsed subtitle with no cues shows an error toast and posts
     * ResetPlaybackTask instead. Otherwise SubtitleManager shows the subtitle in subtitleLayout
     * with the presenter's offset.
     */
    override fun addTimedTextSource(subtitle: Subtitle?) {
        if (subtitle is ParsedSubtitle) {
            val cuesByStyle = subtitle.cuesByStyle
            if (cuesByStyle == null || cuesByStyle.isEmpty()) {
                ToastUtils.showResToast(R.string.te)
                rootView.post(ResetPlaybackTask(this))
                return
            }
        }
        val helper = subtitleHelper!!
        val currentEntity = helper.currentEntity
        // Runs only while the helper has no current entity; a parsed subtitle becomes that entity,
        // which skips this block on later calls until destroySubtitle clears it.
        if (subtitle != null && currentEntity == null) {
            if (subtitle is ParsedSubtitle) {
                helper.currentEntity = subtitle
            }
            subtitleHelper!!.loadLocalSubtitle(subtitle)
        }
        val sessionTag = presenter.presenterKey
        val ctx = context
        val layout = subtitleLayout!!
        SubtitleManager.show(sessionTag, subtitle, ctx, this, layout, presenter.getSubtitleOffset())
    }

    // progress and position are not used; the offset is reread from the history info
    fun syncSubtitle(progress: Long, position: Long) {
        // The offset comes from subbtitleOffset in the history info of the presenter found by this
        // session tag, and stays 0 when any link is missing.
        val sessionTag = presenter.presenterKey
        val tagPresenter = PlayerPresenter.getPresenter(sessionTag)
        val video = tagPresenter.videoInfo
        var offset = 0L
        if (video != null) {
            val videoInfo = video.videoInfo
            if (videoInfo != null) {
                val historyInfo = videoInfo.historyInfo!!
                if (historyInfo != null) {
                    val subtitleOffset = historyInfo.subbtitleOffset
                    if (subtitleOffset != null) {
                        offset = subtitleOffset
                    }
                }
            }
        }
        // Restarts the active subtitle controller at the offset. When it is playing and the
        // provider has a caption, each style's isDefault is reset from langEnabled by language, so
        // tracks switched on or off survive the seek, then tracks are rebuilt and started.
        val controller = SubtitleManager.currentController
        if (controller != null) {
            controller.reset()
            controller.setStartPosition(offset)
            if (controller.isInPlaybackState()) {
                val provider = controller.provider
                val cc = if (provider != null) provider.getCC() else null
                if (cc != null) {
                    val parsed = cc as ParsedSubtitle
                    controller.subtitleTrack = parsed
                    val tracks = parsed.styles
                    if (tracks != null && !tracks.isEmpty()) {
                        for (i in 0 until tracks.size) {
                            val track = tracks[i]
                            if (track != null) {
                                val name = track.language
                                if (controller.langEnabled.containsKey(name)) {
                                    val selected = controller.langEnabled[name]
                                    if (selected != null) {
                                        track.isDefault = selected
                                    }
                                }
                            }
                        }
                        controller.buildTracks()
                        controller.startTracks()
                    }
                }
            }
        }
    }

    /**
     * Needs a video, a PublishProxyHelper service and that service's approval for the video.
     */
    fun isDownloadSupported(): Boolean {
        val video = presenter.videoInfo
        val downloadPublish = io.github.prototypez.appjoint.AppJoint.service(PublishProxyHelper::class.java)
        return video != null && downloadPublish != null && downloadPublish.isSupportDownload(video)
    }

    /**
     * On completion the ad countdown is cancelled and its view hidden, so it cannot fire after the
     * video ends.
     */
    override fun completeState() {
        val view = adComingView
        if (view != null) {
            val timer = view.countDownTimer
            if (timer != null) {
                timer.cancel()
            }
            view.visibility = View.GONE
        }
    }

    /**
     * Plays the entity chosen on the next-video panel by its index, then closes the panel and
     * clears zoom.
     */
    fun playNext() {
        presenter.playIndex(nextIndex)
        videoSwitchView!!.visibility = View.GONE
        gestureView.visibility = View.VISIBLE
        clearZoom()
    }

    /**
     * Stops what could outlive the screen: the ad countdown, the download and overlay services,
     * the fade-out message, subtitles, the system UI listener, the sleep observer, guides, the
     * next-video countdown and any open dialogs.
     */
    override fun destroy() {
        val view = adComingView
        if (view != null) {
            val timer = view.countDownTimer
            if (timer != null) {
                timer.cancel()
            }
        }
        if (io.github.prototypez.appjoint.AppJoint.service(PublishProxyHelper::class.java) != null) {
            io.github.prototypez.appjoint.AppJoint.service(PublishProxyHelper::class.java).onDestroyView(downloadLayout)
        }
        if (io.github.prototypez.appjoint.AppJoint.service(PublishOverlay::class.java) != null) {
            io.github.prototypez.appjoint.AppJoint.service(PublishOverlay::class.java).onDestroy()
        }
        handler!!.removeMessages(1)
        com.didiglobal.booster.instrument.c.logDebug(TAG, "onDestroy")
        SubtitleManager.release()
        setSubtitleVisible(false)
        subtitleLayout!!.removeAllViews()
        (context as Activity).window.decorView.setOnSystemUiVisibilityChangeListener(null)
        SleepHelper.liveData.removeObserver(sleepObserver)
        GuideManager.dismissAll(rootView as ViewGroup)
        if (isVideoSwitchShowing()) {
            val bar = videoSwitchView!!.findViewById<CircleProgressBar>(R.id.ew)
            if (bar != null) {
                bar.setStopAnimator(true)
            }
        }
        val loadingDialog = subtitleHelper!!.loadingDialog
        if (loadingDialog != null && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        val dialog = bufferingDialog
        if (dialog != null && dialog.isShowing) {
            bufferingDialog!!.dismiss()
        }
        accelerateButton!!.visibility = View.GONE
    }

    /**
     * Clearing both entities makes getCC fall back to the player and lets addTimedTextSource store
     * the next subtitle.
     */
    override fun destroySubtitle() {
        SubtitleManager.release()
        val helper = subtitleHelper!!
        helper.currentEntity = null
        helper.cachedEntity = null
    }

    /**
     * Removing message 2 first stops the progress loop, whose updateVisibility(VISIBLE) call could
     * otherwise bring the controls back after the fade.
     */
    override fun hide() {
        com.didiglobal.booster.instrument.c.logInfo(TAG, "hide")
        val controlHandler = handler ?: return
        controlHandler.removeMessages(2)
        try {
            updateVisibility(View.GONE)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        showing = false
    }

    /**
     * Builds text like name  45%… and appends a speed when bitrate is positive. bitrate is divided
     * by 8; below 1024 the whole number is shown with kb, otherwise it is divided by 1024 with two
     * decimals and Mb. So 8000 gives (1000kb/s) and 800000 gives 100000 / 1024 = (97.66Mb/s);
     * String.format uses the default locale, so the decimal mark may be a comma. The overlay
     * service receives the raw percent and bitrate.
     */
    fun updateLoadingText(percent: Int, messageRes: Int, bitrate: Long) {
        var text = context.getString(messageRes) + "  " + percent + "%\u2026 "
        if (bitrate > 0L) {
            val builder = StringBuilder().append(text).append("(")
            val bytes = bitrate / 8L
            val speed = StringBuilder()
            val unit: String
            if (bytes < 1024L) {
                speed.append(bytes)
                unit = "kb"
            } else {
                speed.append(String.format("%.2f", bytes / 1024.0f))
                unit = "Mb"
            }
            text = builder.append(speed.append(unit).toString()).append("/s)").toString()
        }
        loadingText!!.text = text
        val bufferingPublish = io.github.prototypez.appjoint.AppJoint.service(PublishOverlay::class.java)
        if (bufferingPublish != null) {
            bufferingPublish.setOverlayProgress(percent, bitrate)
        }
    }

    /**
     * Restarts the 3 s fade-out; control taps call it so the controls stay while the user
     * interacts.
     */
    fun updateFadeOut() {
        com.didiglobal.booster.instrument.c.logInfo(TAG, "updateFadeOut")
        val message = handler!!.obtainMessage(1)
        handler!!.removeMessages(1)
        handler!!.sendMessageDelayed(message, 3000L)
    }

    /**
     * Moves the banner's parent to start 74 dp from the edge when the overlay is locked and the
     * orientation value is 2, and 10 dp otherwise; with no banner or no overlay service nothing
     * changes.
     */
    fun updateBannerMargin() {
        if (bannerLayout == null) {
            return
        }
        val bufferingPublish = io.github.prototypez.appjoint.AppJoint.service(PublishOverlay::class.java) ?: return
        val parent: FrameLayout = bannerLayout!!.parent as FrameLayout
        val layoutParams = parent.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = DimensionUtils.dp2px(
            if (bufferingPublish.isOverlayLocked()
                && context.resources.configuration.orientation == 2
            ) 74 else 10
        )
        parent.layoutParams = layoutParams
    }

    /**
     * A subtitle cached by the translate helper takes precedence over the player's own caption.
     */
    override fun getCC(): Subtitle? {
        val translated = subtitleHelper!!.cachedEntity
        if (translated != null) {
            return translated
        }
        val currentPlayer = player
        if (currentPlayer != null) {
            return currentPlayer.getCC()
        }
        return null
    }

    /**
     * 0 without a player, like getDuration below.
     */
    override fun getCurrPosition(): Long {
        val currentPlayer = player
        if (currentPlayer != null) {
            return currentPlayer.getCurrentPosition().toLong()
        }
        return 0L
    }

    override fun getDuration(): Long {
        val currentPlayer = player
        if (currentPlayer != null) {
            return currentPlayer.getDuration().toLong()
        }
        return 0L
    }

    override fun getView(): View? {
        return rootView
    }

    /**
     * Sign first, then the formatted absolute value: -1500 gives "-" plus formatTime(1500), and 0
     * counts as positive.
     */
    fun formatOffset(offset: Long): String {
        val time = formatTime(Math.abs(offset).toInt())
        return (if (offset < 0L) "-" else "+") + time
    }

    /**
     * In orientation mode 0 the button keeps one icon and only the audio layout follows the
     * orientation; in the other modes the icon also changes with the orientation value 2 or 1.
     * Every call then posts SubtitleTranslateTask, rebuilds the next-video panel if shown, and
     * hides the gesture overlay and toast.
     */
    fun updateOrientationButton() {
        if (presenter.orientationMode == 0) {
            orientationButton!!.setImageResource(R.drawable.od)
            if (presenter.isAudioMode) {
                val orientation = context.resources.configuration.orientation
                if (orientation == 2) {
                    // obtainMusicLayout runs first and creates the constraint sets on first use,
                    // so the !! on them below holds.
                    TransitionManager.beginDelayedTransition(obtainMusicLayout())
                    landscapeSet!!.applyTo(obtainMusicLayout())
                    val playText = obtainMusicLayout().findViewById<TextView>(R.id.abl)
                    playText.gravity = Gravity.START
                    playText.setPadding(
                        0, 0, 0,
                        com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 20.0f)
                    )
                } else if (orientation == 1) {
                    TransitionManager.beginDelayedTransition(obtainMusicLayout())
                    portraitSet!!.applyTo(obtainMusicLayout())
                    val playText = obtainMusicLayout().findViewById<TextView>(R.id.abl)
                    playText.gravity = Gravity.CENTER
                    playText.setPadding(
                        0, com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 30.0f), 0,
                        com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 20.0f)
                    )
                }
            }
        } else {
            val orientation = context.resources.configuration.orientation
            if (orientation == 2) {
                if (presenter.isAudioMode) {
                    TransitionManager.beginDelayedTransition(obtainMusicLayout())
                    landscapeSet!!.applyTo(obtainMusicLayout())
                    val playText = obtainMusicLayout().findViewById<TextView>(R.id.abl)
                    playText.gravity = Gravity.START
                    playText.setPadding(
                        0, 0, 0,
                        com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 20.0f)
                    )
                }
                orientationButton!!.setImageResource(R.drawable.xv)
            } else if (orientation == 1) {
                if (presenter.isAudioMode) {
                    TransitionManager.beginDelayedTransition(obtainMusicLayout())
                    portraitSet!!.applyTo(obtainMusicLayout())
                    val playText = obtainMusicLayout().findViewById<TextView>(R.id.abl)
                    playText.gravity = Gravity.CENTER
                    playText.setPadding(
                        0, com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 30.0f), 0,
                        com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 20.0f)
                    )
                }
                orientationButton!!.setImageResource(R.drawable.xw)
            }
        }
        rootView.post(SubtitleTranslateTask(this))
        // The panel is rebuilt for the new orientation; passing the old countdown bar lets the new
        // one continue where it was.
        if (isVideoSwitchShowing()) {
            showSwitchPreview(videoSwitchView!!.findViewById(R.id.ew))
        }
        val hint = overlayView
        if (hint != null) {
            hint.visibility = View.GONE
        }
        toastText.visibility = View.GONE
    }

    override fun initState() {
        com.didiglobal.booster.instrument.c.logDebug(TAG, "initState")
    }

    /**
     * A missing root view is reported to the callback as message 4099 with 4353.
     */
    override fun initView() {
        initSleepTimer()
        if (rootView == null) {
            val callback = controlListener
            if (callback != null) {
                callback.onMessage(4099, 4353)
            }
        }
    }

    override fun isInPlaybackState(): Boolean {
        val currentPlayer = player
        if (currentPlayer != null) {
            return currentPlayer.isInPlaybackState()
        }
        return false
    }

    /**
     * True when the guide is pending and the stored current step sits at position 0 or 1 of
     * GuideManager.steps. With steps whose indexes are 3, 5 and 7, a current step of 5 is at
     * position 1 and gives true, 7 gives false, and a step not in the list gives false.
     */
    override fun isPreparedPause(): Boolean {
        val sessionTag = presenter.presenterKey
        val guiding = GuideManager.shouldShowGuide(sessionTag)
        var preparedPause = false
        if (guiding) {
            val currentStep = com.didiglobal.booster.instrument.sharedpreferences.io.b.getInt("sp_key_cur_guide_step")
            var stepIndex = -1
            var index = 0
            // Every step is checked, so if two steps share an index the later position wins.
            for (step in GuideManager.steps) {
                if (step.getStepIndex() == currentStep) {
                    stepIndex = index
                }
                index++
            }
            if (stepIndex >= 0 && 1 >= stepIndex) {
                preparedPause = true
            }
        }
        return preparedPause
    }

    override fun isShowAbRepeat(): Boolean {
        val current = PlayerPresenter.current
        if (current != null) {
            return current.abRepeatShowing
        }
        return false
    }

    override fun hideOverlay() {
        super.hideOverlay()
        val holder = previewHolder
        if (holder != null) {
            holder.setOverlayVisibility(View.GONE)
            previewHolder!!.stopPlayback()
        }
    }

    /**
     * Player state 3 gives the oe icon, the same state message 1 needs before it hides; any other
     * state, or no player, gives og.
     */
    fun updatePlayButton() {
        val currentPlayer = player
        val icon: Int
        if (currentPlayer != null && currentPlayer.getCurrState() == 3) {
            icon = R.drawable.oe
        } else {
            icon = R.drawable.og
        }
        playButton!!.setImageResource(icon)
    }

    /**
     * Closing the panel when the offered entity is the current video finishes playback; otherwise
     * the next video plays anyway.
     */
    fun onSwitchClose() {
        val entity = nextVideo
        val playerPresenter = presenter
        if (entity === playerPresenter.videoInfo) {
            playerPresenter.finishPlayback()
        } else {
            playNext()
        }
    }

    /**
     * Binds the two music layout buttons, gives them rounded backgrounds in the skin primary
     * color, picks the open button's text and icon from isVideoToAudio, and applies the constraint
     * set for the current orientation value. Runs on first inflation and on every reset in audio
     * mode.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun initMusicLayout() {
        val speedButton = musicRoot!!.findViewById<TextView>(R.id.a8a)
        val musicOpenButton = musicRoot!!.findViewById<TextView>(R.id.a9b)
        val playText = obtainMusicLayout().findViewById<TextView>(R.id.abl)
        speedButton.setOnClickListener(this)
        musicOpenButton.setOnClickListener(this)
        speedButton.background = DrawableUtils.createRoundDrawable(
            com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 16.0f),
            SkinColorHelper.getColor(context, R.color.player_ui_colorPrimary),
            0, 0, 0, 28
        )
        musicOpenButton.background = DrawableUtils.createRoundDrawable(
            com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 16.0f),
            SkinColorHelper.getColor(context, R.color.player_ui_colorPrimary),
            0, 0, 0, 28
        )
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
            speedButton,
            context.resources.getDrawable(R.drawable.z9), null, null, null
        )
        val drawableRes: Int
        if (presenter.isVideoToAudio()) {
            musicOpenButton.setText(R.string.pw)
            drawableRes = R.drawable.z4
        } else {
            musicOpenButton.setText(R.string.wn)
            drawableRes = R.drawable.zd
        }
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
            musicOpenButton,
            context.resources.getDrawable(drawableRes), null, null, null
        )
        val orientation = context.resources.configuration.orientation
        if (orientation == 2) {
            landscapeSet!!.applyTo(obtainMusicLayout())
            playText.gravity = Gravity.START
            playText.setPadding(0, 0, 0, com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 20.0f))
        } else if (orientation == 1) {
            portraitSet!!.applyTo(obtainMusicLayout())
            playText.gravity = Gravity.CENTER
            playText.setPadding(
                0, com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 30.0f), 0,
                com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 20.0f)
            )
        }
    }

    /**
     * Called from the init, from initView and from the sleep setting item, each time with the same
     * sleepObserver instance. Without a running sleep timer the text is simply hidden.
     */
    fun initSleepTimer() {
        if (SleepHelper.isSleeping()) {
            SleepHelper.liveData.observeForever(sleepObserver)
            if (SleepHelper.isTrackEnd()) {
                sleepTimerText!!.setText(R.string.a7s)
            }
            // Lets the presenter follow the timer as well.
            presenter.observeSleepTimer()
        } else {
            sleepTimerText!!.visibility = View.GONE
        }
    }

    /**
     * A changed speed other than 1.0 is shown as its value, so 1.5 gives 1.5x; otherwise the
     * default label is shown.
     */
    fun updateSpeedText() {
        val playerPresenter = presenter
        if (playerPresenter.isSpeedChanged && playerPresenter.videoInfo!!.getProgressRatio() != 1.0f) {
            speedText!!.text = presenter.videoInfo!!.getProgressRatio().toString() + "x"
        } else {
            speedText!!.setText(R.string.a4c)
        }
    }

    /**
     * The ad view's tag carries a loaded ad across preview rebuilds; clearing it makes the next
     * preview start without one.
     */
    fun clearSwitchAdTag() {
        val switchView = videoSwitchView
        if (switchView != null) {
            val layout = switchView.findViewById<FrameLayout>(R.id.l6)
            if (layout != null) {
                val adView = layout.findViewById<View>(R.id.ez)
                if (adView != null) {
                    adView.tag = null
                }
            }
        }
    }

    /**
     * Portrait fills the width minus side margins. Landscape uses the smaller
     * of a fixed width and the screen width minus two margins.
     */
    fun updateSpeedLayout() {
        val layoutParams = speedView!!.layoutParams as FrameLayout.LayoutParams
        val bottomMarginRes: Int
        if (isPortrait()) {
            val margin = context.resources.getDimensionPixelOffset(R.dimen.mv)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.marginStart = margin
            layoutParams.marginEnd = margin
            bottomMarginRes = R.dimen.mk
        } else {
            // For example a fixed width of 600 px on a 1000 px screen with 24 px margins gives
            // min(600, 952) = 600.
            layoutParams.width = Math.min(
                context.resources.getDimensionPixelOffset(R.dimen.wy),
                com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(context)
                        - context.resources.getDimensionPixelOffset(R.dimen.a3o) * 2
            )
            bottomMarginRes = R.dimen.a3x
        }
        layoutParams.bottomMargin = context.resources.getDimensionPixelOffset(bottomMarginRes)
        layoutParams.gravity = Gravity.CENTER
        speedView!!.layoutParams = layoutParams
    }

    /**
     * Page name for reports: the exit page when the offered entity is the current video, otherwise
     * the next preview page.
     */
    fun switchPage(): String {
        if (nextVideo === presenter.videoInfo) {
            return "play_exit"
        }
        return "play_next_priview"
    }

    /**
     * A pending mode replaces scaleMode once; the icon then comes from SCALE_MODES and the zoom is
     * reapplied with the new layout.
     */
    fun updateVideoMode() {
        val pending = pendingVideoMode
        if (pending != -1) {
            scaleMode = pending
            pendingVideoMode = -1
        }
        com.didiglobal.booster.instrument.c.logDebug(
            TAG,
            "updateVideoMode mVideoMode=" + scaleMode
        )
        val icon = ScaleOverlayController.SCALE_MODES.get(scaleMode)!!.iconRes
        scaleIcon.setImageResource(icon)
        applyZoom()
    }

    /**
     * Scale first, then the layout for scaleMode, then the presenter's translation; without a
     * player nothing is applied and the presenter keeps the values for later.
     */
    fun applyZoom() {
        val currentPlayer = player
        if (currentPlayer != null) {
            currentPlayer.setScale(presenter.zoomScale)
            player.setVideoLayout(scaleMode)
            val translate = presenter.getTranslate()
            player.setSurfaceTranslation(translate[0], translate[1])
        }
    }

    /**
     * Always rebuilds the loading text with the new bitrate and the last percent.
     */
    override fun onBitrate(value: Long) {
        bitrate = value
        updateLoadingText(bufferPercent, R.string.ei, value)
    }

    /**
     * Rebuilds the text only while isLoading, so local playback keeps its text unchanged.
     */
    override fun onBufferingUpdate(percent: Int) {
        bufferPercent = percent
        if (isLoading()) {
            updateLoadingText(percent, R.string.ei, bitrate)
        }
    }

    /**
     * Branches that return handle the click completely; the others, including the empty ones, fall
     * through to the end and also pass the view to the controller callback.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cd -> {
            }

            // Each tap first resets zoom and restarts the fade timer, then moves to the next mode
            // in modeCycle, stores it in the history info and refits the video. The callback is
            // called inside this branch and the branch returns, so it is not called a second time
            // at the end.
            R.id.a1p -> {
                resetZoom()
                updateFadeOut()
                val callback = controlListener
                if (callback != null) {
                    callback.onControllerViewClick(view)
                    // For example scaleMode 6 sits at index 4, so the new mode is modeCycle[5] =
                    // 5.
                    val index = (indexOfMode(scaleMode) + 1) % ScaleOverlayController.SCALE_MODES.size()
                    val mode = ScaleOverlayController.SCALE_MODES.get(modeCycle[index])!!
                    scaleMode = mode.id
                    com.didiglobal.booster.instrument.c.logDebug(
                        TAG,
                        "toggleVideoMode mVideoMode=" + mode.label
                    )
                    scaleIcon.setImageResource(mode.iconRes)
                    val desc = context.getString(mode.titleRes)
                    PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "video_play").put("act", "zoom")
                        .put("item_name", mode.label).put("state", scaleMode.toString()).setMode(5)
                    showZoomDesc(desc)
                    val playerPresenter = presenter
                    val selectedMode = scaleMode
                    val video = playerPresenter.videoInfo
                    if (video != null) {
                        video.videoInfo.historyInfo!!.videoMode = selectedMode
                    }
                    gestureView.fitVideoSize()
                    applyZoom()
                }
                presenter.markRateGuideShown(true)
                if (shouldShowRate()) {
                    rateContainer!!.visibility = View.VISIBLE
                }
                return
            }

            R.id.xv -> {
            }

            // Orientation as a state machine on orientationMode: in mode 0 an unlocked presenter
            // just switches orientation and a locked one moves to mode 1 and locks the wrapper;
            // mode 1 moves to 2 and switches orientation; mode 2 returns to 0, restores the saved
            // requested orientation unless it is -1 and unlocks the wrapper. The icon is refreshed
            // only when the final mode is 0 or 1.
            R.id.x8 -> {
                updateFadeOut()
                val playerPresenter = presenter
                if (playerPresenter.context == null) {
                    com.didiglobal.booster.instrument.c.logError(
                        "QT_PlayerPresenter", "context is null",
                        NullPointerException("context is null")
                    )
                } else {
                    val mode = playerPresenter.orientationMode
                    if (mode != 0) {
                        if (mode != 1) {
                            if (mode == 2) {
                                playerPresenter.orientationMode = 0
                                val delegate = playerPresenter.playerWrapper
                                if (delegate != null) {
                                    val savedOrientation = delegate.pendingOrientation
                                    if (savedOrientation != -1) {
                                        (delegate.context as Activity).requestedOrientation = savedOrientation
                                    }
                                    delegate.orientationLocked = false
                                    ToastUtils.showResToast(R.string.r7)
                                }
                            }
                        } else {
                            playerPresenter.orientationMode = 2
                            playerPresenter.switchOrientation()
                            if (playerPresenter.context!!.resources.configuration.orientation == 2) {
                                ToastUtils.showResToast(R.string.rv)
                            } else {
                                ToastUtils.showResToast(R.string.rk)
                            }
                        }
                    } else if (!playerPresenter.isOrientationLocked()) {
                        playerPresenter.switchOrientation()
                    } else {
                        playerPresenter.orientationMode = 1
                        val delegate = playerPresenter.playerWrapper
                        if (delegate != null) {
                            delegate.orientationLocked = true
                            if (playerPresenter.context!!.resources.configuration.orientation != 2) {
                                ToastUtils.showResToast(R.string.rv)
                            } else {
                                ToastUtils.showResToast(R.string.rk)
                            }
                        }
                    }
                }
                val orientationMode = presenter.orientationMode
                if (orientationMode == 0 || orientationMode == 1) {
                    updateOrientationButton()
                }
                orientationClicked = true
            }

            // Ignored during a fade. Locking hides the controls, stops the progress loop and sets
            // the locked icon; unlocking shows them. The gesture view receives the same lock
            // state.
            R.id.ut -> {
                if (animating) {
                    return
                }
                com.didiglobal.booster.instrument.c.logDebug(TAG, "lock")
                presenter.isScreenLocked = !presenter.isScreenLocked
                val locked = presenter.isScreenLocked
                gestureView.screenLock = locked
                val icon: Int
                if (presenter.isScreenLocked) {
                    updateFadeOut()
                    handler!!.removeMessages(2)
                    hide()
                    lockButton!!.isSelected = true
                    icon = R.drawable.z5
                } else {
                    show()
                    lockButton!!.isSelected = false
                    icon = R.drawable.z8
                }
                lockButton!!.setImageResource(icon)
            }

            // Enters floating playback, then redraws the icon from the background play flag.
            R.id.px -> {
                updateFadeOut()
                val playerPresenter = presenter
                playerPresenter.enterFloat(true, 2, false)
                floatPlayButton!!.setImageResource(
                    if (presenter.isBackgroundPlayEnabled) R.drawable.z6 else R.drawable.z7
                )
            }

            // Needs a player wrapper with a player manager and view. From API level 30 (R) the
            // screenshot is taken at once, followed by ShowOverlayAction; below that the storage
            // permission check must return something other than -1, otherwise the PublishPanel
            // service asks for the permission and PermissionGrantedAction does the work later.
            R.id.ya -> {
                val playerPresenter = presenter
                val delegate = playerPresenter.playerWrapper
                if (delegate != null) {
                    val screenshotAction = ShowOverlayAction(playerPresenter)
                    if (delegate.playerManager != null && delegate.getPlayerView() != null) {
                        val ctx = delegate.context ?: return
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(
                                ctx,
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            ) != -1
                        ) {
                            delegate.takeScreenshot()
                            screenshotAction.invoke()
                            return
                        }
                        io.github.prototypez.appjoint.AppJoint.service(PublishPanel::class.java)
                            .requestPermission(ctx, PermissionGrantedAction(delegate, screenshotAction))
                        return
                    }
                }
                return
            }

            // Only players whose manager reports isFastPlayerType get the speed panel; others get
            // a toast. The panel is inflated once, laid out for the orientation, capped at 2.0 for
            // remote sources and 8.0 for local ones, and scrolled to the current speed without
            // animation before the controls hide and guide step 5 advances.
            R.id.z7 -> {
                val delegate = presenter.playerWrapper
                val plugin = if (delegate != null) delegate.playerManager else null
                val speedSupported: Boolean
                if (delegate != null && plugin != null) {
                    speedSupported = plugin.isFastPlayerType()
                } else {
                    speedSupported = false
                }
                if (!speedSupported) {
                    ToastUtils.showResToast(R.string.a4p)
                } else {
                    // A missing stub or empty inflation gives up quietly, still marking the rate
                    // guide as shown.
                    if (speedContainer == null) {
                        val stub = rootView.findViewById<ViewStub>(R.id.au9)
                        if (stub == null) {
                            presenter.markRateGuideShown(true)
                            return
                        }
                        val inflated = stub.inflate()
                        speedContainer = inflated
                        if (inflated == null) {
                            presenter.markRateGuideShown(true)
                            return
                        }
                        speedView = inflated.findViewById(R.id.aqc)
                        speedContainer!!.setOnClickListener { it.visibility = View.GONE }
                        speedView!!.setOnSpeedChangeListener(PlaybackSpeedHandler(this))
                    }
                    updateSpeedLayout()
                    val maxSpeed = if (presenter.isSourceRemote) 2.0f else 8.0f
                    speedView!!.ruler.max = maxSpeed
                    val video = presenter.videoInfo
                    speedView!!.scrollToSpeed(if (video == null) 1.0f else VideoInfoUtils.getSpeed(video.videoInfo), false)
                    hide()
                    speedContainer!!.visibility = View.VISIBLE
                    GuideManager.advanceStep(presenter.presenterKey, rootView as ViewGroup, 5)
                }
                presenter.markRateGuideShown(true)
                return
            }

            // Switches to audio mode. The first click is recorded and, if the float button was
            // clicked before while PublishFlag is disabled, the guide finishes. The playlist is
            // then cut down to playable entities and the player torn down and prepared again in
            // audio mode.
            R.id.wo -> {
                if (!com.didiglobal.booster.instrument.sharedpreferences.io.b.hasClickedMusic()) {
                    val floatPublish = io.github.prototypez.appjoint.AppJoint.service(PublishFlag::class.java)
                    if (com.didiglobal.booster.instrument.sharedpreferences.io.b.hasClickedFloat() && !floatPublish.isEnabled()) {
                        GuideManager.finishGuide()
                    }
                    SpUtils.putBoolean("has_click_music", true)
                    musicButton!!.needTip = (false)
                }
                val playerPresenter = presenter
                com.didiglobal.booster.instrument.c.logDebug("QT_PlayerPresenter", "enterVideoToAudioMode")
                if (!playerPresenter.isAudioMode) {
                    if (playerPresenter.playerModel == null) {
                        val model = playerPresenter.playerModel
                        com.didiglobal.booster.instrument.c.logError(
                            PlayerPresenter::class.java.simpleName,
                            "player list null!!!!",
                            NullPointerException(if (model != null) model.toString() else "PlayerModel null")
                        )
                    } else {
                        val list = ArrayList<PlayerUIEntity>()
                        playerPresenter.backupVideoList = list
                        list.addAll(playerPresenter.playerModel!!.videoInfos)
                        LocalStatisticsHelper.increment("video_to_music_count")
                        playerPresenter.savedPlayList = ArrayList()
                        val size = playerPresenter.backupVideoList!!.size
                        val currentIndex = playerPresenter.playerModel!!.currentPos
                        // The current index moves back once for every unplayable entity before it.
                        // With A unplayable, B, C unplayable, D and current index 3, two are
                        // skipped, so D sits at index 1 of the new list B, D.
                        var skipped = 0
                        for (i in 0 until size) {
                            val entity = playerPresenter.backupVideoList!![i]
                            if (entity.isPlayable()) {
                                playerPresenter.savedPlayList!!.add(entity)
                            } else if (i < currentIndex) {
                                skipped++
                            }
                        }
                        playerPresenter.playerWrapper?.updatePlaylist(null, false)
                        playerPresenter.playerModel!!.setCurrentPos(currentIndex - skipped)
                        playerPresenter.playerModel!!.setVideoList(playerPresenter.savedPlayList!!)
                        PublishHostLocator.getHostBuilder("play_action").put("type", "video")
                            .put("from", "video_play").put("act", "video_audio").setMode(5)
                        val ctx = playerPresenter.context
                        // Only with an Activity context and a video: the position and its key
                        // value are saved into the history before performDestroy tears the player
                        // down, then it is prepared again with isAudioMode set.
                        if (ctx is Activity && playerPresenter.videoInfo != null) {
                            VideoPlayerService.start(ctx, playerPresenter.presenterKey, false)
                            if (playerPresenter.playerWrapper != null) {
                                playerPresenter.saveCurrentPosition()
                                playerPresenter.videoInfo!!.videoInfo.historyInfo!!
                                    .positionKeyValue = playerPresenter.playerWrapper!!.getCurrentPositionKeyValue()
                            }
                            playerPresenter.isAudioMode = true
                            playerPresenter.toAudio = true
                            playerPresenter.performDestroy("to_audio")
                            playerPresenter.preparePlayerInfo(
                                playerPresenter.context,
                                playerPresenter.playerView,
                                playerPresenter.videoInfo
                            )
                            ToastUtils.showResToast(R.string.a4u)
                        }
                    }
                }
                presenter.markRateGuideShown(true)
                subtitleLayout!!.visibility = View.GONE
                rootView.post(ShowGuideRunnable(this))
                // Zoom widgets are hidden unless the presenter has zoom locked.
                if (!presenter.zoomLocked) {
                    ratioView!!.visibility = View.GONE
                    restoreButton!!.visibility = View.GONE
                }
                return
            }

            R.id.adc -> {
                if (controlListener == null) {
                    return
                }
                val dialog = VideoListDialogFragment.newInstance(presenter.presenterKey)
                // Kept so showVideoSwitchView can dismiss the list when the next-video panel
                // opens.
                videoListDialog = dialog
                dialog.fullScreen = true
                com.didiglobal.booster.instrument.sharedpreferences.io.b.tryShowDialog(dialog, context)
                PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", presenter.getPlayPage())
                    .put("act", "playlist").setMode(5)
                hide()
                return
            }

            // Opens subtitle settings with listeners for offset, customization and reset, hides
            // the controls and clears the subtitle tip by storing click_subtitle.
            R.id.qx -> {
                if (controlListener == null) {
                    return
                }
                PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", presenter.getPlayPage())
                    .put("act", "subtitle").setMode(5)
                LocalStatisticsHelper.increment("subtitle_count")
                val fragment = SubtitleSettingDialogFragment.newInstance(presenter.presenterKey)
                fragment.fullScreen = true
                fragment.updateOffsetListener = SubtitleOffsetHandler(this)
                fragment.customizationListener = SubtitleCustomizationHandler(this)
                fragment.resetAllListener = SubtitleResetAction(this)
                com.didiglobal.booster.instrument.sharedpreferences.io.b.tryShowDialog(fragment, context)
                hide()
                com.didiglobal.booster.instrument.sharedpreferences.io.b.putBoolean("click_subtitle", true)
                subtitleButton!!.needTip = (false)
                return
            }

            // Previous and next do nothing here; they only reach the callback at the end.
            R.id.yq, R.id.wv -> {
            }

            // Records the first float click like the music branch and advances guide step 2, then
            // falls through to the callback.
            R.id.xz -> {
                if (!com.didiglobal.booster.instrument.sharedpreferences.io.b.hasClickedFloat()) {
                    val floatPublish = io.github.prototypez.appjoint.AppJoint.service(PublishFlag::class.java)
                    if (com.didiglobal.booster.instrument.sharedpreferences.io.b.hasClickedMusic() && !floatPublish.isEnabled()) {
                        GuideManager.finishGuide()
                    }
                    SpUtils.putBoolean("has_click_float", true)
                    floatButton!!.needTip = (false)
                }
                GuideManager.advanceStep(presenter.presenterKey, rootView as ViewGroup, 2)
            }

            // Opens the settings dialog with this controller as its listener; GuideDismissListener
            // runs on dismiss.
            R.id.ad9 -> {
                settingButton!!.needTip = (false)
                val fragment = VideoSettingDialogFragment.newInstance(presenter.presenterKey)
                fragment.videoSettingListener = this
                fragment.setOnDismissListener(GuideDismissListener(this))
                com.didiglobal.booster.instrument.sharedpreferences.io.b.tryShowDialog(fragment, context)
                hide()
                PublishHostLocator.getHostBuilder("play_action").put("type", "video")
                    .put("from", presenter.getPlayPage()).put("act", "more").setMode(5)
                return
            }

            // Leaves audio mode, shows subtitles again, hides the controls and advances guide step
            // 4.
            R.id.a8a -> {
                ToastUtils.showResToast(R.string.a4s)
                presenter.backToVideoMode(false)
                subtitleLayout!!.visibility = View.VISIBLE
                hide()
                GuideManager.advanceStep(presenter.presenterKey, rootView as ViewGroup, 4)
                return
            }

            // For a video already turned into audio, the player pauses and the paths go to
            // openInMusic of the PublishPanel service, except for files of 5000 ms or less not
            // ending in .flv, which only get a toast. Otherwise the MP3 converter dialog opens
            // when canUseMp3Converter allows it.
            R.id.a9b -> {
                val playerPresenter = presenter
                if (playerPresenter.isVideoToAudio()) {
                    com.didiglobal.booster.instrument.c.logDebug("QT_PlayerPresenter", "openInMusic")
                    PublishHostLocator.getHostBuilder("play_action").put("type", "video")
                        .put("from", "audio_play").put("act", "open_in_music").setMode(5)
                    if (playerPresenter.videoInfo!!.videoInfo.durationTime <= 5000L
                        && !playerPresenter.videoInfo!!.videoInfo.path!!.endsWith(".flv")
                    ) {
                        ToastUtils.showResToast(R.string.a0v)
                        return
                    }
                    playerPresenter.openingInMusic = true
                    playerPresenter.playerWrapper!!.pausePlayer()
                    val playerPublish = io.github.prototypez.appjoint.AppJoint.service(PublishPanel::class.java)
                    val videoToAudio = playerPresenter.videoInfo!!.videoInfo.videoToAudio
                    if (playerPublish != null && videoToAudio != null) {
                        playerPublish.openInMusic(
                            playerPresenter.context,
                            playerPresenter.videoInfo!!.videoInfo.path!!,
                            videoToAudio.path,
                            { EmptyAction.instance.invoke() }
                        )
                    }
                    return
                }
                // Counts taps only up to 2: 0 becomes 1, 1 becomes 2 and reports the second tap,
                // and later taps leave the count at 2.
                if (com.didiglobal.booster.instrument.sharedpreferences.io.b.getDownloadMusicClickCount() < 2) {
                    SpUtils.putInt(
                        "click_download_music_count",
                        com.didiglobal.booster.instrument.sharedpreferences.io.b.getDownloadMusicClickCount() + 1
                    )
                    if (com.didiglobal.booster.instrument.sharedpreferences.io.b.getDownloadMusicClickCount() == 2) {
                        PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "audio_play")
                            .put("act", "video_audio_dl_second").setMode(5)
                    }
                }
                if (Mp3ConvertDialog.canUseMp3Converter(playerPresenter.context!!, { StartPlaybackAction(playerPresenter).invoke() })) {
                    Mp3ConvertDialog(context, playerPresenter.videoInfo!!.getFilePath(), "video_play")
                        .show(PlaybackStateCallback(this, playerPresenter))
                }
                return
            }

            // Passes false to markRateGuideShown where the other branches pass true, hides the
            // panel, reports the tap, lets the PublishPanel service show its toast and pauses
            // playback.
            R.id.kx -> {
                presenter.markRateGuideShown(false)
                rateContainer!!.visibility = View.GONE
                PublishHostLocator.getHostBuilder("rate_guide").put("from", "video_play")
                    .put("act", "click_rate").build()
                val playerPublish = io.github.prototypez.appjoint.AppJoint.service(PublishPanel::class.java)
                if (playerPublish != null) {
                    playerPublish.showToast(context, "video_play")
                }
                presenter.pause()
                return
            }

            // Restore resets zoom and, when there is a current presenter, saves its zoom and
            // translation; both paths return without calling the callback.
            R.id.avj -> {
                PublishHostLocator.getHostBuilder("play_action").put("act", "restore_click").setMode(5)
                resetZoom()
                val current = PlayerPresenter.current
                if (current != null) {
                    current.saveExtZoom()
                    PlayerPresenter.current!!.saveExtTranslate()
                    return
                }
                return
            }

            else -> return
        }
        // Only the fall-through branches reach here.
        val callback = controlListener ?: return
        callback.onControllerViewClick(view)
    }

    /**
     * Drawing happens in onSubtitleCues; this display callback is left empty.
     */
    override fun onDisplay(style: String?, time: Long, text: String?) {}

    /**
     * Only the scale icon reacts: the current presenter pauses, a zoom dialog lists modeCycle with
     * the current mode, the device vibrates, and the dismiss listener resumes playback. Returns
     * true for every view, so a long press is never followed by a normal click.
     */
    override fun onLongClick(view: View): Boolean {
        if (view.id == R.id.a1p) {
            val mode = ScaleOverlayController.SCALE_MODES.get(modeCycle[indexOfMode(scaleMode)])!!
            PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "video_play").put("act", "zoom_PU")
                .put("item_name", mode.label).put("state", scaleMode.toString()).setMode(5)
            // A picked mode becomes scaleMode, is stored in the history info and is applied
            // through resetZoom, which also drops any zoom ratio and translation.
            val fragment: BaseDialogFragment = VideoZoomDialogFragment.newInstance(modeCycle, scaleMode) { selected ->
                val index = indexOfMode(selected)
                val selectedMode = ScaleOverlayController.SCALE_MODES.get(modeCycle[index])!!
                scaleMode = selectedMode.id
                scaleIcon.setImageResource(selectedMode.iconRes)
                val desc = context.getString(selectedMode.titleRes)
                showZoomDesc(desc)
                val playerPresenter = presenter
                val newMode = scaleMode
                val video = playerPresenter.videoInfo
                if (video != null) {
                    video.videoInfo.historyInfo!!.videoMode = newMode
                }
                gestureView.fitVideoSize()
                resetZoom()
                PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "video_play")
                    .put("act", "click_zoom").put("item_name", selectedMode.label)
                    .put("state", scaleMode.toString()).setMode(5)
            }
            fragment.setOnDismissListener(DialogInterface.OnDismissListener {
                val current = PlayerPresenter.current
                if (current != null) {
                    current.start()
                }
            })
            val current = PlayerPresenter.current
            if (current != null) {
                current.pause()
            }
            com.didiglobal.booster.instrument.sharedpreferences.io.b.tryShowDialog(fragment, context)
            vibrate()
        }
        return true
    }

    /**
     * Buffering end removes a pending show message and sends the hide message, so buffering
     * shorter than 1 s never shows the indicator.
     */
    override fun onMediaInfoBufferingEnd() {
        val bufferingPublish = io.github.prototypez.appjoint.AppJoint.service(PublishOverlay::class.java)
        if (bufferingPublish != null) {
            bufferingPublish.hideOverlay()
        }
        handler!!.removeMessages(262)
        handler!!.sendEmptyMessage(263)
    }

    /**
     * The indicator is scheduled 1 s ahead; see onMediaInfoBufferingEnd.
     */
    override fun onMediaInfoBufferingStart() {
        val bufferingPublish = io.github.prototypez.appjoint.AppJoint.service(PublishOverlay::class.java)
        if (bufferingPublish != null) {
            bufferingPublish.refreshOverlay()
        }
        handler!!.sendEmptyMessageDelayed(262, 1000L)
    }

    /**
     * Clears the cues on screen after a seek when a subtitle is selected, so stale lines do not
     * linger until the next cue.
     */
    override fun onSeekTo(position: Int, duration: Int) {
        if (SubtitleManager.hasSelectedSubtitle(presenter.presenterKey)) {
            subtitleLayout!!.removeAllViews()
        }
    }

    override fun onSubtitleCues(cues: List<StyledCue>?) {
        SubtitleManager.display(presenter.presenterKey, cues, subtitleLayout!!, false)
    }

    /**
     * The stub depends on the orientation at first use only; later calls return the same layout.
     * The sets are cloned before initMusicLayout because it applies them.
     */
    fun obtainMusicLayout(): ConstraintLayout {
        if (musicRoot == null) {
            val stubId: Int
            if (isPortrait()) {
                stubId = R.id.ady
            } else {
                stubId = R.id.adx
            }
            musicRoot = rootView.findViewById<ViewStub>(stubId).inflate() as ConstraintLayout
            portraitSet = ConstraintSet()
            landscapeSet = ConstraintSet()
            portraitSet!!.clone(context, R.layout.h9)
            landscapeSet!!.clone(context, R.layout.h8)
            initMusicLayout()
        }
        return musicRoot!!
    }

    /**
     * Vibrates for 80 ms, through VibrationEffect from API level 26 (O) and the duration-only call
     * below that.
     */
    fun vibrate() {
        val vibrator = AppGlobals.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(80L, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(80L)
        }
    }

    /**
     * Sets the paused icon and stops subtitle tracks; in audio mode the spinning disc stops too.
     */
    override fun pauseState() {
        com.didiglobal.booster.instrument.c.logDebug(TAG, "pauseState")
        if (rootView != null) {
            val button = playButton
            if (button != null) {
                button.setImageResource(R.drawable.og)
                SubtitleManager.currentController?.stopTracks()
                if (presenter.isAudioMode) {
                    val animator = rotateAnimator
                    if (animator != null) {
                        animator.cancel()
                        rotateAnimator = null
                    }
                }
            }
        }
    }

    /**
     * Re-enables the controls after an error and hides them only when networkAvailable ends up
     * false; errors while reading the network type are ignored and keep the defaults.
     */
    override fun playErrorState() {
        val tag = TAG
        var networkAvailable = false
        com.didiglobal.booster.instrument.c.logDebug(tag, "playErrorState")
        if (rootView == null) {
            return
        }
        setControlsEnabled(true)
        val ctx = context
        var networkType = "unknown"
        try {
            networkType = com.google.android.material.internal.c.getNetworkType(ctx)
        } catch (e: Exception) {
        }
        try {
            // False when "unknown" ends with the reported type, as it does for unknown itself; a
            // type such as wifi gives true and leaves the controls alone.
            networkAvailable = !"unknown".endsWith(networkType)
        } catch (e: Exception) {
        }
        if (!networkAvailable && context != null && rootView != null) {
            hide()
        }
    }

    /**
     * Playing: play icon, enabled controls, subtitle tracks started. In audio mode the disc
     * animator is rebuilt from the current rotation to one full turn further, 20000 ms per turn,
     * with a null interpolator so it turns at constant speed and repeatCount -1. The top container
     * is emptied.
     */
    override fun playingState() {
        com.didiglobal.booster.instrument.c.logDebug(TAG, "playingState")
        if (rootView == null) {
            return
        }
        playButton!!.setImageResource(R.drawable.oe)
        setControlsEnabled(true)
        val controller = SubtitleManager.currentController
        if (controller != null) {
            controller.startTracks()
        }
        if (presenter.isAudioMode) {
            val animator = rotateAnimator
            if (animator != null) {
                animator.cancel()
                rotateAnimator = null
            }
            val disc = obtainMusicLayout().findViewById<View>(R.id.kb)
            rotateAnimator = ObjectAnimator.ofFloat(disc, View.ROTATION, disc.rotation, disc.rotation + 360.0f)
            rotateAnimator!!.duration = 20000L
            rotateAnimator!!.interpolator = null
            rotateAnimator!!.repeatCount = -1
            rotateAnimator!!.start()
        }
        // Showing again while visible restarts the auto-hide timer and the progress loop for the
        // new playing state.
        if (controllerVisibility() == View.VISIBLE && !animating) {
            show()
        }
        topContainer!!.removeAllViews()
        topContainer!!.visibility = View.GONE
    }

    /**
     * Controls stay disabled while preparing until playingState, playErrorState or the progress
     * loop enables them again.
     */
    override fun prepareState() {
        com.didiglobal.booster.instrument.c.logDebug(TAG, "prepareState")
        if (rootView == null) {
            return
        }
        setControlsEnabled(false)
    }

    override fun preparedStatus() {}

    /**
     * Inflated once; its hide callback runs ResetPlaybackAction.
     */
    fun obtainRecorderView(): VideoRecorderView {
        if (recorderView == null) {
            recorderView = rootView.findViewById<ViewStub>(R.id.adz).inflate() as VideoRecorderView
            recorderView!!.setSessionTag(presenter.presenterKey)
            recorderView!!.onHideCallback = ResetPlaybackAction(this)
        }
        return recorderView!!
    }

    fun obtainRepeatView(): VideoRepeatView {
        if (repeatView == null) {
            repeatView = rootView.findViewById<ViewStub>(R.id.ae0).inflate() as VideoRepeatView
            repeatView!!.setSessionTag(presenter.presenterKey)
        }
        return repeatView!!
    }

    /**
     * First frame: the cover is hidden, the placeholder fades out if still shown, and the player's
     * duration replaces the stored one and becomes the seek bar maximum.
     */
    override fun renderedFirstFrame() {
        coverImage!!.visibility = View.GONE
        if (placeholderImage!!.visibility != View.GONE) {
            placeholderImage!!.animate().alpha(0.0f).setDuration(300L).setListener(HideAnimatorListener(this))
        }
        val video = presenter.videoInfo
        if (video != null) {
            val currentPlayer = player
            if (currentPlayer != null) {
                video.videoInfo.durationTime = currentPlayer.getDuration().toLong()
                seekBar.setMax(player.getDuration())
            }
        }
    }

    override fun replayState() {}

    /**
     * Prepares the controller for a new video: the seek bar and texts take the stored duration and
     * history position, download views are inflated and bound, screenshot and rate follow their
     * rules, zoom and subtitles are cleared, the preview stops, the audio or video layout is
     * chosen, and unless keepDialog is set the buffering dialog is rebuilt.
     */
    override fun reset(keepDialog: Boolean) {
        loadingIconHidden = false
        val playerPublish = io.github.prototypez.appjoint.AppJoint.service(PublishPanel::class.java)
        // Ratio zoom is allowed only when the PublishPanel service reports landscape.
        ratioZoomEnabled = playerPublish.isLandscape()
        val video = presenter.videoInfo
        if (video != null) {
            seekBar.setMax(video.videoInfo.durationTime.toInt())
            seekBar.setProgress(video.videoInfo.historyInfo!!.currentPos.toInt())
            durationText.text = formatTime(video.videoInfo.durationTime.toInt())
            positionText.text = formatTime(video.videoInfo.historyInfo!!.currentPos.toInt())
        } else {
            com.didiglobal.booster.instrument.c.logError(
                TAG, "videoInfo is null",
                NullPointerException("videoInfo is null")
            )
        }
        inflateDownload()
        if (controllerVisibility() == View.VISIBLE) {
            if (canShowScreenshot()) {
                screenshotButton!!.visibility = View.VISIBLE
            } else {
                screenshotButton!!.visibility = View.GONE
            }
            if (shouldShowRate()) {
                rateContainer!!.visibility = View.VISIBLE
            } else {
                rateContainer!!.visibility = View.GONE
            }
        }
        // If a fade is still marked as running, everything is hidden directly and the flag
        // cleared, since updateVisibility ignores every request while it is set.
        if (animating) {
            topView!!.visibility = View.GONE
            rightBar!!.visibility = View.GONE
            bottomView!!.visibility = View.GONE
            orientationButton!!.visibility = View.GONE
            lockButton!!.visibility = View.GONE
            floatPlayButton!!.visibility = View.GONE
            screenshotButton!!.visibility = View.GONE
            restoreButton!!.visibility = View.GONE
            showDownload(false, false)
            showAccelerate(false, false)
            rateContainer!!.visibility = View.GONE
            animating = false
            com.didiglobal.booster.instrument.sharedpreferences.io.b.setSystemBarsVisibility(context as Activity, 8)
        }
        // Restarts the progress loop when visible, so the new duration and position show at once.
        if (controllerVisibility() == View.VISIBLE) {
            handler!!.removeMessages(2)
            handler!!.sendEmptyMessage(2)
        }
        com.didiglobal.booster.instrument.c.logDebug(TAG, "reset")
        updateSpeedText()
        // Gesture zoom is switched off and reset for the new video.
        val touch = gestureView
        touch.zoomEnabled = false
        touch.resetZoom()
        restoreButton!!.alpha = 0.0f
        restoreButton!!.visibility = View.GONE
        ratioView!!.visibility = View.GONE
        updateZoomButton()
        SubtitleManager.release()
        val holder = previewHolder
        if (holder != null) {
            holder.setOverlayVisibility(View.GONE)
            previewHolder!!.stopPlayback()
            val currentHolder = previewHolder!!
            currentHolder.host = null
            currentHolder.playing = false
        }
        // Audio mode shows the music layout and hides the music, subtitle, scale and float
        // buttons; video mode hides the music layout if it exists and stops the disc.
        if (presenter.isAudioMode) {
            obtainMusicLayout().visibility = View.VISIBLE
            initMusicLayout()
            musicButton!!.visibility = View.GONE
            subtitleButton!!.visibility = View.GONE
            scaleIcon.visibility = View.GONE
            floatButton!!.visibility = View.GONE
        } else {
            val group = musicRoot
            if (group != null) {
                group.visibility = View.GONE
                val animator = rotateAnimator
                if (animator != null) {
                    animator.cancel()
                    rotateAnimator = null
                }
            }
        }
        bindDownload()
        if (shouldShowRate()) {
            playerPublish.attachView(rateContainer)
        }
        updateSubtitleButton()
        clearSwitchAdTag()
        val recorder = recorderView
        if (recorder != null) {
            recorder.hide()
        }
        // A repeat view that was showing for the previous video is brought back.
        val current = PlayerPresenter.current
        if (current != null && current.abRepeatShowing) {
            showAbRepeat()
        }
        if (bannerEnabled) {
            presenter.report("new_video")
        }
        // The buffering dialog is recreated for the new video; the controls are shown when a
        // dialog was made, and the accelerate icon stays hidden while the controls are.
        if (!keepDialog) {
            val bufferingPublish = io.github.prototypez.appjoint.AppJoint.service(PublishOverlay::class.java)
            val dialog = bufferingDialog
            if (dialog != null) {
                dialog.dismiss()
            }
            if (bufferingPublish != null) {
                val currentVideo = presenter.videoInfo
                if (currentVideo != null) {
                    bufferingPublish.showOverlayFor(currentVideo)
                    bufferingDialog = bufferingPublish.createOverlayDialog(context, RefreshAction(this))
                    if (bufferingDialog != null) {
                        show()
                    }
                    bufferingPublish.setOverlayIcon(accelerateButton)
                    if (controllerVisibility() != View.VISIBLE) {
                        accelerateButton!!.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * The bottom bar's visibility is used as the controller's visibility; with no bottom bar this
     * reports VISIBLE.
     */
    fun controllerVisibility(): Int {
        val view = bottomView
        if (view != null) {
            return view.visibility
        }
        return View.VISIBLE
    }

    /**
     * The same object becomes the controller callback and the gesture view's touch callback, so
     * both casts expect it to implement both interfaces.
     */
    override fun setControllerCallback(callback: ControllerCallback?) {
        controlListener = callback as PlayerControllerCallback?
        gestureView.mIControllerTouchCallBack = callback as PlayerViewCallback?
    }

    override fun shouldMeasureWhenOrientationChange(): Boolean {
        return recordingStarted
    }

    /**
     * Opens the next-video panel for the given entity and index: guides and the playlist dialog
     * close, the panel is inflated once, the gesture view and controls hide, and the preview is
     * built with a fresh countdown. Message 263 hides the buffering indicator so it does not sit
     * under the panel.
     */
    override fun showVideoSwitchView(entity: PlayerUIEntity?, index: Int) {
        GuideManager.dismissAll(rootView as ViewGroup)
        nextVideo = entity
        nextIndex = index
        val dialog = videoListDialog
        if (dialog != null) {
            dialog.dismissAllowingStateLoss()
        }
        if (videoSwitchView == null) {
            val stub = rootView.findViewById<ViewStub>(R.id.ae2)
            if (stub == null) {
                handler!!.sendEmptyMessage(263)
                return
            }
            videoSwitchView = stub.inflate()
        }
        videoSwitchView!!.visibility = View.VISIBLE
        gestureView.visibility = View.GONE
        hide()
        showSwitchPreview(null)
        handler!!.sendEmptyMessage(263)
    }

    override fun subTitleDragging() {
        subtitleLifted = false
    }

    /**
     * Type 0 makes the repeat view repeat rather than record.
     */
    fun showAbRepeat() {
        obtainRepeatView().type = 0
    }

    /**
     * The download entry is bound and shown when supported and the controls are visible, and
     * hidden otherwise.
     */
    fun bindDownload() {
        if (isDownloadSupported() && presenter.videoInfo != null) {
            val downloadPublish = io.github.prototypez.appjoint.AppJoint.service(PublishProxyHelper::class.java)
            if (downloadPublish != null) {
                downloadPublish.onBindView(presenter.videoInfo)
            }
            if (controllerVisibility() == View.VISIBLE) {
                showDownload(true, false)
            }
        } else {
            showDownload(false, false)
        }
    }

    /**
     * Lets the download service build its views into downloadLayout, with SetFlagAction and
     * ControllerVisibilityHandler as its callbacks.
     */
    fun inflateDownload() {
        val downloadPublish = io.github.prototypez.appjoint.AppJoint.service(PublishProxyHelper::class.java)
        if (downloadPublish != null) {
            downloadPublish.onInflaterView(
                presenter.presenterKey, downloadLayout,
                SetFlagAction(this), ControllerVisibilityHandler(this)
            )
        }
    }

    /**
     * Inflated once, with a rounded translucent background of 4 dp corners and the margin from
     * updateBannerMargin.
     */
    fun inflateBanner() {
        if (bannerLayout == null) {
            rootView.findViewById<ViewStub>(R.id.ads).inflate()
            bannerLayout = rootView.findViewById(R.id.th)
            val layout = bannerLayout!!
            val radius = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4.0f)
            val drawable = GradientDrawable().apply { setColor(-1723842496); shape = GradientDrawable.RECTANGLE }
            if (radius != 0) {
                drawable.setCornerRadius(radius.toFloat())
            }
            layout.background = drawable
            bannerTitle = bannerLayout!!.findViewById(R.id.a_d)
            bannerSubtitle = bannerLayout!!.findViewById(R.id.a_c)
            updateBannerMargin()
        }
    }

    /**
     * Builds the next-video preview. Any ad tag is read before the container is cleared so a
     * loaded ad can be reused; portrait uses one layout, landscape picks between two by the
     * video_switch_native_place remote value. When the entity is the current video the replay
     * texts are used.
     */
    fun showSwitchPreview(progressBar: CircleProgressBar?) {
        if (nextVideo == null) {
            return
        }
        PublishHostLocator.getHostBuilder("play_next_preview").put("page", switchPage()).build()
        val container = videoSwitchView!!.findViewById<FrameLayout>(R.id.l6)
        var adTag: Any? = null
        if (container != null) {
            if (container.findViewById<View>(R.id.ez) != null) {
                adTag = container.findViewById<View>(R.id.ez).tag
            }
            container.removeAllViews()
        }
        val inflater: LayoutInflater
        val layoutRes: Int
        if (isPortrait()) {
            inflater = LayoutInflater.from(context)
            layoutRes = R.layout.k8
        } else {
            val config = RemoteConfig.instance
            ConfigChecks.requireInit(RemoteConfig.initContext, "please call init method first")
            if ("down" == config.getFunction("app_ad_control", "video_switch_native")
                    .getString("video_switch_native_place", "down")
            ) {
                inflater = LayoutInflater.from(context)
                layoutRes = R.layout.k6
            } else {
                inflater = LayoutInflater.from(context)
                layoutRes = R.layout.k7
            }
        }
        inflater.inflate(layoutRes, container, true)
        val closeButton = videoSwitchView!!.findViewById<ImageView>(R.id.qa)
        val cover = container.findViewById<ImageView>(R.id.p5)
        val titleView = container.findViewById<TextView>(R.id.ac0)
        val nextLayout = container.findViewById<LinearLayout>(R.id.tt)
        val coverLayout = container.findViewById<FrameLayout>(R.id.ka)
        val centerLayout = container.findViewById<LinearLayout>(R.id.tl)
        val autoNextText = container.findViewById<TextView>(R.id.abv)
        if (nextVideo === presenter.videoInfo) {
            centerLayout.getChildAt(0).visibility = View.GONE
            (centerLayout.getChildAt(1) as TextView).text = context.getString(R.string.sk)
            autoNextText.text = context.getString(R.string.sl)
        }
        val countDownBar = container.findViewById<CircleProgressBar>(R.id.ew)
        val statusAnchor = videoSwitchView!!.findViewById<View>(R.id.u4)
        ThumbnailLoader.loadThumbnail(
            cover, nextVideo!!.videoInfo,
            context.resources.getDimensionPixelOffset(R.dimen.o2)
        )
        titleView.text = nextVideo!!.videoInfo.title
        // A stopped old bar stops the new countdown too; a running one continues. The bar runs
        // 0..360, so with 5000 ms total and last value 90 the new countdown lasts (360 - 90) *
        // 5000 / 360 = 3750 ms and starts drawing at 90.
        if (progressBar != null) {
            if (progressBar.stopped) {
                stopSwitchCountDown()
            } else {
                val originalDuration = progressBar.getOriginalDuration()
                val onFinish = SkipAutoAction(this)
                val lastValue = progressBar.getLastValue()
                countDownBar.totalDuration = originalDuration
                countDownBar.start(((360 - lastValue) * originalDuration / 360.0f).toLong(), onFinish, lastValue)
            }
        } else {
            val config = RemoteConfig.instance
            ConfigChecks.requireInit(RemoteConfig.initContext, "please call init method first")
            // A fresh countdown lasts the configured seconds times 1000, 5000 ms by default.
            val countDown = (config.getFunction("app_ad_control", "video_switch_native")
                .getInt("video_switch_countdown", 5) * 1000).toLong()
            val onFinish = SkipAutoNextAction(this)
            countDownBar.totalDuration = countDown
            countDownBar.start(countDown, onFinish, 0.0f)
        }
        nextLayout.setOnClickListener(SkipClickListener(this, countDownBar))
        coverLayout.setOnClickListener(ProgressClickListener(this, countDownBar))
        centerLayout.setOnClickListener(PlayNextClickListener(this))
        closeButton.setOnClickListener(NextPreviewBackClickListener(this))
        val layoutParams = closeButton.layoutParams as ViewGroup.MarginLayoutParams
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(context)
        layoutParams.topMargin = context.resources.getDimensionPixelOffset(R.dimen.lo) + statusBarHeight
        if (statusAnchor != null) {
            (statusAnchor.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                StatusBarUtils.getStatusBarHeight(context)
        }
        setSwitchAdVisibility(View.GONE)
        if (videoSwitchView != null) {
            val adPublish = com.didiglobal.booster.instrument.c.r0(PublishViewController::class.java)
            val portrait = isPortrait()
            // The ad panel is inflated when a previous ad tag exists, when isSupportedAction(2) is
            // true on the object obtained for PublishViewController, or in portrait; the tag is
            // put back on the container first.
            if (adTag != null || adPublish.isSupportedAction(2) || portrait) {
                val adContainer = videoSwitchView!!.findViewById<ViewGroup>(R.id.ez)
                adContainer.tag = adTag
                adPublish.inflatePanel(2, adContainer, ToggleVisibilityAction(this), ControllerHideHandler(this))
            }
        }
    }

    /**
     * Only remote sources count as loading; local buffering never does.
     */
    fun isLoading(): Boolean {
        return player.isBuffering() && presenter.isSourceRemote
    }

    /**
     * Display rotation 0 or 2 counts as portrait.
     */
    fun isPortrait(): Boolean {
        val rotation =
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        return rotation == 0 || rotation == 2
    }

    /**
     * Holds the controller weakly so queued delayed messages do not keep a released controller
     * alive; once it is gone or has no root view every message is dropped. Uses the looper of the
     * thread that creates it.
     */
    class ControlHandler(controller: PlayerControlView) : Handler() {
        val controllerRef: WeakReference<PlayerControlView> = WeakReference(controller)

        override fun handleMessage(message: Message) {
            val controller = controllerRef.get()
            if (controller == null || controller.rootView == null) {
                return
            }
            when (message.what) {
                // auto fade out, only while playing
                1 -> {
                    val currentPlayer = controller.player
                    if (currentPlayer == null || currentPlayer.getCurrState() != 3) {
                        return
                    }
                    controller.hide()
                }

                // refresh progress while the controller is visible
                2 -> {
                    // The loop re-posts itself only while not dragging, visible and playing,
                    // aligned to the next whole second of position: at 12345 the next tick comes
                    // after 1000 - 345 = 655 ms. Each tick also calls updateVisibility(VISIBLE)
                    // and re-enables the controls.
                    val position = controller.setProgress()
                    try {
                        controller.updateVisibility(View.VISIBLE)
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                    if (!controller.dragging && controller.controllerVisibility() == View.VISIBLE) {
                        val currentPlayer = controller.player
                        if (currentPlayer != null && currentPlayer.isPlaying()) {
                            sendMessageDelayed(obtainMessage(2), (1000 - position % 1000).toLong())
                        }
                    }
                    controller.setControlsEnabled(true)
                }

                // The second hide after a locked fade, scheduled by updateVisibility.
                5 -> controller.hide()

                6 -> controller.toastText.visibility = View.GONE

                // Forwards a settings message to the callback.
                8 -> {
                    val callback = controller.controlListener
                    if (callback != null) {
                        callback.onSettingsMessage()
                    }
                }

                // show buffering indicator
                262 -> {
                    // Remote loading shows the loading layout and applies the icon rules below;
                    // when not loading, the plain loading view shows instead.
                    if (controller.player != null && !controller.isVideoSwitchShowing()) {
                        if (controller.isLoading()) {
                            val layout = controller.loadingLayout
                            if (layout != null) {
                                layout.visibility = View.VISIBLE
                                val icon = com.didiglobal.booster.instrument.c.r0(PublishPanel::class.java)
                                    .getSelectedIndex()
                                if (!controller.loadingIconHidden && icon != null) {
                                    controller.loadingIcon!!.setImageResource(icon)
                                    // The download hint follows isSupportDownload for the current
                                    // video on the object obtained for PublishProxyHelper; a
                                    // non-null getSelectedIndex() result is the icon resource.
                                    if (com.didiglobal.booster.instrument.c.r0(PublishProxyHelper::class.java)
                                            .isSupportDownload(controller.presenter.videoInfo)
                                    ) {
                                        controller.loadingDownloadText!!.visibility = View.VISIBLE
                                    } else {
                                        controller.loadingDownloadText!!.visibility = View.GONE
                                    }
                                    controller.loadingIcon!!.visibility = View.VISIBLE
                                    val video = controller.presenter.videoInfo
                                    val referrer: String?
                                    if (video == null) {
                                        referrer = null
                                    } else {
                                        referrer = video.videoInfo.getReferrer()
                                    }
                                    // The referrer is split on & and every part containing = is
                                    // split on =, first piece as key and last as value; for
                                    // a=1&b&c=2 the map gets a=1 and c=2, plus the whole string
                                    // under referrer.
                                    val params = HashMap<String, String>()
                                    if (referrer != null) {
                                        val pairs = ArrayList<String>()
                                        for (item in referrer.split("&")) {
                                            if (item.contains("=")) {
                                                pairs.add(item)
                                            }
                                        }
                                        for (pair in pairs) {
                                            val parts = pair.split("=")
                                            params[parts.first()] = parts.last()
                                        }
                                    }
                                    params["referrer"] = referrer ?: ""
                                    val utmSource = params["utm_source"]
                                    val defaults = ArrayList<String>()
                                    defaults.add("GP_THIRD")
                                    val config = RemoteConfig.instance
                                    ConfigChecks.requireInit(RemoteConfig.initContext, "please call init method first")
                                    // The icon is hidden when utm_source matches, ignoring case,
                                    // an entry of the is_show_icon list from remote config, which
                                    // defaults to a one-entry list; with no utm_source nothing
                                    // matches and the icon stays.
                                    var showIcon = true
                                    for (source in config.getFunction("app_ui", "slogon")
                                        .getObjectOfType("is_show_icon", StringListTypeToken(controller).type, defaults)) {
                                        if ((source as String).equals(utmSource, ignoreCase = true)) {
                                            showIcon = false
                                            break
                                        }
                                    }
                                    if (showIcon) {
                                        controller.loadingIcon!!.visibility = View.VISIBLE
                                        return
                                    }
                                } else {
                                    // With no icon to show, a visible overlay is bound into the
                                    // banner, inflated on demand, unless the buffering dialog is
                                    // up.
                                    val bufferingPublish =
                                        io.github.prototypez.appjoint.AppJoint.service(PublishOverlay::class.java)
                                    if (bufferingPublish != null && bufferingPublish.isOverlayVisible()) {
                                        val dialog = controller.bufferingDialog
                                        if (dialog == null || !dialog.isShowing) {
                                            controller.inflateBanner()
                                            val banner = controller.bannerLayout
                                            bufferingPublish.bindOverlayViews(
                                                banner, controller.bannerTitle, controller.bannerSubtitle,
                                                banner!!.findViewById<ImageView>(R.id.p1)
                                            )
                                        }
                                    }
                                    controller.loadingDownloadText!!.visibility = View.GONE
                                }
                                // Reached whenever the icon is not kept visible.
                                controller.loadingIcon!!.visibility = View.GONE
                            }
                            return
                        }
                        val layout = controller.loadingLayout
                        if (layout != null) {
                            layout.visibility = View.GONE
                        }
                        controller.loadingView!!.visibility = View.VISIBLE
                    }
                }

                // hide buffering indicator
                263 -> {
                    // Hides both the loading layout and the loading view.
                    val layout = controller.loadingLayout
                    if (layout != null) {
                        layout.visibility = View.GONE
                    }
                    controller.loadingView!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Leaves the repeat view through its exit, inflating it first if needed.
     */
    fun hideAbRepeat() = obtainRepeatView().exit()
}
