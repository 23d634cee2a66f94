/*
 * Draws a horizontal speed ruler from 0.25 up to max and turns the touch position into a speed
 * value. onMeasure sets the measured size, startEndOffset and the tick y positions that onDraw and
 * the coordinate conversions read. onTouchEvent stores the ACTION_DOWN point, and the lambda form
 * of setOnClickListener passes that point through xToValue. valueToX maps a value back to a
 * position along the same scale.
 */
package com.galrifen.pl.ui.controller.views.speedview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.veltetor.videoplaymd.R

import java.math.BigDecimal

/**
 * 实现 SpeedView 横向尺度的类
 */
class RulerSpeedView : View {
    companion object {
        /**
         * Built from the string so the BigDecimal holds exactly 0.05 rather than the float's
         * binary value; onDraw adds it on each step.
         */
        val STEP_SIZE = BigDecimal(0.05F.toString())
    }

    private val stepSpacing = context.resources.getDimension(R.dimen.a3x) / 2
    private val tickWidth = context.resources.getDimension(R.dimen.l2)
    private val shortTickLength = context.resources.getDimension(R.dimen.mv)
    private val mediumTickLength = context.resources.getDimension(R.dimen.p_)
    private val longTickLength = context.resources.getDimension(R.dimen.o3)
    private val textMargin = context.resources.getDimension(R.dimen.u2) // 文字和刻度的间距
    private val bottomMargin = context.resources.getDimension(R.dimen.o3) // 底部margin

    //x
    val stepUnit = 0.1F
    private val midStep = 0.5F
    private val labelStep = 1F

    //tick
    private var tickTop = 0F
    private var shortTickTop = 0F
    private var mediumTickBottom = 0F
    private var tickBottom = 0F

    //computability
    private val touchPoint = PointF()
    var max = 8.0F
    var startEndOffset = 0

    private val defaultHeight: Int =
        context.resources.getDimensionPixelSize(R.dimen.v_)

    //other
    private val textBounds = Rect()
    private val paint: Paint = Paint().apply {
        color = Color.WHITE
        textSize = context.resources.getDimension(R.dimen.lo)
        strokeWidth = tickWidth
        isAntiAlias = true
    }

    @Suppress("unused")
    var showOffsetX: Float
        get() = 0F
        set(value) {
        }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        // Drawing starts at startEndOffset, so the first position lies half of the width passed to
        // onMeasure in from the left edge.
        var offsetX = startEndOffset.toFloat()
        val tickOffsetX = tickWidth / 2
        // The loop walks from 0.25 to max in 0.05 steps; every step adds stepSpacing, but only
        // steps that draw a tick also add tickWidth.
        var step = 0.25F
        while (step <= max) {
            when {
                // Values are scaled by 10 before the modulo, so 1.0 gives 10 % 10 == 0 and gets a
                // labelled tick; this branch is checked first because whole numbers also pass the
                // half and tenth checks below.
                step * 10 % (labelStep * 10) == 0F -> {
                    //label
                    paint.alpha = 255
                    canvas.drawLine(offsetX + tickOffsetX, tickTop, tickOffsetX + offsetX, mediumTickBottom, paint)
                    val strLabel = "$step X"
                    paint.getTextBounds(strLabel, 0, strLabel.length, textBounds)
                    canvas.drawText(
                        strLabel,
                        tickOffsetX + offsetX - textBounds.width() / 2,
                        tickTop + textBounds.height() + textMargin,
                        paint
                    )
                    offsetX += tickWidth
                }
                // Halves such as 1.5 (15 % 5 == 0) get a long tick without text.
                step * 10 % (midStep * 10) == 0F -> {
                    //mid
                    paint.alpha = 153
                    canvas.drawLine(offsetX + tickOffsetX, tickTop, offsetX + tickOffsetX, tickBottom, paint)
                    offsetX += tickWidth
                }
                // Other tenths get a short tick; quarter values such as 0.25 (2.5 % 1 != 0) fall
                // to the empty branch and only advance the spacing.
                isMajorTick(step) -> {
                    //short
                    paint.alpha = 153
                    canvas.drawLine(offsetX + tickOffsetX, tickTop, offsetX + tickOffsetX, shortTickTop, paint)
                    offsetX += tickWidth
                }
                else -> {
                }
            }
            offsetX += stepSpacing
            // Adding through BigDecimal of the decimal string keeps the sequence at 0.25, 0.3,
            // 0.35 … instead of drifting as repeated float addition would.
            step = BigDecimal(step.toString()).add(RulerSpeedView.STEP_SIZE).toFloat()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Half of the offered width is used as padding at both ends, so the first and the last
        // value can each sit mid-view.
        startEndOffset = MeasureSpec.getSize(widthMeasureSpec) / 2

        // With max 8, stepNum is 7.75 / 0.05 = 155, and 155 / 2 + 1 = 78.5 tick widths are added
        // to the spacing and both end paddings.
        val stepNum = (max - 0.25F) / 0.05F
        val width: Int =
            (startEndOffset * 2 + stepSpacing * stepNum + (stepNum / (stepUnit / 0.05F) + 1) * tickWidth - tickWidth / 2).toInt()

        val height = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.AT_MOST,
            MeasureSpec.UNSPECIFIED -> {
                defaultHeight//px
            }
            MeasureSpec.EXACTLY -> {
                MeasureSpec.getSize(heightMeasureSpec)
            }
            else -> 0
        }
        setMeasuredDimension(width, height)

        // All ticks rise from the same baseline, bottomMargin above the bottom edge; each other
        // field holds the y where a tick kind ends, one tick length above that baseline.
        val tickBottom = measuredHeight - bottomMargin
        tickTop = tickBottom
        shortTickTop = tickBottom - shortTickLength
        mediumTickBottom = tickBottom - mediumTickLength
        this.tickBottom = tickBottom - longTickLength
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchPoint.set(event.x, event.y) //记录按下的坐标，点击时用于换算倍数
        }
        return super.onTouchEvent(event)
    }

    /**
     * The value comes from the last ACTION_DOWN point recorded in onTouchEvent, measured from the
     * first tick by subtracting startEndOffset.
     */
    fun setOnClickListener(onClickListener: (Float) -> Unit) {
        setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                onClickListener.invoke(
                    xToValue(touchPoint.x - startEndOffset)
                )
            }
        })
    }


    data class NearStep(
        var previousDrawStep: Float,
        var nextDrawStep: Float,
        var previousStep: Float,
        var nextStep: Float,
        var max:Float
    )

    // 将倍数转换为刻度的横坐标（以第一刻度为参考点），结果限制在刻度范围内
    fun valueToX(value: Float): Int {
        /**
         * Example: with max 8, value 4.125 gives fraction 0.5; on a scale 1000 px long that is x
         * 500, returned as 500 plus half a tick width.
         */
        val fraction = (value - 0.25F) / (max - 0.25F)
        val x = (measuredWidth - startEndOffset * 2) * fraction
        return when {
            x < 0 -> 0
            x > measuredWidth - startEndOffset * 2 -> measuredWidth - startEndOffset * 2
            else -> (tickWidth / 2 + x).toInt()
        }
    }

    // 将stick的绘制的位置（以第一刻度为参考点）转换为对应倍数，结果进行了矫正
    fun xToValue(offsetX: Float): Float {
        // 点击的横坐标相对第一刻度的位置的比例
        val fraction = offsetX / (measuredWidth - 2 * startEndOffset)
        // 根据比例计算当前的倍速的值，先对其进初步转换，再进行范围判断
        val pQuantity = (max - 0.25F) * fraction + 0.25F
        //选中的倍数在 0.25f - maxStep
        return when {
            // Example: on a 1000 px scale with max 8, offsetX 500 gives 7.75 × 0.5 + 0.25 = 4.125;
            // a negative offset gives 0.25, an offset past the end gives max.
            pQuantity < 0.25F -> 0.25F
            pQuantity > max -> max
            else -> pQuantity
        }
    }

    //是否落在 0.1 倍的刻度上
    fun isMajorTick(draw: Float): Boolean {
        // A value lies on a tenth when ten times it leaves no remainder by 1, e.g. 0.7 scales to
        // 7.
        return draw * 10 % (stepUnit * 10) == 0f
    }
}
