package com.galrifen.feature.skin.ext.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.widget.CompoundButtonCompat
import com.galrifen.skin.widget.SkinCompatSupportable

/** Radio button whose button shows the skin's primary colour when checked. */
open class SkinColorPrimaryRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.radioButtonStyle) :
    AppCompatRadioButton(context, attrs, defStyleAttr), SkinCompatSupportable {
    private val normal = CompoundButtonCompat.getButtonTintList(this)

    init {
        applySkin()
    }

    override fun applySkin() {
        CompoundButtonCompat.setButtonTintList(this, context.skinPrimaryStates(normal))
    }
}
