package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Five stars; tapping star n sets the rating to n (1..5) and reports it. The rating starts at 0.
 */
class SimpleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var currentRate = 0
        private set
    private var listener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        for (i in 1..5) {
            addView(ImageView(context).apply {
                setImageResource(android.R.drawable.btn_star_big_off)
                setOnClickListener { setRate(i) }
            })
        }
    }

    fun setRatingChangeListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    private fun setRate(rate: Int) {
        currentRate = rate
        for (i in 0 until childCount) {
            (getChildAt(i) as ImageView).setImageResource(
                if (i < rate) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off
            )
        }
        listener?.invoke(rate)
    }
}
