package com.galrifen.skin.v4

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.galrifen.skin.widget.BackgroundSkin
import com.galrifen.skin.widget.SkinCompatSupportable

class SkinCompatViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs), SkinCompatSupportable {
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
