/*
 * A NavigationView whose background follows the active skin: a BackgroundSkin helper reads the
 * background from the layout attributes, and every explicit background change or skin switch
 * re-applies it.
 */
package com.galrifen.player.common.skin

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.navigation.NavigationView
import com.galrifen.skin.widget.BackgroundSkin
import com.galrifen.skin.widget.SkinCompatSupportable

class SkinCompatNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NavigationView(context, attrs, defStyleAttr), SkinCompatSupportable {
    private val skinHelper = BackgroundSkin(this)
    /**
     * The new id is stored in the helper before applySkin, so later skin switches keep this
     * background instead of the one from the layout.
     */
    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        skinHelper.backgroundResId = resid
        skinHelper.applySkin()
    }

    override fun applySkin() {
        skinHelper.applySkin()
    }

    /**
     * skinHelper is declared above this block, so it is already built when the attributes are
     * read.
     */
    init {
        skinHelper.loadFromAttributes(attrs, defStyleAttr)
    }
}
