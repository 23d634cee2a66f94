package com.galrifen.skin.design

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.galrifen.skin.widget.BackgroundSkin
import com.galrifen.skin.widget.SkinCompatSupportable

class SkinMaterialCollapsingToolbarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CollapsingToolbarLayout(context, attrs, defStyleAttr), SkinCompatSupportable {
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
