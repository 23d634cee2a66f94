/*
 * Draws a circular loading indicator that either spins an arc in a loop or plays a one-shot
 * animation tracing a full circle and then a check mark. setAnimationState cancels any running
 * animator and starts the requested one. The loop animator re-arms itself on end according to
 * nextState, while the progress animator drives the progress property and fires the finish
 * callbacks. onMeasure forces a square size and sets arcBounds, which onDraw reads in both modes,
 * and the animator is paused and resumed with window attachment.
 */
package com.galrifen.feature.loadingstate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources
import kotlin.math.max

class SubtitleLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The ObjectAnimator animates this from 0 to 1 through this setter, found by property name;
     * each set triggers a redraw.
     */
    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }


    private val paint = Paint()
    private val arcPath = Path()
    private val checkPath = Path()
    private val segmentPath = Path()
    private val checkSegmentPath = Path()
    /**
     * state picks the drawing mode in onDraw; nextState decides what the loop animator starts when
     * a cycle ends.
     */
    private var state: Int = STATE_LOOP
    private var nextState: Int = STATE_LOOP

    private val startAngle = -90f
    /**
     * arcStart and sweepAngle are written by the loop animators and read only in the STATE_LOOP
     * branch of onDraw.
     */
    private var arcStart = -90f
    private var sweepAngle = 0f
    /**
     * Holds the last started animator so setAnimationState can cancel it and window attach and
     * detach can resume or pause it.
     */
    private var animator: Animator? = null

    private val arcBounds = RectF()

    private val minSize = context.resources.getDimensionPixelSize(R.dimen.wg)

    init {
        paint.apply {
            color = SkinResources.getColor(context, R.color.colorPrimary)
            strokeWidth = context.resources.getDimension(R.dimen.r2)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
        }
    }

    /**
     * EXACTLY uses the given size; UNSPECIFIED and AT_MOST fall back to defaultSize, even when the
     * AT_MOST limit is smaller.
     */
    private fun View.resolveMeasureSize(measureSpec: Int, defaultSize: Int): Int {
        var suggestedSize = defaultSize
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.UNSPECIFIED, MeasureSpec.AT_MOST -> {
                suggestedSize = defaultSize
            }
            MeasureSpec.EXACTLY -> {
                suggestedSize = specSize
            }
            else -> {
                suggestedSize = 0
            }
        }
        return suggestedSize
    }

    private fun startProgressAnimation() {
        state = STATE_PROGRESS
        // A single 1200 ms pass from 0 to 1 draws the circle during the first half and the check
        // mark during the second; nothing restarts it, so the finished check stays drawn.
        ObjectAnimator.ofFloat(this, "progress", 0f, 1f).apply {
            duration = 1200L
            interpolator = FastOutSlowInInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    onFinishEndAnimatorListener?.invoke()
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    onFinishStartAnimatorListener?.invoke()
                }
            })
            start()
            animator = this
        }
    }

    var onFinishEndAnimatorListener: (() -> Unit)? = null

    var onFinishStartAnimatorListener: (() -> Unit)? = null

    var onFailedStartAnimatorListener: (() -> Unit)? = null

    /**
     * Runs one 2400 ms cycle: a 1600 ms phase that grows and rotates the arc, then an 800 ms phase
     * that unwinds it.
     */
    private fun startLoopAnimation() {
        state = STATE_LOOP
        AnimatorSet().apply {
            val start = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 1600
                addUpdateListener {
                    val currentValue = it.animatedValue as Float
                    // At value 0.5 the arc starts at 90 degrees and sweeps 180, so its tail and
                    // head both travel around the circle.
                    arcStart = startAngle + currentValue * 360f
                    sweepAngle = currentValue * (360f - 0) + 0
                    this.interpolator = FastOutSlowInInterpolator()
                    invalidate()
                }
            }
            val end = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 800
                addUpdateListener {
                    // With the start fixed at the top, the sweep runs from -360 to 0, so the full
                    // circle shrinks counterclockwise back to the top.
                    arcStart = startAngle
                    val currentValue = it.animatedValue as Float
                    sweepAngle = (0 - currentValue * (360f - 0))
                    this.interpolator = FastOutSlowInInterpolator()
                    invalidate()
                }
            }
            playSequentially(start, end)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Listeners are dropped before chaining so this finished set cannot trigger
                    // anything again; each new cycle is a fresh AnimatorSet.
                    removeAllListeners()
                    if (nextState == STATE_LOOP) {
                        startLoopAnimation()
                    } else if (nextState == STATE_PROGRESS) {
                        startProgressAnimation()
                    }
                }
            })
            start()
            animator = this
        }
    }

    /**
     * Replaces any running animation with the requested one; a value other than the two constants
     * only updates state and nextState without starting an animator.
     */
    fun setAnimationState(state: Int) {
        val currentAnimator = animator
        if (currentAnimator == null) {
            nextState = state
            this.state = state
            when (state) {
                STATE_LOOP -> startLoopAnimation()
                STATE_PROGRESS -> startProgressAnimation()
            }
        } else {
            // Listeners are removed first because cancel calls onAnimationEnd, which would
            // otherwise chain another loop cycle or fire the finish callback.
            currentAnimator.removeAllListeners()
            currentAnimator.cancel()
            nextState = state
            this.state = state
            when (state) {
                STATE_LOOP -> {
                    startLoopAnimation()
                }
                STATE_PROGRESS -> {
                    startProgressAnimation()
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (state) {
            STATE_LOOP -> {
                canvas.drawArc(arcBounds, arcStart, sweepAngle, false, paint)
            }
            STATE_PROGRESS -> {
                // The paths are built from the current size on the first progress frame and then
                // reused.
                if (arcPath.isEmpty || checkPath.isEmpty) {
                    arcPath.reset()
                    checkPath.reset()
                    arcPath.addArc(
                        arcBounds,
                        -90f,
                        360f
                    )
                    // Check mark points are fractions of the view size, running from the left
                    // middle down to a low point and then up to the upper right.
                    checkPath.moveTo(
                        width * 0.27f,
                        height * 0.5f
                    )
                    checkPath.lineTo(
                        width * 0.44f,
                        height * 0.7f
                    )
                    checkPath.lineTo(
                        width * 0.7f,
                        height * 0.3f
                    )
                }

                // At progress 0.25 the segment is 0.25 * 2 = half the circle's length; from 0.5
                // on, the full circle is drawn and the check grows, so 0.75 draws half the check.
                val markPath = if (progress < 0.5f) {
                    segmentPath.reset()
                    PathMeasure(arcPath, false).apply {
                        val length = this.length
                        getSegment(0f, progress * 2 * length, segmentPath, true)
                    }
                    segmentPath
                } else {
                    canvas.drawPath(arcPath, paint)
                    PathMeasure(checkPath, false).apply {
                        checkSegmentPath.reset()
                        val length = this.length
                        getSegment(0f, (progress - 0.5f) * length * 2, checkSegmentPath, true)
                    }
                    checkSegmentPath
                }
                canvas.drawPath(markPath, paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = resolveMeasureSize(widthMeasureSpec, minSize)
        val heightSize = resolveMeasureSize(heightMeasureSpec, minSize)
        // Uses the larger side for both dimensions; with width EXACTLY 120 and height AT_MOST, the
        // result is 120 by 120 whenever minSize is smaller.
        val max = max(widthSize, heightSize)
        setMeasuredDimension(max, max)
        // Insetting by the stroke width keeps the stroked circle inside the view.
        arcBounds.set(
            paint.strokeWidth,
            paint.strokeWidth,
            measuredWidth - paint.strokeWidth,
            measuredHeight - paint.strokeWidth
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator?.resume()
    }

    override fun onDetachedFromWindow() {
        animator?.pause()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * Values for state and nextState, matched in setAnimationState, the loop end handler and
         * onDraw.
         */
        private const val STATE_LOOP = 1
        private const val STATE_PROGRESS = 0
    }
}
