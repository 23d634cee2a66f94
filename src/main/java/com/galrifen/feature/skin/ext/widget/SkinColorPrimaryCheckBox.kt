package com.galrifen.feature.skin.ext.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.CompoundButtonCompat
import com.galrifen.skin.widget.SkinCompatSupportable

/** Check box whose box shows the skin's primary colour when checked. */
class SkinColorPrimaryCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.checkboxStyle) :
    AppCompatCheckBox(context, attrs, defStyleAttr), SkinCompatSupportable {
    private val normal = CompoundButtonCompat.getButtonTintList(this)

    init {
        applySkin()
    }

    override fun applySkin() {
        CompoundButtonCompat.setButtonTintList(this, context.skinPrimaryStates(normal))
    }
}
