package com.galrifen.pl.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.widget.EditText
import android.widget.NumberPicker

/** A scroll wheel of text items (hours, minutes) to pick one from. */
class WheelView(context: Context, attrs: AttributeSet?) : NumberPicker(context, attrs) {
    private val dividerPaint = Paint().apply { strokeWidth = 2f }
    private var hasDividerColor = false

    /** Items shown on each side of the selection; the platform picker always shows one. */
    var offset = 1

    fun setItems(items: List<String>) {
        displayedValues = null
        minValue = 0
        maxValue = items.size - 1
        displayedValues = items.toTypedArray()
    }

    fun setSelection(index: Int) {
        value = index
    }

    fun getSelectedIndexWithoutOffset(): Int = value

    fun getSelectedItem(): String = displayedValues?.getOrNull(value) ?: value.toString()

    /** The callback gets the new index and its item. */
    fun setSelectedChangeCallback(callback: (Int, String) -> Unit) {
        setOnValueChangedListener { _, _, newVal -> callback(newVal, getSelectedItem()) }
    }

    fun setItemTextColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) textColor = color
    }

    fun setSelectedColor(color: Int) {
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<EditText>().forEach { it.setTextColor(color) }
    }

    fun setDividerColor(color: Int) {
        dividerPaint.color = color
        hasDividerColor = true
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Two lines around the middle third, where the selected item is drawn.
        if (hasDividerColor) {
            canvas.drawLine(0f, height / 3f, width.toFloat(), height / 3f, dividerPaint)
            canvas.drawLine(0f, height * 2f / 3f, width.toFloat(), height * 2f / 3f, dividerPaint)
        }
    }
}
