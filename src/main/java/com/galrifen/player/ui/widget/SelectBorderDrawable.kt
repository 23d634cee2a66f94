package com.galrifen.player.ui.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * The border of a selected card: a rounded rectangle filled with fillColor (0 leaves it clear)
 * and stroked borderWidth wide with a left-to-right gradient from startColor to endColor.
 */
class SelectBorderDrawable(
    private val startColor: Int,
    private val endColor: Int,
    private val borderWidth: Int,
    private val fillColor: Int,
    private val radius: Int
) : Drawable() {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fillColor }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = borderWidth.toFloat()
    }
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        val inset = borderWidth / 2f
        rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
        borderPaint.shader = LinearGradient(rect.left, 0f, rect.right, 0f, startColor, endColor, Shader.TileMode.CLAMP)
        if (fillColor != 0) canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), fillPaint)
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), borderPaint)
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        borderPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        borderPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
