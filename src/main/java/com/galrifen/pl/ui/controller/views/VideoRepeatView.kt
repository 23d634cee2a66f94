/*
 * Shows an overlay for picking a time range on the playing video and loops playback inside that
 * range, in one of two modes chosen by `type`: 0 is A-B repeat, and any other value is the
 * recorder, which produces a video or a GIF depending on the checked radio button. Setting `type`
 * switches the visible panel, wires click listeners, loads duration limits, calls show() and
 * places the initial clip zone at the host's current position. Callbacks from the clipper store
 * the chosen range, move the two time labels, and call startClipPlayback(), which writes the range
 * into the presenter and starts a JobUtils coroutine loop. exit() hides the overlay, restores the
 * host controller and, for mode 2, puts the presenter and control view into A-B repeat over the
 * chosen range. setSessionTag(), repeatHost and videoDuration must be set before `type` is
 * assigned, because the setter and show() read all three. Events are reported through
 * PublishHostLocator builders.
 */
package com.galrifen.pl.ui.controller.views

import android.animation.Animator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.controller.utils.JobUtils
import com.galrifen.pl.ui.controller.utils.startRepeat
import com.galrifen.pl.ui.ffmpeg.BaseFFmpegOperator
import com.galrifen.pl.ui.ffmpeg.ConvertGifOperator
import com.galrifen.pl.ui.ffmpeg.CutVideoOperator
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.utils.glide.RetrieverVideoModel
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.skin.content.res.SkinResources
import com.veltetor.videoplaymd.R
import kotlin.jvm.internal.Ref
import kotlin.math.round
import kotlin.math.roundToInt
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.RepeatClickListener
import unnamed.RecorderClickListener

class VideoRepeatView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, i: Int = 0) :
    FrameLayout(context, attr, i) {

    /**
     * Has no members. Every use in this class casts it to PlayerControlView.RepeatHostAdapter to
     * read the current position, the entry type and the controller.
     */
    interface RepeatHost

    /**
     * The `type` setter and startClipPlayback() force-unwrap this value, so it must be non-null
     * before either runs. show() and exit() tolerate null.
     */
    @JvmField var repeatHost: RepeatHost? = null

    /**
     * One-shot flag. The next mode-0 clip callback skips its report and clears the flag, so a
     * later callback reports again.
     */
    @JvmField var skipReport = false

    /**
     * Only used to post and cancel hideRunnable.
     */
    private var handler: Handler? = Handler()

    /**
     * Caps clipDuration in show() and the seconds shown by updateDurationText(). It is 180 000 ms
     * in A-B mode, 600 000 ms for video recording and 5 000 ms for GIF.
     */
    var maxDuration: Long = 180_000
        private set
    /**
     * The initial clip length from the current position, in ms. Remote config supplies it in
     * seconds, and the code multiplies by 1000.
     */
    var defaultDuration: Long = 60_000
        private set
    /**
     * The fade-out delay applies only in A-B mode, because showControls() schedules hideRunnable
     * only when type is 0.
     */
    private val hideDelay: Long = 5_000
    /**
     * Total video length in ms, set by the caller. Every clip end computed here is clamped against
     * it.
     */
    @JvmField var videoDuration: Long = 0
    /**
     * The longest clip the clipper may select. show() overwrites it with the smaller of
     * maxDuration and the video's durationTime.
     */
    var clipDuration: Long = 3 * 60_000L
    /**
     * Both stay -1 until the clipper listener first reports a range.
     */
    var clipStart = -1L
    var clipEnd = -1L

    /**
     * Any value other than 0 selects recorder mode. The first branch calls show() and
     * setClipZone(), which need mPlayerPresenter and repeatHost already set.
     */
    var type = 0
        set(value) {
            field = value
            if (value == 0) {
                findViewById<LinearLayout>(R.id.sn).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.fh).visibility = View.GONE
                findViewById<VideoClipperView>(R.id.ad5).isAB = true
                PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "video_play")
                    .put("act", "enter_AB_repeat").setMode(5)
                // The config value is in seconds and defaults to 60, so it becomes 60 000 ms.
                val remoteConfig = RemoteConfig.instance
                Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                defaultDuration =
                    remoteConfig.getFunctionConfig("player_ui", "abrepeat").getLong("defalut_duration", 60L) * 1000
                // Resets the cap, since recorder mode may have lowered it to 10 minutes or 5
                // seconds.
                maxDuration = 180_000L
                setOnClickListener(RepeatClickListener(0, this))
                findViewById<ImageView>(R.id.o_).setOnClickListener(RepeatClickListener(1, this))
                findViewById<ImageView>(R.id.oa).setOnClickListener(RepeatClickListener(2, this))
                // show() rebuilds the clip zone and starts playback. The zone bounds are applied
                // afterwards.
                show()
                // repeatHost must be set and must be a PlayerControlView.RepeatHostAdapter, or this
                // cast throws.
                val startPosition = (repeatHost!! as PlayerControlView.RepeatHostAdapter).currentPosition
                // For example, a start of 170 000 plus a default of 60 000 gives 230 000. With
                // videoDuration 200 000 the zone ends at 200 000.
                val endPosition = defaultDuration + startPosition
                findViewById<VideoClipperView>(R.id.ad5).setClipZone(
                    startPosition,
                    if (endPosition >= videoDuration) videoDuration else endPosition
                )
            } else {
                findViewById<LinearLayout>(R.id.sn).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.fh).visibility = View.VISIBLE
                findViewById<VideoClipperView>(R.id.ad5).isAB = false
                PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "video_play")
                    .put("act", "enter_recorder_${getRecorderTypeStr()}")
                    .setMode(5)
                // Runs before show(), so the maxDuration and defaultDuration for the checked
                // recorder type are in place when show() computes clipDuration.
                applyRecorderType()
                // Removes the whole-view click handler that A-B mode installed.
                setOnClickListener(null)
                findViewById<TextView>(R.id.a8g).setOnClickListener(RecorderClickListener(0, this))
                findViewById<TextView>(R.id.a8p).setOnClickListener(RecorderClickListener(1, this))
                val radioGroup = findViewById<RadioGroup>(R.id.a0d)
                // A rounded 4 dp outline with a 1 dp stroke in the skin's primary color. Dash
                // width and gap of 0 draw a solid line.
                val background = GradientDrawable()
                background.cornerRadius = DimensionUtils.dpToPxInt(4).toFloat()
                val primaryColor = SkinResources.getColor(context, R.color.player_ui_colorPrimary)
                background.setStroke(
                    DimensionUtils.dpToPxInt(1), primaryColor, DimensionUtils.dpToPx(0f),
                    DimensionUtils.dpToPx(0f)
                )
                radioGroup.background = background
                findViewById<RadioButton>(R.id.zi).background = getStateDrawable()
                findViewById<RadioButton>(R.id.za).background = getStateDrawable()
                findViewById<RadioGroup>(R.id.a0d).setOnCheckedChangeListener(RecorderTypeChangeListener(this))
                show()
                val startPosition = (repeatHost!! as PlayerControlView.RepeatHostAdapter).currentPosition
                val endPosition = defaultDuration + startPosition
                findViewById<VideoClipperView>(R.id.ad5).setClipZone(
                    startPosition,
                    if (endPosition >= videoDuration) videoDuration else endPosition
                )
            }
            // Runs for both modes, so whichever panel is visible gets the cutout padding.
            adaptDisplayCutout()
        }
    var recordStartCallback: ((type: Int, startTime: Long, duration: Long) -> Unit)? = null
    /**
     * While true, clip callbacks only store the range and move the labels, without restarting
     * playback or reporting. It is cleared after the first callback and set again by exit() and by
     * a configuration change.
     */
    var layoutPending = true

    /**
     * Sent as "from" in the A-B report and passed to exitAbRepeat(). exit() resets it to "normal".
     */
    var sourceTag = "normal"

    /**
     * Must be called before any member that touches the lateinit mPlayerPresenter, or that access
     * throws.
     */
    fun setSessionTag(tag: String) {
        mPlayerPresenter = PlayerPresenter.getPresenter(tag)
    }

    @JvmField var rootView: View? = null

    /**
     * Both operators are created on first use in applyRecorderType(), which requires the
     * presenter's videoInfo to be non-null by then.
     */
    private val mCutVideoOperator: CutVideoOperator by lazy {
        CutVideoOperator(mPlayerPresenter.videoInfo!!.getFilePath())
    }
    private val mConvertGifOperator: ConvertGifOperator by lazy {
        ConvertGifOperator(mPlayerPresenter.videoInfo!!.getFilePath())
    }

    lateinit var mPlayerPresenter: PlayerPresenter

    init {
        // Because attachToRoot is true, inflate() returns this view itself. Fading rootView
        // therefore fades the whole overlay.
        rootView = LayoutInflater.from(context).inflate(R.layout.jz, this, true)

        findViewById<VideoClipperView>(R.id.ad5).isClickable = true
        findViewById<VideoClipperView>(R.id.ad5).isFocusableInTouchMode = true
        findViewById<VideoClipperView>(R.id.ad5).setVideoClipListener { start, end, duration, mode, isTriggerByProgress ->
            clipStart = start
            clipEnd = end
            startDurationTv?.text = CommonUtils.formatDuration(start)
            endDurationTv?.text = CommonUtils.formatDuration(end)

            // Keep both time labels inside the view and apart from each other
            var startLocation = findViewById<VideoClipperView>(R.id.ad5).startClipX - startDurationTv.width / 2
            var endLocation = findViewById<VideoClipperView>(R.id.ad5).endClipX - endDurationTv.width / 2
            if (endLocation < startLocation + startDurationTv.width + resources.getDimension(R.dimen.x2)) {
                endLocation = startLocation + startDurationTv.width + resources.getDimension(R.dimen.x2)
            }
            if (endLocation + endDurationTv.width > width) {
                endLocation = (width - endDurationTv.width).toFloat()
                if (startLocation + startDurationTv.width > endLocation) {
                    startLocation = endLocation - startDurationTv.width -
                        resources.getDimension(R.dimen.x2)
                }
            }
            startDurationTv.translationX = startLocation
            endDurationTv.translationX = endLocation

            if (!layoutPending) {
                rootView?.alpha = 1f
                handler?.removeCallbacks(hideRunnable)
                // Rounds to whole seconds, so 61 400 ms becomes 61.
                val durationSeconds = round((end - start) / 1000f).toLong()
                updateDurationText(durationSeconds)

                // Mode 0 restarts looped playback from the new start and reports the change. Any
                // other mode pauses the player and cancels the running loop.
                if (mode == 0) {
                    mPlayerPresenter.start()
                    seekPlayer(start)
                    setVideoCurProgress(start)
                    startClipPlayback()
                    showControls()
                    val reporter = PublishHostLocator.getHostBuilder(getReporterActionStr())
                        .put("duration", durationSeconds.toString())
                    if (skipReport) {
                        skipReport = false
                    } else {
                        if (type == 1) {
                            reporter.put("type", getRecorderTypeStr())
                        }
                        reporter.put("act", if (isTriggerByProgress) "drag_length" else "drag_bar")
                            .build()
                    }
                } else {
                    mPlayerPresenter.pause()
                    JobUtils.cancelAll()
                }
            }
            layoutPending = false
        }

        // Handles a jump to a single position. The reported duration is newPos in whole seconds by
        // integer division, so 65 999 becomes 65.
        findViewById<VideoClipperView>(R.id.ad5).setVideoPlayIndexListener { newPos, curIndex, rangeFrom, rangeTo, mode ->
            rootView?.alpha = 1f
            handler?.removeCallbacks(hideRunnable)
            if (mode == 0) {
                mPlayerPresenter.start()
                seekPlayer(newPos)
                startClipPlayback()
                showControls()
                PublishHostLocator.getHostBuilder(getReporterActionStr())
                    .put("act", "drag_pos")
                    .put("duration", (newPos / 1000).toString())
                    .apply {
                        if (type == 1) {
                            put("type", getRecorderTypeStr())
                        }
                    }
                    .build()
            } else {
                mPlayerPresenter.pause()
                JobUtils.cancelAll()
            }
        }
    }

    fun setVideoCurProgress(progress: Long) {
        findViewById<VideoClipperView>(R.id.ad5).setVideoCurProgress(progress)
    }

    /**
     * Supplies the clipper with its limits and a thumbnail strip. Each 48 dp item loads the video
     * frame at its timestamp through Glide, at 48×36 dp, and shows its index.
     */
    fun buildClipZone() {
        val filePath = mPlayerPresenter.videoInfo!!.getFilePath()
        findViewById<VideoClipperView>(R.id.ad5).buildClipZone(object : VideoClipperView.ClipBuilder() {
            override fun getClipMaxDuration() = clipDuration

            override fun getVideoDuration() = videoDuration

            override fun getLayoutId2(duration: Int) = R.layout.gx

            override fun getItemWidth2() = DimensionUtils.dpToPxInt(48)

            override fun bindItem(itemView: View, index: Int, timestamp: Long) {

                Glide.with(context).load(
                    RetrieverVideoModel(
                        filePath, timestamp, index,
                        mPlayerPresenter.presenterKey,
                        DimensionUtils.dpToPxInt(48),
                        DimensionUtils.dpToPxInt(36)
                    )
                ).into(itemView.findViewById<ImageView>(R.id.mp))
                (itemView.findViewById<TextView>(R.id.a5w)).text =
                    index.toString()
            }
        })
    }

    /**
     * Resolved lazily on first use in the clip listener, which runs after inflation.
     */
    private val startDurationTv by lazy {
        findViewById<TextView>(R.id.ab6)
    }
    private val endDurationTv by lazy {
        findViewById<TextView>(R.id.a9l)
    }

    /**
     * Called once per radio button so that each button gets its own drawable instance. The checked
     * state shows a 2 dp ripple in the primary color. The second entry uses the negated state id,
     * which matches when that state is absent, and shows transparent.
     */
    fun getStateDrawable(): Drawable {
        val stateListDrawable = StateListDrawable()

        val checked = IntArray(1)
        checked[0] = DimensionUtils.stateChecked
        stateListDrawable.addState(
            checked,
            DrawableUtils.createRippleBackground(
                DimensionUtils.dpToPxInt(2),
                SkinResources.getColor(context, R.color.player_ui_colorPrimary)
            )
        )
        stateListDrawable.addState(checked.map { -it }.toIntArray(), ColorDrawable(Color.TRANSPARENT))
        return stateListDrawable
    }

    /**
     * Mode 0 stops repeating through the presenter. Mode 2 keeps looping by switching the control
     * view into A-B repeat. Other values only hide the overlay and restore the controller. When
     * entryType is 1, mode 1 also skips resetting recording, zoom, surface translation and showing
     * the controller.
     */
    fun exit(mode: Int = 0) {
        visibility = View.GONE
        handler?.removeCallbacks(hideRunnable)
        // Exceptions while releasing the frame are printed, so the rest of exit() still runs.
        try {
            mPlayerPresenter.playerWrapper?.playerManager?.apply {
                frame?.release()
                frame = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        repeatHost?.let {
            val callback = it as PlayerControlView.RepeatHostAdapter
            if (callback.entryType == 1) {
                callback.controller.setSubtitleVisible(true)
                if (mode != 1) {
                    val controller = callback.controller
                    controller.recordingStarted = false
                    controller.applyZoom()
                    callback.controller.player.setSurfaceTranslation(0f, 0f)
                    callback.controller.show()
                }
            } else {
                callback.controller.show()
            }
            callback.controller.controllerContainer!!.visibility = View.VISIBLE
            callback.controller.setShowAbRepeat(false)
        }

        // Start is kept at least 1 000 ms and end at least 500 ms before the video end. For
        // example, with videoDuration 100 000, a start of 99 500 becomes 99 000.
        when (mode) {
            2 -> {//保持循环
                val presenter = mPlayerPresenter
                val startDuration = findViewById<VideoClipperView>(R.id.ad5).startDuration.let {
                    if (videoDuration - it < 1000) {
                        videoDuration - 1000
                    } else {
                        it
                    }
                }
                val endD = findViewById<VideoClipperView>(R.id.ad5).endDuration.let {
                    if (videoDuration - it < 500) {
                        videoDuration - 500
                    } else {
                        it
                    }
                }
                val from = sourceTag
                presenter.isAbRepeatMode = true
                presenter.abRepeatStart = startDuration
                presenter.abRepeatEnd = endD
                presenter.controllerViews?.let {
                    val controller = it as PlayerControlView
                    PublishHostLocator.getHostBuilder("AB_repeat").put("act", "enter").put("from", from).build()
                    // The seek bar takes Int positions, so the ms values are truncated with
                    // toInt().
                    controller.seekBar.enterABRepeatMode(startDuration.toInt(), endD.toInt())
                    controller.hide()
                    controller.bannerLayout!!.findViewById<View>(R.id.p1)
                        .setOnClickListener(NormalModeClickListener(controller))
                    controller.bannerTitle!!.setText(R.string.a4g)
                    controller.bannerSubtitle!!.setText(R.string.a3q)
                    controller.bannerSubtitle!!.setOnClickListener(ReselectClickListener(controller))
                    controller.bannerLayout!!.visibility = View.VISIBLE
                    controller.isAbRepeating = true
                }
            }
            0 -> {//停止循环
                mPlayerPresenter.exitAbRepeat(sourceTag)
            }
            else -> {
            }
        }
        // In recorder mode, any checked id other than the video button, including none, is
        // reported as "gif".
        PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("from", "video_play")
            .put(
                "act",
                if (type == 0) {
                    "exit_AB_repeat"
                } else {
                    "exit_recorder_${if (findViewById<RadioGroup>(R.id.a0d).checkedRadioButtonId != R.id.zi) {
                        "gif"
                    } else {
                        "video"
                    }}"
                }
            )
            .setMode(5)

        // layoutPending is set back to true so that the first clip callback of the next session
        // does not restart playback or report.
        sourceTag = "normal"
        layoutPending = true
    }

    /**
     * clipDuration is the smaller of maxDuration and the video length. For example, GIF mode with
     * a 120 000 ms video gives 5 000. The label then shows the default length, or the remainder
     * when the default would pass the end: a start of 170 000 with videoDuration 200 000 shows 30
     * s. With no host, the start is 0.
     */
    fun show() {
        val videoInfo = mPlayerPresenter.videoInfo!!.videoInfo
        clipDuration = if (maxDuration < videoInfo.durationTime) {
            maxDuration
        } else {
            videoInfo.durationTime
        }
        visibility = View.VISIBLE
        buildClipZone()
        startClipPlayback()
        showControls()
        val defaultDuration = this.defaultDuration
        val startPosition = (repeatHost as PlayerControlView.RepeatHostAdapter?)?.currentPosition ?: 0L
        val endPosition = defaultDuration + startPosition
        updateDurationText(
            (if (endPosition > videoDuration) videoDuration - startPosition else defaultDuration) / 1000
        )
    }


    /**
     * Only on API 28 and above. It pads both panels by the cutout's safe insets, and does nothing
     * when no activity, insets or cutout are available.
     */
    fun adaptDisplayCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            b.getActivity(context)?.let {
                it.window.decorView.rootWindowInsets?.displayCutout?.apply {
                    findViewById<LinearLayout>(R.id.sn).setPadding(
                        safeInsetLeft,
                        safeInsetTop,
                        safeInsetRight,
                        safeInsetBottom
                    )
                    findViewById<ConstraintLayout>(R.id.fh).setPadding(
                        safeInsetLeft,
                        safeInsetTop,
                        safeInsetRight,
                        safeInsetBottom
                    )
                }
            }
        }
    }

    /**
     * When no radio button is checked, it returns without changing any limits. Video uses a config
     * default in seconds (60 → 60 000 ms) and a 10-minute cap. GIF uses a default of 3 s and a 5 s
     * cap.
     */
    fun applyRecorderType() {
        val videoEntity = mPlayerPresenter.videoInfo
        val operator: BaseFFmpegOperator = when (findViewById<RadioGroup>(R.id.a0d).checkedRadioButtonId) {
            R.id.zi -> {
                val remoteConfig = RemoteConfig.instance
                Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                defaultDuration = remoteConfig.getFunctionConfig("player_ui", "abrepeat")
                    .getLong("default_capture_video_duration", 60L) * 1000
                maxDuration = 10 * 60 * 1_000L
                mCutVideoOperator
            }
            R.id.za -> {
                val remoteConfig = RemoteConfig.instance
                Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                defaultDuration = remoteConfig.getFunctionConfig("player_ui", "abrepeat")
                    .getLong("default_gif_duration", 3L) * 1000
                maxDuration = 5_000L
                mConvertGifOperator
            }
            else -> return
        }
        operator.inputPath = videoEntity!!.getFilePath()
    }

    /**
     * The position is truncated to Int for the player wrapper.
     */
    fun seekPlayer(position: Long) {
        mPlayerPresenter.playerWrapper?.seekTo(position.toInt(), 2)
    }

    /**
     * Only A-B mode schedules an automatic fade-out after hideDelay. The recorder panel stays
     * visible. A fade back in over 300 ms runs in both modes.
     */
    fun showControls() {
        if (type == 0) {
            handler?.removeCallbacks(hideRunnable)
            handler?.postDelayed(hideRunnable, hideDelay)
        }

        rootView?.apply {
            animate()?.alpha(1f)?.setDuration(300)?.start()
        }
    }

    private val hideRunnable: Runnable = Runnable {
        hideControls()
    }

    /**
     * The listener is cleared when the fade ends, because a view's animator keeps its listener for
     * later animate() calls such as the fade-in.
     */
    fun hideControls() {
        rootView?.apply {
            animate()?.apply {
                alpha(0f)
                setDuration(300)
                setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        rootView?.animate()?.setListener(null)
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                start()
            }
        }
    }

    /**
     * When the clipper has no end yet (endDuration 0), the range is the host position plus
     * defaultDuration, capped at videoDuration. Otherwise the clipper's own bounds are used. Start
     * is then kept at least 1 000 ms and end at least 500 ms before the video end, and both are
     * written into the presenter.
     */
    fun startClipPlayback() {
        val saveStartD: Long
        var saveEndM: Long
        if (findViewById<VideoClipperView>(R.id.ad5).endDuration == 0L) {
            saveStartD = (repeatHost!! as PlayerControlView.RepeatHostAdapter).currentPosition
            saveEndM = saveStartD + defaultDuration
            saveEndM = if (saveEndM >= videoDuration) {
                videoDuration
            } else {
                saveEndM
            }
        } else {
            saveStartD = findViewById<VideoClipperView>(R.id.ad5).startDuration
            saveEndM = findViewById<VideoClipperView>(R.id.ad5).endDuration
        }
        val startDuration = if (videoDuration - saveStartD < 1000) {
            videoDuration - 1000
        } else {
            saveStartD
        }
        if (videoDuration - saveEndM < 500) {
            saveEndM = videoDuration - 500
        }

        mPlayerPresenter.abRepeatStart = startDuration
        mPlayerPresenter.abRepeatEnd = saveEndM

        val seekTarget: JobUtils.SeekTarget = object : JobUtils.SeekTarget {
            override fun setPosition(progress: Long) {
                setVideoCurProgress(progress)
            }

            override fun getCurrentPosition(): Long {
                return mPlayerPresenter.playerWrapper?.getCurrentPosition()?.toLong() ?: 0L
            }

            override fun seekTo(position: Long) {
                mPlayerPresenter.seekInAbRepeat(position.toInt(), 2)
            }
        }

        // An end of 0 starts no loop. Any previous job is cancelled first, so only one loop runs
        // at a time.
        if (saveEndM != 0L) {
            JobUtils.cancelAll()
            val repeatEnd = Ref.LongRef()
            repeatEnd.element = saveEndM
            // The repeated range is at least 500 ms long
            val range = saveEndM - startDuration
            if (range < 500) {
                repeatEnd.element = 500 + saveEndM - range
            }
            val repeatLength = (repeatEnd.element - startDuration).toFloat()
            // Adjusts the step so that a whole number of steps fits the range. For example, a 10
            // 000 ms range with a 300 ms step gives 33.3 steps, rounded to 33, so the step becomes
            // about 303 ms.
            JobUtils.stepDuration = repeatLength / (repeatLength / JobUtils.stepDuration).roundToInt()

            JobUtils.job = MainScope().launch(
                block = { startRepeat(startDuration, repeatEnd, seekTarget) }
            )
        }
    }

    /**
     * Clamps the seconds to between 1 and maxDuration/1000, then formats them, leaving out minutes
     * when there are none. For example, 75 gives "1 min 15 s", 0 gives "1 s", and 200 with a 180
     * 000 cap gives "3 min 0 s".
     */
    fun updateDurationText(j2: Long) {
        var j = j2
        j = if (j <= 0) {
            1
        } else {
            if (j > maxDuration / 1_000) {
                maxDuration / 1_000
            } else {
                j
            }
        }
        findViewById<TextView>(R.id.aat).text = buildString {
            val minutes = j / 60
            val seconds = j % 60
            if (minutes != 0L) {
                append(minutes)
                append(" min ")
            }
            append(seconds).append(" s")
        }
    }

    /**
     * Both rectangles come from getGlobalVisibleRect(), so the two edges are compared in the same
     * coordinate space.
     */
    fun getTextureViewVerticalOffset(): Int {
        Rect().also { rootRect ->
            findViewById<ConstraintLayout>(R.id.fh).getGlobalVisibleRect(rootRect)

            Rect().also { clipRect ->
                findViewById<VideoClipperView>(R.id.ad5).getGlobalVisibleRect(clipRect)

                // The offset is the midpoint between the recorder panel's bottom and the clipper's
                // top, minus 25 dp and minus half of b.getScreenHeight(context).
                val clipMiddle = (rootRect.bottom + clipRect.top) / 2
                return clipMiddle - DimensionUtils.dpToPxInt(25) - b.getScreenHeight(context) / 2
            }
        }
    }

    /**
     * Only while visible. layoutPending is set so that the clipper callback triggered by the
     * relayout does not restart playback or report, and the refresh task is posted to run later on
     * the main thread's queue.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (this.visibility == View.VISIBLE) {
            layoutPending = true
            RepeatClipRefreshTask(this).also {
                post(it)
            }
        }
    }

    /**
     * The action name for drag reports is "AB_repeat" in A-B mode and "recorder_action" otherwise.
     */
    fun getReporterActionStr() = if (type == 0) "AB_repeat" else "recorder_action"
    /**
     * Any checked id other than the video button, including no selection, counts as "gif".
     */
    fun getRecorderTypeStr() = if (findViewById<RadioGroup>(R.id.a0d).checkedRadioButtonId == R.id.zi) {
        "video"
    } else {
        "gif"
    }
}
