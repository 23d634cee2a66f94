package com.galrifen.skin.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class SkinCompatFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), SkinCompatSupportable {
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
