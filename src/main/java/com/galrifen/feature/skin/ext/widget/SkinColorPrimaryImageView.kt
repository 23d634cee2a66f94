package com.galrifen.feature.skin.ext.widget

import android.content.Context
import android.util.AttributeSet
import com.galrifen.skin.widget.SkinCompatImageView

/**
 * Icon tinted with the skin's primary colour while selected, untinted otherwise.
 */
open class SkinColorPrimaryImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SkinCompatImageView(context, attrs, defStyleAttr) {

    init {
        applyPrimary()
    }

    private fun applyPrimary() {
        if (isSelected) setColorFilter(context.skinPrimaryColor()) else clearColorFilter()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        applyPrimary()
    }

    override fun applySkin() {
        super.applySkin()
        applyPrimary()
    }
}
