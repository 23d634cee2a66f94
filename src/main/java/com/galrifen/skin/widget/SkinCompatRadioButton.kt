package com.galrifen.skin.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

class SkinCompatRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.radioButtonStyle) :
    AppCompatRadioButton(context, attrs, defStyleAttr), SkinCompatSupportable {
    private var skinBackground: BackgroundSkin? = null
    private var skinText: TextSkin? = null

    init {
        skinBackground = BackgroundSkin(this).apply { init(attrs, defStyleAttr) }
        skinText = TextSkin(this).apply { init(attrs, defStyleAttr) }
    }

    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        skinBackground?.backgroundResId = resid
    }

    override fun applySkin() {
        skinBackground?.apply()
        skinText?.apply()
    }
}
