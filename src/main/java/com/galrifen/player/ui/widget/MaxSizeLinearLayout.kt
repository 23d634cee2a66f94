/*
 * Caps a skinnable LinearLayout's measured size at a maximum width and height read from two styled
 * attributes. onMeasure lowers the size in each incoming spec to its cap while keeping the spec's
 * mode, then lets LinearLayout measure as usual.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet

import com.veltetor.videoplaymd.R
import com.galrifen.skin.widget.SkinCompatLinearLayout

class MaxSizeLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : SkinCompatLinearLayout(context, attrs, defStyleAttr) {

    /**
     * Int.MAX_VALUE means no cap and is also the default when an attribute is absent. Changes take
     * effect on the next measure.
     */
    var mMaxHeight = Int.MAX_VALUE
    var mMaxWidth = Int.MAX_VALUE


    init {
        // Indices follow this array's order, so 0 is the max height and 1 is the max width.
        val typeArray =
            context.obtainStyledAttributes(attrs, intArrayOf(R.attr.a5p, R.attr.a5q))
        mMaxHeight = typeArray.getDimensionPixelSize(0, Int.MAX_VALUE)
        mMaxWidth = typeArray.getDimensionPixelSize(1, Int.MAX_VALUE)
        typeArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var finalWidthMeasureSpec = widthMeasureSpec
        var finalHeightMeasureSpec = heightMeasureSpec
        var widthSize = MeasureSpec.getSize(finalWidthMeasureSpec)
        // A cap applies only when it is positive and below the spec size. For example, a 400 cap
        // turns AT_MOST 1080 into AT_MOST 400, and an UNSPECIFIED spec of size 0 is left as it is.
        if (mMaxWidth in 1..(widthSize - 1)) {
            val widthMode = MeasureSpec.getMode(finalWidthMeasureSpec)
            finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, widthMode)
        }
        val heightSize = MeasureSpec.getSize(finalHeightMeasureSpec)
        if (mMaxHeight in 1..(heightSize - 1)) {
            val heightMode = MeasureSpec.getMode(finalHeightMeasureSpec)
            finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, heightMode)
        }
        super.onMeasure(finalWidthMeasureSpec, finalHeightMeasureSpec)
    }
}
