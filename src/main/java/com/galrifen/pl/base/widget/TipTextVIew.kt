/*
 * A TextView that can draw a red dot at the top right of its measured text when needTip is set. On
 * each draw it measures the current text, picks an offset from the view's gravity, shifts the
 * canvas by padding and the tip offsets, and draws the circle. Changing needTip posts a redraw
 * only when the value changes.
 */
package com.galrifen.pl.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class TipTextVIew(
    context: Context, attrs: AttributeSet?, defStyle: Int,
) : TextView(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val tipPaint = Paint()

    /**
     * Dot diameter in pixels; radius and center use integer halves, so 13 gives a radius of 6.
     */
    var mTipWidth = 0

    private val tipBounds = Rect()

    var tipPaddingTop = 0
    var tipPaddingRight = 0

    var needTip: Boolean by object : ObservableProperty<Boolean>(false) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (newValue != oldValue) {
                postInvalidate()
            }
        }
    }

    init {
        // default tip diameter
        mTipWidth = b.dpToPx(context, 5f)
        tipPaint.isAntiAlias = true
        tipPaint.color = android.graphics.Color.RED
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (needTip) {
            // The bounds hold the text's extent relative to its drawing origin, so the dot tracks
            // the text rather than the view width.
            paint.getTextBounds(this.text.toString(), 0, this.text.length, tipBounds)
            canvas?.save()
            // Gravity is compared for exact equality, so combined values such as CENTER_VERTICAL
            // with START fall to the else branch; with width 200, text width 80 and CENTER, left
            // is 60.
            val left = when (gravity) {
                Gravity.CENTER_VERTICAL -> 0
                Gravity.CENTER_HORIZONTAL -> {
                    width / 2 - tipBounds.width() / 2
                }
                Gravity.CENTER -> {
                    (width - tipBounds.width()) / 2
                }
                else -> 0
            }
            val top = when (gravity) {
                Gravity.CENTER_VERTICAL -> {
                    (this.height / 2 - this.tipBounds.height() / 2)
                }
                Gravity.CENTER_HORIZONTAL -> 0
                Gravity.CENTER -> {
                    (this.height - this.tipBounds.height()) / 2
                }
                else -> 0
            }
            // Subtracting tipPaddingRight shifts the dot left, and tipPaddingTop shifts it down.
            canvas?.translate(
                paddingLeft + left - tipPaddingRight.toFloat(),
                paddingTop + top + tipPaddingTop.toFloat()
            )
            // The dot's right edge lines up with the text bounds' right edge, and its top edge
            // with the translated top.
            canvas?.drawCircle(
                tipBounds.right.toFloat() - mTipWidth / 2,
                0f + mTipWidth / 2,
                (mTipWidth / 2).toFloat(),
                tipPaint
            )
            canvas?.restore()
        }
    }
}
