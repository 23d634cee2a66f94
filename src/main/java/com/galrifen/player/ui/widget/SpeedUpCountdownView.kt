/*
 * Draws a rounded-rectangle border around a text view as a countdown. A faint full outline is
 * painted, and over it a white stretch of the outline whose length is the fraction of time left.
 * setTime stores the new fraction and shows the seconds rounded up. The animator then moves the
 * white stretch from the old fraction to the new one over 950 ms through calPath. onSizeChanged
 * must build the outline before calPath can measure any length.
 */
package com.galrifen.player.ui.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import com.veltetor.videoplaymd.R
import kotlin.math.ceil

class SpeedUpCountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Outline thickness, also used to inset the rectangle so the stroke is not clipped.
     */
    val stroke = resources.getDimension(R.dimen.l2)*1.5f
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = stroke
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
        }
    }
    private val pathMeasure = PathMeasure()
    private val totalPath = Path()
    private val countdownPath = Path()
    var currentProgress = 1.0f
    var lastProgress = 0.0f
    private val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
        interpolator = LinearInterpolator()
        duration = 950L
        addUpdateListener {
            // Interpolates linearly from the previous target to the new one; going from 0.8 to
            // 0.6, half way through gives 0.7.
            val totalProgress = currentProgress - lastProgress
            val originProgress = lastProgress
            val progress = originProgress + totalProgress * (it.animatedFraction)
            calPath(progress)
        }
    }

    /**
     * Measures the segment from a point width / 2 before the end of the contour, wrapping past the
     * contour's end back to zero.
     */
    fun calPath(progress: Float) {
        countdownPath.reset()
        val segmentLength = pathMeasure.length * progress
        val start = pathMeasure.length - width / 2.toFloat()
        if (segmentLength <= width / 2.toFloat()) {
            val stop = start + segmentLength
            pathMeasure.getSegment(start, stop, countdownPath, true)
        } else {
            val stop = segmentLength - width / 2.toFloat()
            pathMeasure.getSegment(start, pathMeasure.length, countdownPath, true)
            pathMeasure.getSegment(0f, stop, countdownPath, true)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            paint.color = Color.parseColor("#4Cffffff")
            drawPath(totalPath, paint)
            paint.color = Color.WHITE
            drawPath(countdownPath, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        totalPath.reset()
        // Inset by half the stroke on every side so the whole line stays inside the view.
        val rectF = RectF(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2)
        val radius = resources.getDimension(R.dimen.o2)
        totalPath.addRoundRect(rectF, radius, radius, Path.Direction.CCW)
        pathMeasure.setPath(totalPath, false)
        // Redraws the current fraction against the outline for the new size.
        calPath(currentProgress)
    }

    @SuppressLint("SetTextI18n")
    fun setTime(total: Long, current: Long) {
        valueAnimator.cancel()
        // Starts from the previous target, not from the point the cancelled animation had reached.
        lastProgress = currentProgress
        currentProgress = current.toFloat() / total.toFloat()
        valueAnimator.start()
        // Rounds up, so 1500 ms shows "2s" and only exactly 0 shows "0s".
        val time = ceil(current.toDouble() / 1000).toInt()
        text = "${time}s"
    }
}
