/*
 * Draws the values as lines radiating from the view's center, one line per entry. The count,
 * color, width and inner offset come from theme attributes. The view uses the base capture
 * pipeline: processFft builds magnitudes from a fixed byte offset and rotates the array, and
 * animateToNewData interpolates mData between frames. onMeasure derives the center, start point
 * and maximum length that draw uses. draw rotates the canvas before each line, so every line is
 * the same horizontal segment turned around the center.
 */
package com.galrifen.au.player.ui.widget.audiovisualizer

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.RequiresApi
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources
import kotlin.math.abs
import kotlin.math.hypot

class CircleVisualizerView(
    context: Context, attr: AttributeSet?, defStyle: Int
) : BaseVisualizerView(context, attr) {
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    /** Atributes */
    private var defaultColor = Color.GREEN
    private val defaultLineCount = 120
    private var color = Color.GREEN
    private var lineCount = defaultLineCount
    private var innerOffset = 0
    private var strokeWidth: Float = 0f

    private var linePaint: Paint

    // 相邻两条线之间的旋转角度
    private val angleStep: Float
    var centerX = 0f
    var centerY = 0f
    var startPx = 0f
    var startPy = 0f
    var maxLineLen = 0f

    init {
        // TypedArray indices follow this array's order: 0 color, 1 count, 2 line width, 3 offset.
        val ta = context.theme.obtainStyledAttributes(
            attr, intArrayOf(
                R.attr.visualizerColor, R.attr.visualizerCount, R.attr.visualizerLineWidth, R.attr.visualizerOffset
            ), 0, 0
        )

        defaultColor = SkinResources.state(
            context, R.color.audio_player_colorPrimary
        ).defaultColor

        if (ta.length() > 0) {
            try {
                color = ta.getColor(0, defaultColor)
                innerOffset = ta.getDimensionPixelOffset(3, 0)
                strokeWidth = ta.getDimensionPixelOffset(2, 0).toFloat()
                lineCount = ta.getInt(1, defaultLineCount)
            } finally {
                ta.recycle()
            }
        }
        if (strokeWidth == 0f) {
            // Without a width attribute, the stroke is density times 3 plus 0.5.
            strokeWidth = context.resources.displayMetrics.density * 3 + 0.5f
        }
        // With the default 120 lines, each step is 3 degrees.
        angleStep = 360f / lineCount

        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = this@CircleVisualizerView.color
            strokeWidth = this@CircleVisualizerView.strokeWidth
            strokeCap = Paint.Cap.ROUND
        }
    }

    override fun computeDataNum(width: Int, height: Int): Int {
        // The line count alone sets the data length, whatever the size.
        return lineCount
    }

    override fun smoothNewData() {
        mNewData = SpectrumFilter.smooth(mNewData)
    }

    override fun processFft(fft: ByteArray) {
        val maxBarNum = mDataNum + mFilterSize

        // 基于fft的新的数据
        if (mNewData == null) {
            mNewData = FloatArray(maxBarNum)
        }
        var i = 0
        // Entry i combines bytes 10 + i and 11 + i, so the first ten bytes are never read.
        var j = 10
        while (i < maxBarNum) {
            val realPos = j + 1
            if (fft.size < realPos) return

            if (mNewData!!.size < i + 1) return
            mNewData!![i] = abs(hypot(fft[j].toDouble(), fft[realPos].toDouble())).toFloat()
            i++
            j = realPos
        }
        // With 120 lines and mFilterSize 6 there are 126 entries and filterSize is 25: entries
        // 100..124 are saved, 0..100 move to 24..124, the saved ones fill 0..24, and entry 125
        // keeps its value.
        val filterSize = mNewData!!.size / 5
        if (compressedData == null) {
            compressedData = FloatArray(filterSize)
        }
        // 将靠近末尾的一段数据移到开头
        System.arraycopy(
            mNewData, maxBarNum - filterSize - 1, compressedData, 0, filterSize
        )
        System.arraycopy(mNewData, 0, mNewData, filterSize - 1, maxBarNum - filterSize)
        System.arraycopy(compressedData, 0, mNewData, 0, filterSize)
    }

    private var compressedData: FloatArray? = null
    private var animator: ValueAnimator? = null

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        (0 until lineCount).forEach { index ->
            if (index >= (mData?.size ?: 0)) return@forEach
            // Rotations accumulate without a restore, so line k is drawn at (k + 1) * angleStep
            // degrees.
            canvas.rotate(angleStep, centerX, centerY)
            // The length scales with magnitude: 64 reaches half of maxLineLen and 128 the full
            // length.
            canvas.drawLine(
                startPx,
                startPy,
                if (mData == null) startPx else (startPx + abs(mData!![index]) / 128 * maxLineLen),
                startPy,
                linePaint
            )
        }
    }

    override fun animateToNewData() {
        if (mNewData == null)
            return
        if (mOldData == null) {
            mData = mNewData
            invalidate()
        } else {
            if (animator == null) {
                // Created once, then retargeted; each update hands the evaluator's shared buffer
                // to mData and redraws.
                animator = ObjectAnimator.ofObject(FloatArrayEvaluator(), mOldData, mNewData)
                animator?.apply {
                    duration = updateInterval
                    addUpdateListener {
                        mData = it.animatedValue as FloatArray
                        invalidate()
                    }
                    interpolator = null
                }
            } else {
                if (animator!!.isRunning) {
                    animator!!.cancel()
                }
                animator!!.setObjectValues(mOldData, mNewData)
            }
            animator!!.start()
        }
    }

    fun setLineColor(color: Int) {
        // An unchanged color returns without redrawing; -0x1 selects defaultColor rather than
        // itself.
        if (color == this.color) {
            return
        }
        this.color = if (color == -0x1) this.defaultColor else color
        linePaint.color = this.color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        centerX = measuredWidth / 2f
        centerY = measuredHeight / 2f
        // Lines start innerOffset / 2 to the right of center on the horizontal midline, before
        // rotation.
        startPx = (measuredWidth / 2).toFloat() + innerOffset / 2f
        startPy = measuredHeight * 0.5f
        // For example, height 400, innerOffset 40 and strokeWidth 9 give (400 - 40) / 2 - 9 = 171
        // px.
        maxLineLen = (measuredHeight - innerOffset) / 2f - strokeWidth
    }
}
