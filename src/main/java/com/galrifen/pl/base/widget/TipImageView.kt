/*
 * An image view that can draw a tip marker over the top corner of its image, at the right edge or
 * the left edge in right-to-left layouts. If a tip drawable is set, it is centered on that corner.
 * Otherwise a red circle of diameter tipWidth is drawn inside the corner, with optional white text
 * on it. Setting needTip or the tip text triggers a redraw, and onDraw decides what to draw from
 * the state at that moment.
 */
package com.galrifen.pl.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils

open class TipImageView @kotlin.jvm.JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val mTipPaint = Paint()
    var tipPaddingTop = 0
    var tipPaddingRight = 0
    /**
     * Diameter in pixels of the fallback red circle; the tipWidth attribute in XML replaces this
     * default in init.
     */
    var tipWidth: Float = DimensionUtils.dpToPxInt(4).toFloat()

    /**
     * A redraw is posted only when the value actually changes, so setting the same value again
     * costs nothing.
     */
    var needTip: Boolean by object : kotlin.properties.ObservableProperty<Boolean>(false) {
        override fun afterChange(property: kotlin.reflect.KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (newValue != oldValue) {
                postInvalidate()
            }
        }
    }

    var tipDrawable: Drawable? = null

    /** A count or word drawn in white in the middle of the red tip circle. */
    private var tipText: String? = null
    private val tipTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = android.graphics.Color.WHITE; textAlign = Paint.Align.CENTER }

    /**
     * The text is drawn only while needTip is true and no tipDrawable is set.
     */
    fun setTipText(text: String) {
        tipText = text
        postInvalidate()
    }

    init {
        mTipPaint.isAntiAlias = true
        mTipPaint.color = android.graphics.Color.RED
        val typedArray = context.obtainStyledAttributes(
            attrs, intArrayOf(R.attr.tipDrawable, R.attr.tipWidth), defStyle, 0
        )
        // The indices 0 and 1 follow the order of the attribute array passed above.
        tipWidth = typedArray.getDimension(1, tipWidth)
        tipDrawable = typedArray.getDrawable(0)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (needTip) {
            // The content is shifted by the view padding plus the tip offsets; tipPaddingRight
            // moves the tip left in left-to-right layouts and right when mirrored.
            canvas.save()
            // b.isRtl reports a right-to-left layout, which mirrors the tip to the left edge
            canvas.translate(
                paddingLeft.toFloat() - if (b.isRtl(context)) -tipPaddingRight else tipPaddingRight,
                paddingTop + tipPaddingTop.toFloat()
            )
            // The image matrix maps drawable.bounds to where the image is actually drawn, so the
            // tip follows the scaled image and is scaled with it.
            canvas.concat(imageMatrix)
            val tipDrawable = tipDrawable
            if (tipDrawable != null) {
                // The bounds center the drawable on the image corner, for example bounds.right 100
                // with a 20px-wide tip gives left 90 and right 110.
                val leftPoint = if (b.isRtl(context)) {
                    drawable.bounds.left - tipDrawable.intrinsicWidth / 2
                } else {
                    drawable.bounds.right - tipDrawable.intrinsicWidth / 2
                }
                val topPoint = drawable.bounds.top - tipDrawable.intrinsicHeight / 2
                val rightPoint = if (b.isRtl(context)) {
                    drawable.bounds.left + tipDrawable.intrinsicWidth / 2
                } else {
                    drawable.bounds.right + tipDrawable.intrinsicWidth / 2
                }
                val bottomPoint = drawable.bounds.top + tipDrawable.intrinsicHeight / 2
                tipDrawable.setBounds(leftPoint, topPoint, rightPoint, bottomPoint)
                tipDrawable.draw(canvas)
            } else {
                // The circle sits just inside the corner: tipWidth 12, bounds.right 100 and top 0
                // give center (94, 6) with radius 6.
                canvas.drawCircle(
                    if (b.isRtl(context)) drawable.bounds.left + tipWidth / 2 else drawable.bounds.right - tipWidth / 2,
                    drawable.bounds.top + tipWidth / 2,
                    tipWidth / 2,
                    mTipPaint
                )
                tipText?.let {
                    tipTextPaint.textSize = tipWidth * 0.7f
                    val cx = if (b.isRtl(context)) drawable.bounds.left + tipWidth / 2 else drawable.bounds.right - tipWidth / 2
                    // Adding a third of the text size to the center line roughly centers the
                    // glyphs vertically, e.g. tipWidth 12 gives size 8.4 and baseline top+8.8.
                    canvas.drawText(it, cx, drawable.bounds.top + tipWidth / 2 + tipTextPaint.textSize / 3, tipTextPaint)
                }
            }
            canvas.restore()
        }
    }
}
