package com.galrifen.pl.ui.controller.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * The zoom map shown while the video is pinched: the whole picture as an outline, the part on
 * screen as frameRect (set by PlayerControlView in this view's pixels), and the zoom ratio text.
 */
class PlayerRatioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val frameRect = Rect()
    private var ratio = "100%"
    private val lineWidth = (context.resources.displayMetrics.density * 1.5f).toInt().coerceAtLeast(1)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = lineWidth.toFloat()
        color = Color.WHITE
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = context.resources.displayMetrics.scaledDensity * 12f
    }

    fun getLineWidth(): Int = lineWidth

    fun setRatio(text: String) {
        ratio = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        linePaint.alpha = 96
        val half = lineWidth / 2f
        canvas.drawRect(half, half, width - half, height - half, linePaint)
        linePaint.alpha = 255
        if (!frameRect.isEmpty) {
            canvas.drawRect(frameRect, linePaint)
        }
        canvas.drawText(ratio, width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint)
    }
}
