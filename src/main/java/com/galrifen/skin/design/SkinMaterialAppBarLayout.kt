package com.galrifen.skin.design

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout
import com.galrifen.skin.widget.BackgroundSkin
import com.galrifen.skin.widget.SkinCompatSupportable

class SkinMaterialAppBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppBarLayout(context, attrs), SkinCompatSupportable {
    private var skinBackground: BackgroundSkin? = null

    init {
        skinBackground = BackgroundSkin(this).apply { init(attrs, 0) }
    }

    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        skinBackground?.backgroundResId = resid
    }

    override fun applySkin() {
        skinBackground?.apply()
    }
}
