package com.galrifen.feature.skin.ext.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.galrifen.skin.SkinCompatManager
import com.galrifen.skin.widget.SkinCompatImageView

/**
 * Icon that a light skin tints dark (#212121, as SkinManager.applyIconTint does); a dark skin shows
 * it untinted.
 */
open class SkinColorFilterImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SkinCompatImageView(context, attrs, defStyleAttr) {

    var autoFilterLightColor = true
        set(value) {
            field = value
            setSkinImageColorFilter()
        }

    init {
        setSkinImageColorFilter()
    }

    protected open fun setSkinImageColorFilter() {
        val manager = SkinCompatManager.getInstance()
        if (autoFilterLightColor && manager != null && !manager.isDarkSkin) {
            setColorFilter(Color.parseColor("#212121"))
        } else {
            clearColorFilter()
        }
    }

    override fun applySkin() {
        super.applySkin()
        setSkinImageColorFilter()
    }
}
