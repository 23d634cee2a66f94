package com.galrifen.skin.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * AppCompatImageView whose background, image and tint resources follow the skin.
 */
open class SkinCompatImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr), SkinCompatSupportable {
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

    /** A drawable handed in directly is no resource the skin can replace. */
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
