package com.galrifen.feature.skin.ext.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat
import com.galrifen.skin.widget.SkinCompatSupportable

/** Edit text whose underline shows the skin's primary colour while focused. */
class SkinColorPrimaryEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs), SkinCompatSupportable {
    private val normal = ViewCompat.getBackgroundTintList(this)

    init {
        applySkin()
    }

    override fun applySkin() {
        ViewCompat.setBackgroundTintList(this, context.skinPrimaryStates(normal))
    }
}
