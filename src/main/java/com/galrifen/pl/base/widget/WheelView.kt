package com.galrifen.pl.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/** A scroll wheel of text items (hours, minutes) to pick one from. */
class WheelView(context: Context, attrs: AttributeSet?) : NumberPicker(context, attrs) {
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
}
