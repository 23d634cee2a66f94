package com.galrifen.fb.custom.input

import android.graphics.drawable.GradientDrawable

/**
 * The rounded card behind a form input: filled with color and outlined with strokeColor.
 */
fun createColoredShape(strokeColor: Int, color: Int): GradientDrawable = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    setColor(color)
    setStroke(2, strokeColor)
}
