/*
 * A NestedScrollView whose background follows the active skin. A BackgroundSkin helper reads the
 * background from the layout attributes, and is updated whenever the background resource changes
 * or the skin is re-applied.
 */
package com.galrifen.player.common.skin

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.galrifen.skin.widget.BackgroundSkin
import com.galrifen.skin.widget.SkinCompatSupportable

class SkinCompatNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr), SkinCompatSupportable {
    /**
     * It is nullable because it is assigned in init, after the superclass constructor has run. Any
     * override that the superclass constructor calls sees it as null.
     */
    private val mBackgroundTintHelper: BackgroundSkin?
    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        // This check keeps a call made during superclass construction, before init, from touching
        // the helper.
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.backgroundResId = resid
            mBackgroundTintHelper.applySkin()
        }
    }

    override fun applySkin() {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin()
        }
    }

    /**
     * The helper is created here and then fills its background id from the XML attributes and
     * default style.
     */
    init {
        mBackgroundTintHelper = BackgroundSkin(this)
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr)
    }
}
