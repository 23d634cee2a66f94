package com.galrifen.feature.skin.ext.widget

import android.content.Context
import android.util.AttributeSet

/**
 * Icon tinted with the skin's primary colour while selected; unselected it is tinted as a
 * SkinColorFilterImageView (dark on a light skin while autoFilterLightColor is on).
 */
open class SkinColorPrimaryImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SkinColorFilterImageView(context, attrs, defStyleAttr) {

    override fun setSkinImageColorFilter() {
        if (isSelected) setColorFilter(context.skinPrimaryColor()) else super.setSkinImageColorFilter()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setSkinImageColorFilter()
    }
}
