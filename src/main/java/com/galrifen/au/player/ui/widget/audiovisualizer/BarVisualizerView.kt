/*
 * Draws spectrum data as columns of evenly spaced dots along the bottom of the view, then tints
 * them with a vertical gradient. Capture bytes from the base class pass through processFft (byte
 * pairs become magnitudes and the array is rotated), then smoothNewData, then animateToNewData,
 * which animates mData from the previous frame to the new one. onDraw draws the current frame with
 * barPaint and the previous frame with the fainter oldPaint into an offscreen layer. A SRC_IN
 * gradient rectangle then recolors only the pixels already drawn. onMeasure and onSizeChanged must
 * run before drawing, because they set the offset, height scale, bounds and gradient that onDraw
 * reads.
 */
package com.galrifen.au.player.ui.widget.audiovisualizer

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources
import kotlin.math.abs
import kotlin.math.hypot

class BarVisualizerView(context: Context, attrs: AttributeSet?) :
    BaseVisualizerView(context, attrs) {
    /**
     * Holds the tail segment during the rotation in processFft; allocated once at a quarter of the
     * first mNewData length.
     */
    private var compressedData: FloatArray? = null

    private val barPaint = Paint()

    private var offsetX = 0
    /**
     * SRC_IN keeps the gradient only where the layer already has dots, so the final rectangle
     * colors the bars and leaves the gaps transparent.
     */
    private var xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    private var barGap: Int
    private var barWidth: Int
    private var barPadding: Int

    private var gradient: LinearGradient? = null
    private var bounds: RectF? = null

    private var oldPaint: Paint? = null
    private var animator: ValueAnimator? = null

    private var measuredHeight = 0


    init {
        barGap = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4f)
        barWidth = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4f)
        barPadding = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4f)

        barPaint.apply {
            strokeWidth = barWidth.toFloat()
            isAntiAlias = true
            strokeCap = Paint.Cap.SQUARE
            color =
                SkinResources.state(context, R.color.audio_player_colorPrimary).defaultColor
            pathEffect = DashPathEffect(
                floatArrayOf(
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 2f).toFloat(),
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 1f).toFloat()
                ), 0f
            )
        }
        oldPaint = Paint(barPaint)
        // Starts at alpha 40 * 255 / 100 = 102; the animator overwrites it on every update.
        oldPaint!!.alpha = 40 * 255 / 100
        Paint().apply {
        }
    }

    /**
     * Counts whole bar-plus-gap slots: with barWidth and barGap of 12 px, a 1000 px view gives
     * 1000 / 24 = 41 bars.
     */
    override fun computeDataNum(width: Int, height: Int): Int {
        return width / (barWidth + barGap)
    }

    override fun smoothNewData() {
        mNewData = SpectrumFilter.smooth(mNewData)
    }

    override fun processFft(fft: ByteArray) {
        // Computes mFilterSize more entries than there are bars.
        val maxBarNum = mDataNum + mFilterSize

        // 基于fft的新的数据
        if (mNewData == null) {
            mNewData = FloatArray(maxBarNum)
        }
        for (i in 0 until maxBarNum) {
            val realPos = i + 1
            // A short capture buffer stops the loop here: remaining entries keep last capture's
            // values and the rotation below is skipped.
            if (fft.size <= realPos) return

            if (mNewData!!.size < i + 1) return
            // Each entry is the hypotenuse of neighbouring signed bytes i and i + 1, so
            // consecutive entries share one byte.
            mNewData!![i] = abs(hypot(fft[i].toDouble(), fft[realPos].toDouble())).toFloat()
        }
        val filterSize = mNewData!!.size / 4
        if (compressedData == null) {
            compressedData = FloatArray(filterSize)
        }
        // 将靠近末尾的一段数据移到开头
        System.arraycopy(
            mNewData, maxBarNum - filterSize, compressedData, 0, filterSize
        )
        // System.arraycopy copies overlapping ranges as if through a temporary buffer. With 56
        // entries, 0..41 move to 14..55, then 42..55 (saved above) fill 0..13.
        System.arraycopy(mNewData, 0, mNewData, filterSize, maxBarNum - filterSize)
        System.arraycopy(compressedData, 0, mNewData, 0, filterSize)
    }

    override fun animateToNewData() {
        if (mNewData == null)
            return
        if (mOldData == null) {
            // On the first frame the new data is shown at once, with mData sharing the mNewData
            // array.
            mData = mNewData
            invalidate()
        } else {
            if (animator == null) {
                // Created once and reused; FloatArrayEvaluator writes into one buffer, which
                // becomes mData on each update.
                animator = ObjectAnimator.ofObject(FloatArrayEvaluator(), mOldData, mNewData)
                animator?.apply {
                    // Each transition lasts one update interval, so it ends about when onCapture
                    // accepts the next capture.
                    duration = updateInterval
                    addUpdateListener {
                        mData = it.animatedValue as FloatArray
                        // Fades the old-frame dots from alpha 195 at fraction 0 ((1.3 - 0) * 150)
                        // down to 45 at fraction 1.
                        oldPaint!!.alpha = ((1.3 - it.animatedFraction) * 150).toInt()
                        invalidate()
                    }
                    // A null interpolator makes ValueAnimator interpolate linearly.
                    interpolator = null
                }
            } else {
                // A capture arriving mid-animation cancels it and retargets from the latest
                // snapshot to the new data.
                if (animator!!.isRunning) {
                    animator!!.cancel()
                }
                animator!!.setObjectValues(mOldData, mNewData)
            }
            animator!!.start()
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var canvasOffsetX = offsetX
        // The bottom dot sits half a bar width above the edge, so its square cap is not clipped.
        val baseLineY = height - barWidth / 2
        val saveCount = canvas.saveLayer(
            0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null, Canvas.ALL_SAVE_FLAG
        )
        // Clears the gradient and SRC_IN mode that the previous frame left on the shared paint.
        barPaint.xfermode = null
        barPaint.shader = null
        canvasOffsetX += barWidth
        if (mData != null) {
            val drawBarInterval = (barWidth + barGap).toFloat()
            for (i in 0 until mDataNum) {
                if (i == mData!!.size) {
                    break
                }
                // Counts dots, not pixels: measuredHeight 300, barPadding 12, a 24 px interval and
                // value 50 give (100 + 12) / 24 = 4.67, truncated to 4; 0 becomes 1 so each column
                // keeps its base dot.
                val barHeight = ((mData!![i] * measuredHeight / 150 + barPadding) / drawBarInterval).toInt().let {
                    if (it == 0) 1 else it
                }
                for (j in 0 until barHeight) {
                    val offsetY = baseLineY - j * drawBarInterval
                    canvas.drawPoint(canvasOffsetX.toFloat(), offsetY, barPaint)
                }

                if (mOldData != null) {
                    // Uses a fixed factor of 6 and no clamp, so a result of 0 draws no faint dots;
                    // the index bound is checked only against mData.
                    val oldBarHeight = ((mOldData!![i] * 6f + barPadding) / drawBarInterval).toInt()
                    for (j in 0 until oldBarHeight) {
                        val offsetY = baseLineY - j * drawBarInterval
                        canvas.drawPoint(canvasOffsetX.toFloat(), offsetY, oldPaint!!)
                    }
                }


                canvasOffsetX += barGap + barWidth
            }
        } else {
            for (i in 0 until mDataNum) {
                canvas.drawPoint(canvasOffsetX.toFloat(), baseLineY.toFloat(), barPaint)
                canvasOffsetX += barGap + barWidth
            }
        }
        barPaint.xfermode = xfermode
        barPaint.shader = gradient
        // Relies on onSizeChanged having set bounds and gradient.
        canvas.drawRect(bounds!!, barPaint)
        canvas.restoreToCount(saveCount)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val paddingStart = measuredWidth
        // Splits the leftover width across both sides: 1000 px minus 41 columns of 24 px leaves
        // 16, so offsetX is 8; mDataNum is already current from the base onMeasure.
        offsetX = (paddingStart - mDataNum * (barGap + barWidth)) / 2
        measuredHeight = getMeasuredHeight()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient runs from the dark color at the top to the light one at the bottom over the
        // full view.
        bounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
        gradient = bounds!!.run {
            LinearGradient(
                centerX(),
                top,
                centerX(),
                bottom,
                SkinResources.state(context, R.color.audio_player_colorPrimaryDark).defaultColor,
                SkinResources.state(context, R.color.audio_player_colorPrimaryLight).defaultColor,
                Shader.TileMode.CLAMP
            )
        }
    }

}
