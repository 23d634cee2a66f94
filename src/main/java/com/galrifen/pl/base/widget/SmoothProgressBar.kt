package com.galrifen.pl.base.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** A horizontal progress bar that glides to each new value instead of jumping. */
class SmoothProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyle) {
    fun setSmoothProgress(value: Int) {
        ObjectAnimator.ofInt(this, "progress", progress, value).setDuration(200).start()
    }
}
