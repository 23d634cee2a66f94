/*
 * Provides the control overlay for a floating video window. It inflates its layout, reports button
 * bounds as touch rectangles, forwards actions to a ControllerCallback, and draws subtitles
 * through SubtitleManager under the presenter's key. Control visibility follows isActive: each
 * write posts refreshActiveStatus, which fades or slides the controls over 300 ms. A delayed
 * runnable clears the flag; it is posted on attach and re-posted after play/pause and zoom taps.
 * Position, duration and playback state come from the PlayerControl given to
 * setControllerListener, so they read as 0 or false until it is set and again after destroy.
 */
package com.galrifen.pl.ui.floatwindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.veltetor.videoplaymd.R
import com.galrifen.bpl.controller.PlayerControl
import com.galrifen.bpl.subtitle.ParsedSubtitle
import com.galrifen.bpl.subtitle.StyledCue
import com.galrifen.bpl.subtitle.Subtitle
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.floatwindow.interfaces.BaseFloatControllerView
import com.galrifen.pl.ui.controller.SubtitleCallback
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.subtitle.SubtitleManager
import com.galrifen.pl.ui.subtitle.SubtitleProvider
import com.galrifen.pl.ui.subtitle.helper.SubtitleTranslateHelper

import java.lang.ref.WeakReference

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * Takes the presenter tag as a constructor argument, so it lacks the standard View constructors.
 * The tag selects both the PlayerPresenter and the translate helper.
 */
@SuppressLint("ViewConstructor")
class FloatPlayerControllerView(context: Context, tag: String) : BaseFloatControllerView(context), SubtitleCallback, SubtitleProvider {

    /**
     * Each view getter calls findViewById on every access instead of caching the view. The views
     * therefore resolve only after the layout is inflated in init.
     */
    private val ivPlayOrPause get() = findViewById<android.widget.ImageView>(R.id.ivPlayOrPause)
    private val ivMute get() = findViewById<android.widget.ImageView>(R.id.ivMute)
    private val ivZoom get() = findViewById<android.widget.ImageView>(R.id.ivZoom)
    private val ivClose get() = findViewById<android.widget.ImageView>(R.id.ivClose)
    private val ivBackward get() = findViewById<android.widget.ImageView>(R.id.ivBackward)
    private val ivForward get() = findViewById<android.widget.ImageView>(R.id.ivForward)
    private val ivFullScreen get() = findViewById<android.widget.ImageView>(R.id.ivFullScreen)
    private val subtitleLayout get() = findViewById<android.widget.LinearLayout>(R.id.subtitleLayout)
    private val bg_controller_layer get() = findViewById<android.view.View>(R.id.bg_controller_layer)
    private val loading get() = findViewById<android.view.View>(R.id.loading)
    private val clRoot get() = findViewById<android.view.View>(R.id.clRoot)
    /**
     * Supplies position, duration, playback state and the fallback subtitle. It is null until
     * setControllerListener is called and again after destroy; readers then fall back to 0, false
     * or null.
     */
    private var mOnControllerListener: PlayerControl? = null
    /**
     * Starts true, so refreshActiveStatus will not reveal the play/pause button until
     * setLoadingStatus(false) has been called.
     */
    private var mIsLoading: Boolean = true

    /**
     * Resolved from the constructor tag. Its presenterKey keys every SubtitleManager call made by
     * this view.
     */
    var mPlayerPresenter: PlayerPresenter = PlayerPresenter.getPresenter(tag)

    private var controllerCallback: ControllerCallback? = null

    /**
     * Every assignment, even of the same value, posts a refreshActiveStatus, so repeated writes
     * replay the animations. post queues the work on the view's message queue.
     */
    override var isActive = true
        set(active) {
            field = active

            post {
                refreshActiveStatus()
            }
        }
    /**
     * The same instance is posted and removed, which is what lets removeCallbacks cancel a pending
     * hide.
     */
    private val runnable = Runnable {
        isActive = false
    }

    /**
     * Created on first use. It holds the listener only through a WeakReference; the listener stays
     * reachable because this view keeps a strong reference in onSubtitleEntityListener.
     */
    private val subtitleTranslateHelper by lazy {
        SubtitleTranslateHelper(context, tag).also { it.resultListener = WeakReference(onSubtitleEntityListener) }
    }

    fun getControllerCallback(): ControllerCallback? {
        return controllerCallback
    }

    override fun getControllerId(): Int {
        return -1
    }

    /**
     * Runs initSubtitle on the IO dispatcher, off the main thread.
     */
    override fun initController() {
        MainScope().launch(Dispatchers.IO) {
            initSubtitle()
        }
    }

    fun isGestureGuideShown(): Boolean {
        return false
    }

    override fun addTimedTextSource(captionInfo: Subtitle?) {
        // Records a show_sub action with type video and from float_play before the subtitle is
        // displayed.
        PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "float_play")
            .put("act", "show_sub").setMode(5)
        // Runs before show so that a parsed subtitle can become the helper's cached entity. A
        // translated entity loaded later arrives through onSubtitleEntityListener and is shown in
        // place of this one.
        checkTranslateSubtitleEntity(captionInfo)
        SubtitleManager.show(mPlayerPresenter.presenterKey, captionInfo, context, this, subtitleLayout, mPlayerPresenter.getSubtitleOffset())
        updateSubtitleTextsize()
    }

    /**
     * Acts only while cachedEntity is null; once it is set, later subtitles are neither cached nor
     * reloaded here. A ParsedSubtitle is cached directly. Any other non-null Subtitle is only
     * passed to loadLocalSubtitle, so this method does not cache it.
     */
    private fun checkTranslateSubtitleEntity(captionInfo: Subtitle?) {
        val translateSubtitleEntity = subtitleTranslateHelper.cachedEntity
        if (captionInfo != null && translateSubtitleEntity == null) {
            if (captionInfo is ParsedSubtitle) {
                subtitleTranslateHelper.cachedEntity = captionInfo
            }
            subtitleTranslateHelper.loadLocalSubtitle(captionInfo)
        }
    }

    override fun completeState() {
    }

    /**
     * Clearing the listener makes the position and duration getters return 0 from now on. The
     * translate loading dialog is dismissed only when it is showing.
     */
    override fun destroy() {
        mOnControllerListener = null
        SubtitleManager.release()
        subtitleTranslateHelper.loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun destroySubtitle() {
    }

    /**
     * Prefers the translate helper's current entity and falls back to the PlayerControl's
     * subtitle. Returns null when neither exists.
     */
    override fun getCC(): Subtitle? {
        return subtitleTranslateHelper.currentEntity
            ?: mOnControllerListener?.getCC()
    }

    /**
     * Each touch rectangle is the button's current bounds relative to its parent, read fresh on
     * every access. Before the first layout it is Rect(0, 0, 0, 0).
     */
    override val closeTouchRect: Rect
        get() = ivClose.getViewRect()

    /**
     * Both position and duration widen the listener's value to Long and return 0 when no listener
     * is set.
     */
    override fun getCurrPosition(): Long {
        return mOnControllerListener?.currentPosition?.toLong() ?: 0L
    }

    override fun getDuration(): Long {
        return mOnControllerListener?.duration?.toLong() ?: 0L
    }

    override val fastBackwardRect: Rect
        get() = ivBackward.getViewRect()

    override val fastForwardRect: Rect
        get() = ivForward.getViewRect()

    override val fullScreenTouchRect: Rect
        get() = ivFullScreen.getViewRect()

    override val muteRect: Rect
        get() = ivMute.getViewRect()

    override fun getView(): View? {
        return null
    }

    override val zoomTouchRect: Rect
        get() = ivZoom.getViewRect()

    override fun initState() {
    }

    /**
     * Reapplies a subtitle only when SubtitleManager has a non-empty path for this presenter key.
     * The offset comes from the video's history info and defaults to 0 when there is none. The
     * non-null assertion requires videoInfo to be set whenever a path exists.
     */
    fun initSubtitle() {
        val subtitle_path = SubtitleManager.getSubtitlePath(mPlayerPresenter.presenterKey)
        if (!TextUtils.isEmpty(subtitle_path)) {
            val videoHistoryInfo = mPlayerPresenter.videoInfo!!.videoInfo.historyInfo

            val subtitle_offset = videoHistoryInfo?.subbtitleOffset ?: 0L

            mPlayerPresenter.setSubtitle(subtitle_path, subtitle_offset)
        }
    }

    override fun initView() {
    }

    override fun isInPlaybackState(): Boolean {
        return mOnControllerListener?.isInPlaybackState ?: false
    }

    override fun isPreparedPause(): Boolean {
        return false
    }

    override fun isShowAbRepeat(): Boolean {
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Starts the hide timer as soon as the view enters a window.
        postActiveRunnable()
    }

    override fun onBitrate(bitrate: Long) {
    }

    override fun onBufferingUpdate(delta: Int) {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending hide so the flag is not changed after the view leaves the window.
        removeActiveRunnable()
    }

    override fun onDisplay(cc: String?, timeUs: Long, styleString: String?) {
    }

    /**
     * While the window is being resized, the controls are hidden and the subtitles are removed
     * from layout. Any other drag state brings the subtitles back, but the controls stay hidden
     * until isActive is set again.
     */
    override fun onDragSize(dragType: BaseFloatControllerView.DragState) {
        if (dragType == BaseFloatControllerView.DragState.DRAGING) {
            if (isActive) {
                isActive = false
            }
            if (subtitleLayout.visibility == View.VISIBLE) {
                subtitleLayout.visibility = View.GONE
            }
        } else {
            subtitleLayout.visibility = View.VISIBLE
        }
    }

    override fun onMediaInfoBufferingEnd() {
    }

    override fun onMediaInfoBufferingStart() {
    }

    override fun onSeekTo(currentPosition: Int, duration: Int) {
    }

    /**
     * Subtitle text size depends on the view width, so it is recomputed on every size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateSubtitleTextsize()
    }

    /**
     * Renders each batch of cues into subtitleLayout under this presenter's key.
     */
    override fun onSubtitleCues(captions: MutableList<StyledCue>?) {
        SubtitleManager.display(mPlayerPresenter.presenterKey, captions, subtitleLayout, true)
    }

    override fun pauseState() {
        SubtitleManager.resetDisplayState()
    }

    override fun performCloseClick() {
        controllerCallback?.onCloseClick()
    }

    override fun performDoubleTap() {
        controllerCallback?.onDoubleTap()
    }

    override fun performFastBackward() {
        controllerCallback?.onFastBackward()
    }

    override fun performFastForward() {
        controllerCallback?.onFastForward()
    }

    override fun performFullScreenClick() {
        controllerCallback?.onFullScreenClick()
    }

    override fun performVolumeClick() {
        controllerCallback?.onVolumeClick()
    }

    /**
     * Removing the runnable before posting leaves a single pending hide, so the controls hide
     * three seconds after the latest zoom tap.
     */
    override fun performZoomClick() {
        controllerCallback?.onZoomClick()

        removeActiveRunnable()
        postActiveRunnable()
    }

    override fun playErrorState() {
    }

    override fun playingState() {
        // Starts tracks only when SubtitleManager has a current controller.
        SubtitleManager.currentController
            ?.startTracks()
    }

    // Hides the controls after three seconds without interaction
    override fun postActiveRunnable() {
        TaskExecutor.postDelayed(2, runnable, 3000L)
    }

    override fun prepareState() {
    }

    override fun preparedStatus() {
    }

    /**
     * Both branches animate the same eight views over 300 ms. Showing restores alpha 1 and
     * translationY 0. Hiding slides mute and close up by their own height, slides full screen and
     * zoom down by theirs, and fades the rest. For example, a 48-pixel-high mute button moves from
     * translationY 0 to -48.
     */
    fun refreshActiveStatus() {
        if (isActive) {
            // While loading, the button stays GONE and the loading view shows instead.
            if (!mIsLoading) {
                ivPlayOrPause.visibility = View.VISIBLE
            }
            bg_controller_layer.animate()
                .alpha(1f)
                .setDuration(300L)
                .start()
            ivPlayOrPause.animate()
                .alpha(1f)
                .setDuration(300L)
                .setListener(null)
                .start()
            ivMute.animate()
                .translationY(0f)
                .setDuration(300L)
                .start()
            ivClose.animate()
                .translationY(0f)
                .setDuration(300L)
                .start()
            ivFullScreen.animate()
                .translationY(0f)
                .setDuration(300L)
                .start()
            ivZoom.animate()
                .translationY(0f)
                .setDuration(300L)
                .start()
            ivBackward.animate()
                .alpha(1f)
                .setDuration(300L)
                .start()
            ivForward.animate()
                .alpha(1f)
                .setDuration(300L)
                .start()
        } else {
            ivPlayOrPause.animate()
                .alpha(0f)
                .setDuration(300L)
                .setListener(object : AnimatorListenerAdapter() {
                    // Only play/pause is set GONE at the end; the other controls are just faded or
                    // moved off.
                    override fun onAnimationEnd(animation: Animator?) {
                        ivPlayOrPause.visibility = View.GONE
                    }
                })
                .start()

            bg_controller_layer.animate()
                .alpha(0f)
                .setDuration(300L)
                .start()

            ivMute.animate()
                .translationY(-ivMute.height.toFloat())
                .setDuration(300L)
                .start()
            ivClose.animate()
                .translationY(-ivClose.height.toFloat())
                .setDuration(300L)
                .start()
            ivFullScreen.animate()
                .translationY(ivFullScreen.height.toFloat())
                .setDuration(300L)
                .start()
            ivZoom.animate()
                .translationY(ivZoom.height.toFloat())
                .setDuration(300L)
                .start()
            ivBackward.animate()
                .alpha(0f)
                .setDuration(300L)
                .start()
            ivForward.animate()
                .alpha(0f)
                .setDuration(300L)
                .start()
        }
    }

    override fun removeActiveRunnable() {
        TaskExecutor.removeCallbacks(runnable)
    }

    /**
     * Reloads the stored subtitle once the first frame renders, on the calling thread rather than
     * on IO.
     */
    override fun renderedFirstFrame() {
        initSubtitle()
    }

    override fun replayState() {
    }

    override fun reset(seeking: Boolean) {
    }

    /**
     * This overload leaves the stored callback unchanged. Only the nested ControllerCallback
     * passed to the overload below is kept.
     */
    override fun setControllerCallback(callback: com.galrifen.bpl.controller.ControllerCallback?) {
    }

    fun setControllerCallback(callback: ControllerCallback?) {
        controllerCallback = callback
    }

    override fun setControllerListener(listener: PlayerControl?) {
        mOnControllerListener = listener
    }

    fun setLoadingStatus(isLoading: Boolean) {
        // Stored for refreshActiveStatus. When loading ends, play/pause reappears only if the
        // controls are active.
        mIsLoading = isLoading
        if (isLoading) {
            loading.visibility = View.VISIBLE
            ivPlayOrPause.visibility = View.GONE
        } else {
            if (isActive) ivPlayOrPause.visibility = View.VISIBLE
            loading.visibility = View.GONE
        }
    }

    fun setMuteStatus(enable: Boolean) {
        ivMute.setImageResource(if (enable) R.drawable.ic_float_mute_on else R.drawable.ic_float_mute_off)
    }

    fun setPlayStatus(isPlaying: Boolean) {
        ivPlayOrPause.setImageResource(if (isPlaying) R.drawable.ic_float_pause else R.drawable.ic_float_play)
    }

    fun setPlayStatusVisiable(isVisiable: Boolean) {
        // Sets visibility directly, without checking isActive or mIsLoading.
        ivPlayOrPause.visibility = if (isVisiable) View.VISIBLE else View.GONE
    }

    fun setZoomStatus(enable: Boolean) {
        ivZoom.setImageResource(if (enable) R.drawable.ic_float_zoom_on else R.drawable.ic_float_zoom_off)
    }

    override fun shouldMeasureWhenOrientationChange(): Boolean {
        return false
    }

    override fun showVideoSwitchView(entity: PlayerUIEntity?, selectItem: Int) {
    }

    override fun subTitleDragging() {
    }

    override fun toggleActive() {
        // Flipping the flag triggers the setter's posted refresh; the hide timer is not restarted
        // here.
        isActive = !isActive
    }

    private val onSubtitleEntityListener: SubtitleTranslateHelper.SubtitleLoadListener = object : SubtitleTranslateHelper.SubtitleLoadListener {
        // Shows the loaded subtitle in place of the current display, using the presenter's current
        // offset, then rescales its text.
        override fun onSubtitleLoaded(subtitleEntity: ParsedSubtitle) {
            SubtitleManager.show(mPlayerPresenter.presenterKey, subtitleEntity, context, this@FloatPlayerControllerView, subtitleLayout, mPlayerPresenter.getSubtitleOffset())
            updateSubtitleTextsize()
        }
    }

    private fun View.getViewRect(): Rect {
        // Builds a new Rect on each call, so callers may change it without affecting the view.
        return Rect(left, top, right, bottom)
    }

    // Scales the subtitle text to the floating window's share of the screen width
    fun updateSubtitleTextsize() {
        // Example: a 540-pixel-wide view on a 1080-pixel-wide screen gives 540 / 1080 * 0.8 = 0.4.
        // Before layout the width is 0, so the scale is 0.
        val mScale = width.toFloat() / com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(context).toFloat() * 0.8f

        val customization = SubtitleManager.loadCustomization(mPlayerPresenter.presenterKey)
        // With a scale of 0.4, a loaded text size of 40 becomes 16; toInt truncates any fraction.
        customization.textSize = (customization.textSize * mScale).toInt()

        // Applies only when a subtitle controller exists. The style is reapplied directly to the
        // subtitle_view2 TextView when the container holds one.
        SubtitleManager.currentController?.apply {
            this.customization = customization

            container?.run {
                findViewById<TextView>(R.id.subtitle_view2)?.run {
                    this@apply.applyStyle(this)
                }
            }
        }
    }

    init {
        // Inflates into this view with attachToRoot true, which the view getters above rely on.
        LayoutInflater.from(context).inflate(R.layout.layout_float_player_controller, this, true)

        clRoot.apply {
            val stroke = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 0.5f)
            // Gives the root a transparent rectangular background with a black stroke. The stroke
            // is skipped when the converted width is 0 pixels.
            val background = GradientDrawable().apply { setColor(0); shape = GradientDrawable.RECTANGLE }.apply {
                if (stroke != 0) {
                    setStroke(stroke, Color.BLACK)
                }
            }

            this.background = background
            // Lays the root out right-to-left when isRtl returns true for the context.
            layoutDirection = if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isRtl(context)) View.LAYOUT_DIRECTION_RTL
            else View.LAYOUT_DIRECTION_LTR
        }

        // Flips the backward and forward icons about the vertical axis in right-to-left layouts.
        val rotateY = if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isRtl(context)) 180f else 0f
        ivBackward.rotationY = rotateY
        ivForward.rotationY = rotateY

        // Play/pause is the only button given a click listener here; the other actions arrive
        // through the perform methods. Each tap also restarts the hide timer.
        ivPlayOrPause.setOnClickListener {
            controllerCallback?.onPlayPauseClick()
            removeActiveRunnable()
            postActiveRunnable()
        }
    }

    /**
     * Receives the actions forwarded by the perform methods and the play/pause click. Each call is
     * skipped while no callback is set.
     */
    interface ControllerCallback {
        fun onPlayPauseClick()

        fun onFullScreenClick()

        fun onCloseClick()

        fun onDoubleTap()

        fun onZoomClick()

        fun onFastBackward()

        fun onFastForward()

        fun onVolumeClick()
    }

    companion object {
    }
}
