package com.galrifen.pl.base.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.galrifen.skin.widget.BackgroundSkin
import com.galrifen.skin.widget.ImageSkin
import com.galrifen.skin.widget.SkinCompatSupportable

/**
 * A TipImageView whose background and image follow the skin, as SkinCompatImageView does.
 */
open class SkinCompatTipImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TipImageView(context, attrs, defStyleAttr), SkinCompatSupportable {
    private var skinBackground: BackgroundSkin? = null
    private var skinImage: ImageSkin? = null

    init {
        skinBackground = BackgroundSkin(this).apply { init(attrs, defStyleAttr) }
        skinImage = ImageSkin(this).apply { init(attrs, defStyleAttr) }
    }

    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        skinBackground?.backgroundResId = resid
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        skinImage?.srcResId = 0
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        skinImage?.srcResId = resId
    }

    override fun applySkin() {
        skinBackground?.apply()
        skinImage?.apply()
    }
}
