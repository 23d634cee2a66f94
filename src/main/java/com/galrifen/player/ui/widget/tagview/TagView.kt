package com.galrifen.player.ui.widget.tagview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** One tag of a [TagContainerLayout]: its text on a rounded background. */
class TagView(context: Context, val position: Int, text: String) : AppCompatTextView(context) {

    interface OnTagClickListener {
        fun onTagClick(position: Int, text: String?)

        /** A long press on a tag asks to delete it. */
        fun onTagDelete(position: Int, searchKey: String?) {}
    }

    init {
        val density = resources.displayMetrics.density
        this.text = text
        gravity = Gravity.CENTER
        maxLines = 1
        setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
    }

    fun setTagBackgroundColor(color: Int) {
        background = GradientDrawable().apply {
            setColor(color)
            cornerRadius = 16 * resources.displayMetrics.density
        }
    }
}
