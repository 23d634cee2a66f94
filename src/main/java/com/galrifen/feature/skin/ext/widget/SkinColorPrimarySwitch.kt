package com.galrifen.feature.skin.ext.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import com.galrifen.skin.widget.SkinCompatSupportable

/** Switch whose thumb and track show the skin's primary colour when on. */
class SkinColorPrimarySwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs), SkinCompatSupportable {
    private val thumbNormal = thumbTintList
    private val trackNormal = trackTintList

    init {
        applySkin()
    }

    override fun applySkin() {
        thumbTintList = context.skinPrimaryStates(thumbNormal)
        trackTintList = context.skinPrimaryStates(trackNormal)
    }
}
