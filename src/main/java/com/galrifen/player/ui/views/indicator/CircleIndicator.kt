package com.galrifen.player.ui.views.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * A row of page dots under a ViewPager2. The selected dot follows the drag (INSIDE) or jumps on
 * selection (SOLO); CircleIndicatorPageListener moves it.
 */
class CircleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    enum class IndicatorMode { INSIDE, SOLO }

    @JvmField var mode = IndicatorMode.INSIDE
    @JvmField var currentPosition = 0
    @JvmField var positionOffset = 0f
    private var count = 0
    private val radius = 3 * resources.displayMetrics.density
    private val gap = 8 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setViewPager(viewPager: ViewPager2) {
        count = viewPager.adapter?.itemCount ?: 0
        currentPosition = viewPager.currentItem
        viewPager.registerOnPageChangeCallback(CircleIndicatorPageListener(this))
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (count * 2 * radius + (count - 1).coerceAtLeast(0) * gap).toInt() + paddingLeft + paddingRight
        val height = (2 * radius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        val step = 2 * radius + gap
        val start = (width - (count * 2 * radius + (count - 1).coerceAtLeast(0) * gap)) / 2f + radius
        paint.color = Color.LTGRAY
        for (i in 0 until count) canvas.drawCircle(start + i * step, cy, radius, paint)
        if (count == 0) return
        paint.color = Color.WHITE
        canvas.drawCircle(start + (currentPosition + positionOffset) * step, cy, radius, paint)
    }
}
