package com.galrifen.skin.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class SkinCompatLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), SkinCompatSupportable {
    private var skinBackground: BackgroundSkin? = null

    init {
        skinBackground = BackgroundSkin(this).apply { init(attrs, defStyleAttr) }
    }

    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        skinBackground?.backgroundResId = resid
    }

    override fun applySkin() {
        skinBackground?.apply()
    }
}
