package com.galrifen.feature.skin.ext.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import com.galrifen.skin.content.res.SkinResources

/**
 * The theme's colorPrimary, resolved through the current skin when the theme names a colour
 * resource.
 */
internal fun Context.skinPrimaryColor(): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)) {
        return 0
    }
    return if (value.resourceId != 0) SkinResources.getColor(this, value.resourceId) else value.data
}

/** Checked or focused states in the skin's primary colour, the rest as [normal] shows them. */
internal fun Context.skinPrimaryStates(normal: ColorStateList?): ColorStateList {
    val primary = skinPrimaryColor()
    return ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(android.R.attr.state_focused), intArrayOf()),
        intArrayOf(primary, primary, normal?.defaultColor ?: primary)
    )
}
