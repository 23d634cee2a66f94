package com.galrifen.skin.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * ProgressBar whose progress and indeterminate drawables follow the skin.
 */
open class SkinCompatProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyle) :
    ProgressBar(context, attrs, defStyleAttr), SkinCompatSupportable {
    private var skinProgress: SeekBarSkin? = null

    init {
        skinProgress = SeekBarSkin(this).apply { init(attrs, defStyleAttr) }
    }

    override fun applySkin() {
        skinProgress?.apply()
    }
}
