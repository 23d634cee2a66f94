/*
 * Seek bar for the player controls that can mark an A–B repeat range: enterABRepeatMode stores the
 * range and requests layout, onMeasure and onSizeChanged turn the times into x positions, and
 * onDraw paints the range beneath the normal bar. The bar always registers itself as its own
 * change listener and forwards touch and progress events to the
 * PlayerControlView.ProgressSeekListener given to setSeekChangeListener, driving that control's
 * panels, preview and dragging flag. While repeat mode is on, setProgress and touch release send
 * any position at or past the end back to the start.
 */
package com.galrifen.pl.ui.controller.views

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.ui.publish.SeekConfig
import com.galrifen.skin.content.res.SkinResources

class ABSeekBar
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatSeekBar(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener {
    // When true, setProgress, touch release and drawing apply the range; only exitABRepeatMode
    // clears it.
    private var mIsABRepeatMode = false

    // Range bounds in progress units, compared with progress and max; both 0 outside repeat mode.
    private var mStartTime = 0
    private var mEndTime = 0

    // Pixel x of the A and B points, refreshed only on measure or size change.
    private var mStartX = 0f
    private var mEndX = 0f

    // Padding-inset track area from onSizeChanged; its centerY is where the range line and points
    // are drawn.
    private var mDrawRect = Rect()

    // Half of this width pushes the A and B points outward so they clear a thumb sitting on either
    // bound.
    private var mThumbWidth = DimensionUtils.dpToPxInt(14)

    private val mPaint = Paint()//画笔：线和圆点

    private val mABPointRadius = DimensionUtils.dpToPxInt(4).toFloat()
    var drawABBubble: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    // Loaded together on the first enterABRepeatMode and kept afterwards.
    private var mDrawableA: Drawable? = null
    private var mDrawableB: Drawable? = null

    // Events reach it only when it is a PlayerControlView.ProgressSeekListener; other types are
    // ignored.
    private var mSeekChangeListener: SeekChangeListener? = null

    init {
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = DimensionUtils.dpToPxInt(2).toFloat()//给画笔配置
        // Goes through the override below, which registers this bar whatever is passed.
        setOnSeekBarChangeListener(this)
        // With zero side padding, mDrawRect spans the full view width.
        setPadding(0, DimensionUtils.dpToPxInt(15), 0, DimensionUtils.dpToPxInt(10))
    }

    // Maps a time to x as time / max × right, moving A left and B right by half the thumb width,
    // the point radius and 1 px, then clamps to the rect; e.g. max 1000, right 800, thumb 28 px,
    // radius 8 px: start 250 gives 200 − 14 − 8 − 1 = 177, end 750 gives 600 + 23 = 623.
    private fun computeForABIfNeed() {//只有点了ab按钮才有用
        if (mIsABRepeatMode) {
            //start 点
            mStartX = mStartTime.toFloat() / max * mDrawRect.right -
                    mThumbWidth / 2 - mABPointRadius - 1
            // In RTL the x is mirrored as width − x, so A is clamped at the right edge and B at 0
            // instead.
            if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isRtl(context)) {
                mStartX = mDrawRect.width() - mStartX
                if (mStartX > mDrawRect.right) {
                    mStartX = mDrawRect.right.toFloat()
                }
            } else {
                if (mStartX < 0) {
                    mStartX = 0f
                }
            }
            //end 点
            mEndX = mEndTime.toFloat() / max * mDrawRect.right +
                    mThumbWidth / 2 + mABPointRadius + 1
            if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isRtl(context)) {
                mEndX = mDrawRect.width() - mEndX
                if (mEndX < 0) {
                    mEndX = 0f
                }
            } else {
                if (mEndX > mDrawRect.right) {
                    mEndX = mDrawRect.right.toFloat()
                }
            }

            val a = mDrawableA
            val b = mDrawableB
            // Markers are positioned only when both drawables exist; both use A's intrinsic size,
            // centered on their point with the bottom edge just above the circle.
            if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isNotNull(a) &&
                com.didiglobal.booster.instrument.sharedpreferences.io.b.isNotNull(b)
            ) {
                val w = a!!.intrinsicWidth
                val h = a.intrinsicHeight
                a.setBounds(
                    (mStartX - w / 2).toInt(),
                    (mDrawRect.centerY() - mABPointRadius - h).toInt(),
                    (mStartX + w / 2).toInt(),
                    (mDrawRect.centerY() - mABPointRadius).toInt()
                )
                b!!.setBounds(
                    (mEndX - w / 2).toInt(),
                    (mDrawRect.centerY() - mABPointRadius - h).toInt(),
                    (mEndX + w / 2).toInt(),
                    (mDrawRect.centerY() - mABPointRadius).toInt()
                )
            }
        }
    }

    // requestLayout rather than invalidate, because the point positions are only recomputed during
    // measure.
    fun enterABRepeatMode(start: Int, end: Int) {
        if (mDrawableA == null) {
            mDrawableA = ContextCompat.getDrawable(context, R.drawable.za)
            mDrawableB = ContextCompat.getDrawable(context, R.drawable.zb)
        }
        mIsABRepeatMode = true
        mStartTime = start
        mEndTime = end
        // progressTintList needs API 21; a transparent tint hides the normal progress fill while
        // the range shows, and null on exit restores the default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        }
        requestLayout()
    }

    // Does nothing unless repeating; invalidate suffices since onDraw skips all range drawing once
    // the flag is false.
    fun exitABRepeatMode() {
        if (mIsABRepeatMode) {
            mIsABRepeatMode = false
            mStartTime = 0
            mEndTime = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressTintList = null
            }
            invalidate()
        }
    }

    // Range line and points are drawn before super.onDraw, so the stock track and thumb paint over
    // them.
    override fun onDraw(canvas: Canvas) {
        if (mIsABRepeatMode) {
            // The shared paint is recoloured every frame: skin colour for the line, then white for
            // both circles.
            mPaint.color = SkinResources.getColor(context, R.color.player_ui_colorPrimary)
            canvas.drawLine(
                mStartX,
                (mDrawRect.centerY()).toFloat(),
                mEndX,
                (mDrawRect.centerY()).toFloat(),
                mPaint
            )
            mPaint.color = Color.WHITE
            canvas.drawCircle(
                mStartX,
                (mDrawRect.centerY()).toFloat(),
                mABPointRadius,
                mPaint
            )

            canvas.drawCircle(
                mEndX,
                (mDrawRect.centerY()).toFloat(),
                mABPointRadius,
                mPaint
            )
            mDrawableA?.draw(canvas)
            mDrawableB?.draw(canvas)
        }
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        computeForABIfNeed()
    }

    // Programmatic changes only refresh the time text and progress; the preview needs fromUser
    // plus dragging, set in onStartTrackingTouch. Offset is measured from startProgress, e.g. a
    // drag begun at 30000 now at 42000 shows offset 12000.
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val listener = mSeekChangeListener as? PlayerControlView.ProgressSeekListener ?: return
        val control = listener.outer
        if (control.player != null) {
            control.positionText?.text = control.formatTime(seekBar.progress)
            control.updateProgress(progress)
            if (fromUser && control.dragging) {
                val duration = control.player!!.duration
                val current = seekBar.progress
                val position = current.toLong()
                val offset = position - listener.startProgress
                listener.seekedByUser = true
                control.previewHolder?.let { helper ->
                    val timeText = control.formatTime(current)
                    control.formatTime(duration.toInt())
                    val offsetText = control.formatOffset(offset)
                    helper.showInfo(position, timeText, offsetText)
                }
            }
        }
    }

    // Width feeds both the draw rect and the point positions, so they are recomputed here.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mDrawRect.set(
            paddingLeft,
            paddingTop + 0,
            w - paddingRight,
            height - paddingBottom
        )//这个是一个传值过程,准备计算
        computeForABIfNeed()
    }

    // The let makes this return Unit. It shows the controls, swaps in the bottom seek-step panel
    // with looping arrow animations, hides the other controls, then sets dragging and
    // startProgress, which onProgressChanged relies on for the drag preview.
    override fun onStartTrackingTouch(seekBar: SeekBar) = mSeekChangeListener.let {
        if (it is PlayerControlView.ProgressSeekListener) {
            val control = it.outer
            if (control.rootView != null) {
                control.showWithTimeout(3600000)
                control.getBottomPanel().visibility = View.VISIBLE
                control.bottomInfoText.text = String.format(
                    control.context.getString(R.string.so), SeekConfig.getDoubleTapSeekStep()
                )
                control.seekPanel?.visibility = View.GONE

                val leftBack = control.rootView.findViewById<FastWardArrowView>(R.id.ll)
                leftBack.animator.repeatMode = ValueAnimator.RESTART
                leftBack.animator.repeatCount = ValueAnimator.INFINITE
                leftBack.animator.start()
                val rightBack = control.rootView.findViewById<FastWardArrowView>(R.id.lj)
                rightBack.animator.repeatMode = ValueAnimator.RESTART
                rightBack.animator.repeatCount = ValueAnimator.INFINITE
                rightBack.animator.start()

                control.run {
                    topView!!.visibility = View.GONE
                    rightBar!!.visibility = View.GONE
                    lockButton!!.visibility = View.GONE
                    orientationButton!!.visibility = View.GONE
                    showDownload(false, false)
                    showAccelerate(false, false)
                    floatPlayButton!!.visibility = View.GONE
                    if (canShowScreenshot()) {
                        screenshotButton!!.visibility = View.GONE
                    }
                    previewHolder?.setOverlayVisibility(View.VISIBLE)
                    if (shouldShowRate()) {
                        rateContainer!!.visibility = View.GONE
                    }
                    dragging = true
                    handler?.removeMessages(2)
                    it.startProgress = seekBar.progress
                }
            }
        }
    }

    // In repeat mode a release at or past the end or max, or at or before the start, snaps to the
    // start and reports false; e.g. range 10000–20000: 25000 or 8000 go to 10000, while 15000
    // reports true. Outside repeat mode it always reports true.
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (mIsABRepeatMode) {
            if (seekBar.progress >= seekBar.max || seekBar.progress >= mEndTime) {
                setProgress(mStartTime)
                (mSeekChangeListener as? PlayerControlView.ProgressSeekListener)?.onTrackingStopped(seekBar, false)

            } else if (seekBar.progress <= mStartTime) {
                setProgress(mStartTime)
                (mSeekChangeListener as? PlayerControlView.ProgressSeekListener)?.onTrackingStopped(seekBar, false)

            } else {
                (mSeekChangeListener as? PlayerControlView.ProgressSeekListener)?.onTrackingStopped(seekBar, true)
            }
        } else {
            (mSeekChangeListener as? PlayerControlView.ProgressSeekListener)?.onTrackingStopped(seekBar, true)
        }
    }

    // Every update, from the player or the user, wraps to mStartTime once it reaches the end or
    // max while repeating; e.g. range 10000–20000 turns 20100 into 10000. Values below the start
    // pass unchanged.
    override fun setProgress(progress: Int) {
        var newProgress = progress
        if (mIsABRepeatMode && (newProgress >= max || newProgress >= mEndTime)) {
            newProgress = mStartTime
        }
        super.setProgress(newProgress)

    }

    // Ignores l, so the bar's own handling stays in place; outside code receives events through
    // setSeekChangeListener.
    override fun setOnSeekBarChangeListener(l: SeekBar.OnSeekBarChangeListener?) {
        super.setOnSeekBarChangeListener(this)
    }

    fun setSeekChangeListener(listener: SeekChangeListener?) {
        mSeekChangeListener = listener
    }

    // Has no members; the bar only acts on PlayerControlView.ProgressSeekListener implementations.
    interface SeekChangeListener
}
