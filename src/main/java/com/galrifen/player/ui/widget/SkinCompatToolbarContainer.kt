/*
 * A constraint layout whose applySkin forwards the skin update to its direct children that support
 * skinning. Deeper descendants are reached only through children that forward it themselves.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.galrifen.skin.widget.SkinCompatSupportable

class SkinCompatToolbarContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SkinCompatSupportable {
    override fun applySkin() {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child is SkinCompatSupportable) {
                child.applySkin()
            }
        }
    }
}
