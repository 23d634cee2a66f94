/*
 * An image view that tints its image with a color resource looked up through SkinResources,
 * applying the tint when the color is set and again after each skin change.
 */
package com.galrifen.pl.base.widget

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.skin.widget.SkinCompatImageView

class SkinTargetColorFilterImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : SkinCompatImageView(context, attrs, defStyle) {

    @ColorRes
    var filterColor: Int? = null
        set(value) {
            field = value
            setSkinImageColorFilter()
        }

    private fun setSkinImageColorFilter() {
        filterColor?.let { mResId ->
            setColorFilter(SkinResources.getColor(context, mResId))
        }
    }

    /**
     * The parent reapplies skin attributes first, then the filter is set again with the color from
     * the active skin; a null color leaves any earlier filter as it was.
     */
    override fun applySkin() {
        super.applySkin()
        setSkinImageColorFilter()
    }
}
