/*
 * Draws a looping touch hint: a drawable slides in toward the margin point, presses, sends out
 * three growing and fading circles, releases and slides back out. The animator's update listener
 * writes the shared drawing state (bounds, inset, ringRadius, currentColor), and onDraw only reads
 * it. Attaching or becoming visible restarts the loop, and detaching or hiding stops it.
 */
package com.valvatec.base.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.veltetor.videoplaymd.R

class FingerTouchView : View {

    var offsetX = resources.getDimensionPixelSize(R.dimen.u3)
    var offsetY = resources.getDimensionPixelSize(R.dimen.u3)
    var margin = resources.getDimensionPixelSize(R.dimen.o3).toFloat()
    var baseColor = Color.parseColor("#00FFFFFF")
    var mirrorEnabled : Boolean = false
    private var degree : Float = 0f
    private var inset = 0
    private var currentColor = 0
    private var ringRadius = 0f
    private val paint = Paint()
    private val palmDrawable : Drawable
    private val bounds = Rect()
    private val measuredWidth : Int
    private val measuredHeight : Int
    private var animator : ValueAnimator? = null
    private var mirrored : Boolean = false

    constructor(context: Context, set: AttributeSet?, int: Int) : super(context, set, int) {
        // The getters below read by position in this array, so the indices 0 to 6 must stay in
        // step with its order.
        val typedArray = context.obtainStyledAttributes(set, intArrayOf(
                R.attr.dz, R.attr.e1, R.attr.hj, R.attr.k6, R.attr.sf,
                R.attr.sg, R.attr.xp
        ), int, 0)
        offsetX = typedArray.getDimensionPixelSize(4, offsetX)
        offsetY = typedArray.getDimensionPixelSize(5, offsetY)
        margin = typedArray.getDimension(1, margin)
        // When the attribute is absent this defaults to true, which replaces the field's false
        // initializer.
        mirrorEnabled = typedArray.getBoolean(6, true)
        baseColor = typedArray.getColor(0, baseColor)
        degree = typedArray.getFloat(2, degree)
        palmDrawable = typedArray.getDrawable(3) ?: ContextCompat.getDrawable(context, R.drawable.sh)!!
        typedArray.recycle()
        // From here on bounds keeps the drawable's intrinsic size and only its position changes. A
        // 48 px drawable with offset 30 and margin 12 gives a measuredWidth of 90.
        bounds.set(0, 0, palmDrawable.intrinsicWidth, palmDrawable.intrinsicHeight)
        bounds.offset((offsetX + margin).toInt(), (offsetY + margin).toInt())
        measuredWidth = bounds.right
        measuredHeight = bounds.bottom
    }

    constructor(context : Context, set : AttributeSet?) : this(context, set, 0)

    fun startAnimation() {
        // Any running animator is cancelled first, so attach and visibility callbacks that both
        // start the loop never leave two listeners running.
        stopAnimation()
        // The value counts milliseconds through one cycle: 0 to 900 slides in, 900 to 1250
        // presses, 1250 to 2750 runs three 500 ms ring pulses, 2750 to 3100 releases and 3100 to
        // 4000 slides out.
        animator = ValueAnimator.ofInt(0, 4000).apply {
            duration = 4000L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                val reverseFraction = when {
                    value > 2000 -> 1.0f - (value.coerceIn(2750, 3100) - 2750) / 350.0f
                    else -> (value.coerceIn(900, 1250) - 900) / 350.0f
                }
                // The integer division happens first, so a 95 px wide drawable gets 9 *
                // reverseFraction and a full press gives an inset of 9 px.
                inset = (bounds.width() / 10 * reverseFraction).toInt()
                val fraction = when {
                    value > 2000 -> (value.coerceIn(3100, 4000) - 3100) / 900.0f
                    else -> 1.0f - value.coerceAtMost(900) / 900.0f
                }
                // Subtracting inset here and adding it back in onDraw keeps the drawable's
                // top-left at offset * fraction + margin, while its right and bottom edges pull in
                // by twice the inset.
                bounds.offsetTo(
                        (offsetX * fraction + margin - inset).toInt(),
                        (offsetY * fraction + margin - inset).toInt()
                )
                // Between 1250 and 2750 the modulo restarts every 500 ms, so value 1500 gives 0.5.
                // Outside that range the value clamps to a cycle boundary, and the ring has zero
                // radius.
                val fraction2 = (value.coerceIn(1250, 2750) - 1250) % 500 / 500.0f
                ringRadius = margin * fraction2
                // Alpha falls from 255 to 0 as the ring grows and is ORed onto baseColor, so any
                // alpha bits in baseColor also remain.
                currentColor = (((1.0f - fraction2) * 255).toInt() shl 24) or baseColor
                invalidate()
            }
            start()
        }
    }

    fun stopAnimation() {
        val animator = animator
        if (animator != null && animator.isRunning)
            animator.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = canvas.save()
        // The canvas rotates about the view's centre, and an RTL layout with mirroring enabled
        // adds 90 degrees.
        canvas.rotate(degree + if (mirrored) 90 else 0, width / 2f, height / 2f)
        paint.color = currentColor
        canvas.drawCircle(margin, margin, ringRadius, paint)
        palmDrawable.setBounds(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
        palmDrawable.draw(canvas)
        canvas.restoreToCount(count)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mirrored = mirrorEnabled && layoutDirection == LAYOUT_DIRECTION_RTL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Parent constraints are ignored, and the size fixed in the constructor is reported every
        // time.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (changedView == this) {
            if (visibility == VISIBLE)
                startAnimation()
            else
                stopAnimation()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE)
            startAnimation()
        else
            stopAnimation()
    }

    fun setDegree(degree: Float) {
        this.degree = degree
        invalidate()
    }
}
