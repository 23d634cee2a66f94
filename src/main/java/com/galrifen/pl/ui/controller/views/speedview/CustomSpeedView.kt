/*
 * Builds a playback-speed picker: a panel with minus, plus and reset buttons, a centered speed
 * label, and a horizontally scrolling ruler whose scroll offset maps to the selected speed, with a
 * fixed line marking the middle. Programmatic speed changes go through scrollToSpeed, which clamps
 * the value, scrolls the ruler and updates the label. The scroll view's onScrollChanged turns each
 * new offset back into a speed, rounds it to the nearer step and reports it to the listener.
 * currentSpeed, stepRange and ignoreScroll are shared between these two paths. After a drag or
 * fling the ruler snaps to the nearer step once scrolling stops, and both edges of the ruler are
 * faded out while drawing.
 */
package com.galrifen.pl.ui.controller.views.speedview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.OverScroller
import android.widget.TextView
import androidx.core.view.children
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources
import java.math.BigDecimal
import java.util.Locale
import kotlin.math.abs

/**
 * Positions its five children by hand in onLayout and consumes every touch that its children don't
 * take.
 */
@SuppressLint("ViewConstructor")
class CustomSpeedView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    /**
     * Height used when the parent doesn't fix one, that is for an AT_MOST or UNSPECIFIED height.
     */
    private val defaultHeight = context.resources.getDimensionPixelSize(R.dimen.li)
    /**
     * Size of the square minus and plus buttons, and the row height used to center the speed label
     * vertically.
     */
    private val indicatorSize = context.resources.getDimensionPixelSize(R.dimen.p_)

    /**
     * Horizontal gap between the speed label and the reset button to its right.
     */
    private val spacing = context.resources.getDimensionPixelSize(R.dimen.a3x)
    /**
     * Distance from the top edge to the row of buttons and the label.
     */
    private val topOffset = context.resources.getDimensionPixelSize(R.dimen.o3)
    /**
     * Inset of the minus and plus buttons from the left and right edges.
     */
    private val sidePadding = context.resources.getDimensionPixelSize(R.dimen.o3)
    /**
     * Space left below the ruler's scroll view.
     */
    private val bottomMargin = context.resources.getDimensionPixelSize(R.dimen.a3x)
    private val textSize = context.resources.getDimension(R.dimen.p_)

    private val primaryColor =
        SkinResources.getColor(context, R.color.player_ui_colorPrimary)

    private val lineLength =
        context.resources.getDimension(R.dimen.mv) // 短线长度

    private val fadeWidth =
        context.resources.getDimension(R.dimen.ro) // 壳子左右渐变宽度

    /**
     * Draws the fixed center line in onDraw; its stroke width also shifts centerX by half a
     * stroke.
     */
    val paint: Paint =
        Paint().apply {
            color = primaryColor
            strokeWidth = context.resources.getDimension(R.dimen.l2) // 线宽
            isAntiAlias = true
        }

    /**
     * Erases the ruler's edges with a DST_OUT gradient set up in init, which only has an effect
     * inside the layer that drawChild saves.
     */
    private val fadePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Gradient stops: the first color at x=0 and transparent at fadeWidth.
     */
    private val gradientColors = intArrayOf(0xFFFFFFFF.toInt(), Color.TRANSPARENT)
    private val gradientPositions = floatArrayOf(0f, 1f)

    // View info
    private val textBounds = Rect()
    private val scrollHeight =
        context.resources.getDimensionPixelSize(R.dimen.v_)

    private var background: GradientDrawable = run {
        val color = Color.parseColor("#b3404040")
        val radius = context.resources.getDimensionPixelSize(R.dimen.a3x)
        GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            setColor(color)
            if (radius != 0) {
                setCornerRadius(radius.toFloat())
            }
        }
    }

    /**
     * Holds the steps around the current scroll position; it starts at extreme values, is
     * rewritten by onScrollChanged and is read by the snap logic.
     */
    private val stepRange = RulerSpeedView.NearStep(
        Float.MIN_VALUE,
        Float.MAX_VALUE,
        Float.MIN_VALUE,
        Float.MAX_VALUE,
        8.0f
    )
    /**
     * Target of the reset button.
     */
    private var defaultSpeed = 1f
    /**
     * Last chosen speed, set by scrollToSpeed and the tap handler or derived from the scroll
     * offset; the plus and minus buttons step from it, and snapping compares against it.
     */
    private var currentSpeed = 1f

    // Components
    private val minusButton: ImageView
    private val plusButton: ImageView
    private val resetButton: ImageView
    private val speedText: TextView
    val ruler: RulerSpeedView
    private val scrollView: HorizontalScrollView

    /**
     * Set by an instant scrollToSpeed so the next in-range scroll callback doesn't report the
     * speed again; that callback clears it.
     */
    private var ignoreScroll = false
    /**
     * X of the center line, recomputed on every measure.
     */
    private var centerX: Float = 0f
    /**
     * Receives speeds that come from scroll callbacks, not directly from scrollToSpeed.
     */
    private var speedChangeListener: ((Float) -> Unit)? = null

    init {
        setBackground(background)

        minusButton = createImageView(R.drawable.a3g)
        plusButton = createImageView(R.drawable.a3h)
        resetButton = createImageView(R.drawable.a3i)

        // Added inside scrollView below and measured with an unbounded width, so it can be wider
        // than the panel and scrolled.
        ruler = RulerSpeedView(context, null, 0)

        speedText = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@CustomSpeedView.textSize)
            setTextColor(primaryColor)
        }

        fadePaint.apply {
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) // 关键：裁剪图层
            // The shader's x runs from 0 to fadeWidth in the canvas coordinates drawChild uses, so
            // the amount erased follows the gradient and falls to nothing at fadeWidth, where the
            // source is transparent; CLAMP extends that transparent end further right.
            shader = LinearGradient(
                0f, 0f, fadeWidth, 0f,
                gradientColors, gradientPositions, Shader.TileMode.CLAMP
            )
        }

        // Shows the initial speed before any scroll has happened.
        setSpeedText(currentSpeed)

        // Anonymous subclass that turns scroll offsets into speeds and snaps to a step after the
        // user lets go.
        scrollView = object : HorizontalScrollView(context) {
            // The framework scroller is private; it is read to tell when a fling has ended
            private val scroller =
                HorizontalScrollView::class.java.getDeclaredField(
                    "mScroller"
                ).let { field ->
                    field.isAccessible = true
                    field.get(this) as OverScroller
                }
            // Set when the finger lifts and consumed by shouldSnap, so each release snaps at most
            // once.
            private var pendingSnap = false
            // Returns true once per release, and only after any fling started by that release has
            // finished.
            private fun shouldSnap(): Boolean {
                if (scroller?.isFinished == true && pendingSnap) {
                    pendingSnap = false
                    return true
                }
                return false
            }

            // Takes the nearer of the two steps around currentSpeed, with ties going to nextStep,
            // and jumps there without animation, so the resulting callback skips reporting.
            private fun snapToNearest() {
                val targetSpeed =
                    if (abs(currentSpeed - stepRange.previousStep)
                        < abs(currentSpeed - stepRange.nextStep)
                    ) {
                        stepRange.previousStep
                    } else {
                        stepRange.nextStep
                    }
                scrollToSpeed(targetSpeed, false)
            }

            // Runs on each animation frame of a fling, so a snap deferred at ACTION_UP happens
            // here once the scroller reports finished.
            override fun computeScroll() {
                super.computeScroll()
                if (shouldSnap()) {
                    snapToNearest()
                }
            }

            // Keeps the size it is given, and gives the ruler child an UNSPECIFIED width so it can
            // be wider than the viewport; the height spec passes through unchanged.
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                val height = MeasureSpec.getSize(heightMeasureSpec)
                val finalWidth = when (MeasureSpec.getMode(widthMeasureSpec)) {
                    MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> width
                    MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
                    else -> 0
                }
                val finalHeight = when (MeasureSpec.getMode(heightMeasureSpec)) {
                    MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> height
                    MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
                    else -> 0
                }
                setMeasuredDimension(finalWidth, finalHeight)
                if (childCount > 0) {
                    val child = getChildAt(0)
                    val childWidthSpec =
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED)
                    val childHeightSpec = heightMeasureSpec
                    child.measure(
                        childWidthSpec,
                        childHeightSpec
                    )
                }
            }

            // Maps the offset l to a speed, then walks the step values from 0.25 up to ruler.max.
            // The first step above centerSpeed becomes nextStep, with previousStep one STEP_SIZE
            // below it. The walk stops at the first major tick above centerSpeed, which becomes
            // nextDrawStep, with previousDrawStep one stepUnit below it and no lower than 0.25.
            // Fields the walk doesn't reach keep their previous values.
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                super.onScrollChanged(l, t, oldl, oldt)
                val centerSpeed = ruler.xToValue(l.toFloat())
                stepRange.max = ruler.max
                var first = true
                var speed = 0.25f
                while (speed <= ruler.max) {
                    if (first) {
                        if (speed > centerSpeed) {
                            stepRange.nextStep = speed
                            stepRange.previousStep =
                                BigDecimal(speed.toString()).subtract(
                                    RulerSpeedView.STEP_SIZE
                                ).toFloat()
                            first = false
                        }
                    }
                    if (ruler.isMajorTick(speed)) {
                        if (speed > centerSpeed) {
                            val nextStep = BigDecimal(speed.toString()).subtract(
                                BigDecimal(
                                    ruler.stepUnit.toString()
                                )
                            ).toFloat()
                            stepRange.previousDrawStep = if (nextStep < 0.25f) {
                                0.25f
                            } else {
                                nextStep
                            }
                            stepRange.nextDrawStep = speed
                            break
                        }
                    }
                    // Adds through a BigDecimal built from the float's decimal string, so repeated
                    // steps stay on exact decimal values instead of drifting with float rounding.
                    speed = BigDecimal(speed.toString()).add(RulerSpeedView.STEP_SIZE).toFloat()
                }
                // Acts only when all four steps lie between 0.25 and max.
                if (stepRange.previousDrawStep >= 0.25f
                    && stepRange.nextDrawStep <= stepRange.max
                    && stepRange.previousStep >= 0.25f
                    && stepRange.nextStep <= stepRange.max
                ) {
                    // A tie between the two steps goes to nextStep.
                    val newSpeed =
                        if (abs(centerSpeed - stepRange.previousStep) < abs(centerSpeed - stepRange.nextStep)) {
                            stepRange.previousStep
                        } else {
                            stepRange.nextStep
                        }
                    // Stored even when the flag below suppresses reporting, so the buttons and
                    // snapping start from the scrolled position.
                    currentSpeed = newSpeed
                    // An instant programmatic scroll sets this flag. The first in-range callback afterwards
                    // still updates currentSpeed but skips the text and the listener, then clears
                    // the flag.
                    if (ignoreScroll) {
                        ignoreScroll = false
                    } else {
                        setSpeedText(newSpeed)
                        com.didiglobal.booster.instrument.c.logDebug(
                            TAG,
                            "new speed = $newSpeed  nearByDrawStep = $stepRange"
                        )
                        speedChangeListener?.invoke(newSpeed)
                    }
                }
            }

            // When the finger lifts it requests a snap; if no fling is running it snaps at once,
            // otherwise computeScroll snaps when the fling ends.
            override fun onTouchEvent(ev: MotionEvent?): Boolean {
                val result = super.onTouchEvent(ev)

                if (ev?.action == MotionEvent.ACTION_UP) {
                    pendingSnap = true
                    if (shouldSnap()) {
                        snapToNearest()
                    }
                }

                return result
            }
        }
        // The ruler's width wraps its content, and its height fills the scroll view.
        scrollView.addView(
            ruler, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        )

        scrollView.isHorizontalScrollBarEnabled = false

        addView(minusButton, createLayoutParams())
        addView(plusButton, createLayoutParams())

        // The reset button gets its own size instead of the square indicator size.
        val resetButtonParams = createLayoutParams().apply {
            width = resources.getDimensionPixelOffset(R.dimen.qg)
            height = resources.getDimensionPixelOffset(R.dimen.p_)
        }
        addView(resetButton, resetButtonParams)
        addView(speedText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Full width at a fixed height; onLayout places it at the bottom.
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, scrollHeight))

        // Moves a tapped speed on the ruler to the nearest half step
        val smoothScrollToSpeed: (Float) -> Unit = { speed ->
            var nearSpeed = 0.5f
            while (nearSpeed <= ruler.max) {
                // Walks up in 0.5 steps while the next step is still below speed, leaving
                // nearSpeed as the highest such step, with a floor of 0.5. For a tap at 1.3, 1.0
                // is below 1.3 so nearSpeed becomes 1.0; 1.5 isn't below it, so the loop stops.
                val speed1 = nearSpeed + 0.5f
                if (!(speed1 < speed)) {
                    break
                }
                nearSpeed = speed1
            }
            val targetSpeed = if (abs(speed - nearSpeed) < abs(speed - (nearSpeed + 0.5f))) {
                // For 1.3 the distances are 0.3 to 1.0 and 0.2 to 1.5, so 1.5 wins; a tie also
                // picks the upper value, and a tap at 0.3 gives 0.5.
                nearSpeed
            } else {
                nearSpeed + 0.5f
            }
            currentSpeed = targetSpeed
            scrollToSpeed(targetSpeed, true)
        }
        // Setup button listeners
        ruler.setOnClickListener(smoothScrollToSpeed)
        // Steps down by STEP_SIZE from currentSpeed using decimal arithmetic; scrollToSpeed keeps
        // the result at or above 0.25.
        minusButton.setOnClickListener {
            val newSpeed = BigDecimal(currentSpeed.toString()).subtract(RulerSpeedView.STEP_SIZE)
            scrollToSpeed(newSpeed.toFloat(), true)
        }
        // Steps up by STEP_SIZE; scrollToSpeed keeps the result at or below ruler.max.
        plusButton.setOnClickListener {
            val newSpeed = BigDecimal(currentSpeed.toString()).add(RulerSpeedView.STEP_SIZE)
            scrollToSpeed(newSpeed.toFloat(), true)
        }
        resetButton.setOnClickListener { scrollToSpeed(defaultSpeed, true) }

        // Posted so the first jump runs after layout; before that the scroll view has no size, and
        // a scroll on it would be clamped.
        post { scrollToSpeed(currentSpeed, false) }
    }

    private fun createImageView(resId: Int): ImageView {
        return ImageView(context).apply {
            setImageResource(resId)
        }
    }

    /**
     * Square params of indicatorSize for the minus and plus buttons, resized later for the reset
     * button.
     */
    private fun createLayoutParams(): LayoutParams {
        return MarginLayoutParams(indicatorSize, indicatorSize).apply {
            topMargin = context.resources.getDimensionPixelSize(R.dimen.o3)
        }
    }

    /**
     * Clamps the speed to the range 0.25 to ruler.max (so 0.2 becomes 0.25), stores it, scrolls
     * the ruler to its x and shows it. A smooth scroll reports each intermediate offset through
     * onScrollChanged and the listener; an instant scroll sets ignoreScroll, so its callback
     * doesn't report.
     */
    fun scrollToSpeed(speed: Float, smooth: Boolean) {
        ignoreScroll = !smooth
        val clampedSpeed = when {
            speed < 0.25f -> 0.25f
            speed > ruler.max -> ruler.max
            else -> speed
        }

        currentSpeed = clampedSpeed
        scrollView.apply {
            if (smooth) {
                smoothScrollTo(ruler.valueToX(clampedSpeed), 0)
            } else {
                scrollTo(ruler.valueToX(clampedSpeed), 0)
            }
        }
        setSpeedText(clampedSpeed)
    }

    /**
     * Centers the label horizontally in the panel and vertically on the button row; with a width
     * of 1000 and a label 120 wide, left is 440 and right is 560. It reads measured sizes, so it
     * must run after the label has been measured.
     */
    private fun updateTextBounds() {
        textBounds.left = ((measuredWidth / 2) - (speedText.measuredWidth / 2))
        textBounds.right = textBounds.left + speedText.measuredWidth
        textBounds.top = (topOffset + (indicatorSize / 2) - (speedText.measuredHeight / 2))
        textBounds.bottom = textBounds.top + speedText.measuredHeight
    }

    /**
     * Draws each child into its own offscreen layer, so the DST_OUT rectangles erase only that
     * child's pixels over the scroll view area and leave the panel background intact.
     */
    override fun drawChild(canvas: Canvas?, child: View, drawingTime: Long): Boolean {
        canvas ?: return super.drawChild(canvas, child, drawingTime)
        val layerId = canvas.saveLayer(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            null,
            Canvas.ALL_SAVE_FLAG
        )
        val result = super.drawChild(canvas, child, drawingTime)
        // 裁剪左边缘（内容向左移）
        canvas.drawRect(
            scrollView.left.toFloat(),
            scrollView.top.toFloat(), (scrollView.left + fadeWidth),
            scrollView.bottom.toFloat(),
            fadePaint
        )

        // 裁剪右边缘（内容向右移也能消失）
        val count = canvas.save()
        // Turning 180 degrees about the scroll view's center moves the left strip onto the right
        // edge and mirrors the gradient, so the fade again runs from the edge inward. The pivot x
        // uses width/2 alone, which is the center because onLayout places the scroll view at x=0.
        canvas.rotate(
            180f,
            scrollView.width / 2f,
            scrollView.top.toFloat() + scrollView.height / 2f
        )
        canvas.drawRect(
            scrollView.left.toFloat(),
            scrollView.top.toFloat(), (scrollView.left + fadeWidth),
            scrollView.bottom.toFloat(),
            fadePaint
        )
        canvas.restoreToCount(count) // 恢复 Matrix
        canvas.restoreToCount(layerId) // 恢复图层
        return result
    }

    /**
     * Draws the center line from the scroll view's top edge upward by lineLength; ViewGroup draws
     * its children after onDraw, so the line lies beneath them.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            drawLine(centerX, scrollView.top.toFloat(), centerX, (scrollView.top - lineLength), paint)
        }
    }

    /**
     * Places the buttons and label in a row at topOffset: minus and plus inset by sidePadding from
     * each side, and the reset button spacing to the right of the label. The scroll view goes
     * along the bottom, above bottomMargin.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Layout buttons
        minusButton.layout(
            sidePadding,
            topOffset,
            (sidePadding + minusButton.measuredWidth),
            (topOffset + minusButton.measuredHeight),
        )

        plusButton.layout(
            ((measuredWidth - plusButton.measuredWidth) - sidePadding),
            topOffset,
            (measuredWidth - sidePadding),
            (topOffset + plusButton.measuredHeight),
        )

        speedText.layout(textBounds.left, textBounds.top, textBounds.right, textBounds.bottom)

        resetButton.layout(
            textBounds.right + spacing,
            topOffset,
            (textBounds.right + spacing + resetButton.measuredWidth),
            (topOffset + resetButton.measuredHeight),
        )

        // Layout scroll view
        scrollView.layout(
            0,
            (measuredHeight - bottomMargin - scrollView.measuredHeight),
            scrollView.measuredWidth,
            (measuredHeight - bottomMargin),
        )
    }

    /**
     * Measures every child against the full incoming size, so each child's own layout params set
     * its size within that bound.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // Measure all children
        children.forEach { child ->
            measureChild(
                child,
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }

        val finalWidth = when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> width
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            else -> 0
        }
        val finalHeight = when (MeasureSpec.getMode(heightMeasureSpec)) {
            // Without an exact height the panel uses defaultHeight, while the width falls back to
            // the size it was given.
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> defaultHeight
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            else -> 0
        }

        setMeasuredDimension(finalWidth, finalHeight)

        // Shifted left by half the stroke width.
        centerX = width / 2f - paint.strokeWidth / 2

        // Computed here only while still empty; later size changes recompute it in onSizeChanged.
        if (textBounds.isEmpty) {
            updateTextBounds()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateTextBounds()
    }

    /**
     * Consumes every touch that reaches the panel itself, so it doesn't fall through to views
     * behind it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    fun setOnSpeedChangeListener(listener: ((Float) -> Unit)?) {
        speedChangeListener = listener
    }

    fun setSpeedText(speed: Float) {
        com.didiglobal.booster.instrument.c.logDebug(TAG, "setSpeedText $speed")
        // Locale.ENGLISH keeps a dot as the decimal separator: 1.25 shows as "1.25 X" and 0.5 as
        // "0.50 X".
        val newSpeed = String.format(Locale.ENGLISH, "%.2f X", speed)
        speedText.text = newSpeed
    }

    companion object {
        private const val TAG = "CustomSpeedView"
    }
}
