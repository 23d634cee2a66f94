/*
 * Holds the closing row of a receiver transfer card. All its work happens once, in init, where it
 * gives the row a theme-coloured background whose two bottom corners are rounded by 8dp.
 */
package com.galrifen.player.transfer.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.player.common.init.CommonUtils
import com.elvino.file.transfer.protocol.BottomViewItem

class ReceiverBottomItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    init {
        val color = CommonUtils.getThemeColor(R.color.white_10_p)
        // Radii come as x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so
        // the last four values round only the bottom corners.
        val cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, DimensionUtils.dpToPx(8f), DimensionUtils.dpToPx(8f),
                                       DimensionUtils.dpToPx(8f), DimensionUtils.dpToPx(8f))
        val gradientDrawableA = GradientDrawable().apply {
            setColor(color)
            shape = GradientDrawable.RECTANGLE
            setCornerRadii(cornerRadii)
        }

        itemView.background = gradientDrawableA
    }

    /**
     * The row's look is fixed in init and does not depend on the bound item.
     */
    fun updateView(bottomViewItem: BottomViewItem) {
    }

}
