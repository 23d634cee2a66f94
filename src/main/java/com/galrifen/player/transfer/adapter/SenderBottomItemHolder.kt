/*
 * Holds the bottom info row of the transfer list. The init gives the row a background in the
 * primary colour, partly transparent, with square top corners and rounded bottom corners.
 * `updateView` does not change anything for the bound item.
 */
package com.galrifen.player.transfer.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.player.common.init.CommonUtils
import com.elvino.file.transfer.protocol.BottomViewItem

// holder for bottom info
class SenderBottomItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    init {
        // The alpha is 255 × 0.165 = 42.075, which truncates to 42 of 255.
        val itemBgColor = CommonUtils.getColorWithAlpha(R.color.colorPrimary, (255*0.165f).toInt())
        val itemRadius = DimensionUtils.dpToPx(8f)
        itemView.background = GradientDrawable().apply {
            setColor(itemBgColor)
            shape = GradientDrawable.RECTANGLE
            // The radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the two bottom corners are rounded.
            cornerRadii =
                floatArrayOf(0f, 0f, 0f, 0f, itemRadius, itemRadius, itemRadius, itemRadius)
        }
    }

    /**
     * The body is empty, so binding a BottomViewItem leaves the row exactly as the init set it.
     */
    fun updateView(bottomViewItem: BottomViewItem) {

    }
}
