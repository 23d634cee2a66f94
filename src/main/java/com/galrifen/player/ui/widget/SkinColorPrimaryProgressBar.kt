/*
 * Colors a content-loading progress bar's indeterminate drawable with the theme's primary color,
 * both at construction and on each applySkin.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import androidx.core.widget.ContentLoadingProgressBar
import com.veltetor.videoplaymd.R
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.skin.widget.SkinCompatSupportable

class SkinColorPrimaryProgressBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : ContentLoadingProgressBar(context, attrs), SkinCompatSupportable {

    init {
        applySkin()
    }

    override fun applySkin() {
        // indeterminateTintList needs API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            indeterminateTintList =
                ColorStateList(
                    arrayOf(intArrayOf()),
                    intArrayOf(CommonUtils.getThemeColor(R.color.colorPrimary))
                )
        }
    }

}
