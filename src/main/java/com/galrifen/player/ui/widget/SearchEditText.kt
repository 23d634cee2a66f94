package com.galrifen.player.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The search page's input box; dark mode gives it light text and hint. */
class SearchEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    fun setDarkMode(dark: Boolean) {
        setTextColor(if (dark) Color.WHITE else Color.BLACK)
        setHintTextColor(if (dark) Color.LTGRAY else Color.GRAY)
    }
}
