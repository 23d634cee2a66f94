/*
 * Converts dp to pixels with the system display metrics, so density overrides in an app's own
 * resources are not applied.
 */
package com.galrifen.pl.base.utils

import android.content.res.Resources
import android.util.TypedValue

val checkedState = android.R.attr.state_checked

fun Float.dpToPx(): Float {
    val displayMetrics = Resources.getSystem().displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, displayMetrics)
}

/**
 * The result is truncated toward zero: at density 2.625, 3dp is 7.875px and becomes 7.
 */
fun Int.dpToPxInt() = this.toFloat().dpToPx().toInt()

object DimensionUtils {
    @JvmField
    val stateChecked = checkedState

    @JvmStatic
    fun dpToPx(dp: Float) = dp.dpToPx()

    @JvmStatic
    fun dpToPxInt(dp: Int) = dp.dpToPxInt()

    @JvmStatic fun dp2px(dp: Int): Int = dp.dpToPxInt()
}
