package com.galrifen.player.ui.widget.scrollbar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView

/**
 * The bubble beside a TouchScrollBar's handle that shows the label of the row being dragged to.
 */
class CustomIndicator(context: Context?) : TextView(context) {
    init {
        val density = resources.displayMetrics.density
        val pad = (12 * density).toInt()
        setPadding(pad, pad / 2, pad, pad / 2)
        minWidth = (48 * density).toInt()
        gravity = Gravity.CENTER
        textSize = 16f
        setTextColor(Color.WHITE)
        background = GradientDrawable().apply {
            setColor(0xCC333333.toInt())
            cornerRadius = 8 * density
        }
    }
}
