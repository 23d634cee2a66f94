/*
 * Tints a tip image view with the skin color when the skin service reports skinning disabled and
 * auto filtering is on, and clears the tint otherwise. The check runs again on every applySkin.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.galrifen.feature.skin.ext.publish.PublishSkin
import com.galrifen.pl.base.widget.SkinCompatTipImageView
import io.github.prototypez.appjoint.AppJoint

open class SkinColorFilterTipImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : SkinCompatTipImageView(context, attrs, defStyleAttr) {

    var autoFilterLightColor = true
        set(autoFilter) {
            field = autoFilter
            // Turning it back on does not reapply the filter until the next applySkin.
            if (!autoFilterLightColor) {
                clearColorFilter()
            }
        }

    init {
        // Runs after autoFilterLightColor is initialised, because that property is declared above
        // this block.
        setSkinImageColorFilter()
    }

    private fun setSkinImageColorFilter() {
        val skin = AppJoint.service(PublishSkin::class.java)
        if (skin != null && !skin.isSkinEnabled && autoFilterLightColor) {
            setColorFilter(skin.skinColor)
        } else {
            clearColorFilter()
        }
    }

    override fun applySkin() {
        super.applySkin()
        setSkinImageColorFilter()
    }

}
