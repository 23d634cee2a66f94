/*
 * Shows a sub-header inside a transfer task giving how many items of one transfer type it groups.
 * updateView sets the top spacing by whether the row sits next to the main title, then picks a
 * count label by transferType, from 0 to 4.
 */
package com.galrifen.player.transfer.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltetor.videoplaymd.R
import com.elvino.file.transfer.protocol.SubTitleItem

class ReceiverSubTitleItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    var itemCountTv: TextView
    var parentLayout: LinearLayout


    init {
        itemCountTv = itemView.findViewById(R.id.ajt)
        parentLayout = itemView.findViewById(R.id.aox)
    }

    fun updateView(subTitleItem: SubTitleItem) {
        val context = itemView.context
        // The left, right and bottom padding are set to zero. Only the top padding varies:
        // R.dimen.lo next to the main title, R.dimen.a3x otherwise.
        parentLayout.setPadding(
                0,
                if (subTitleItem.nearMainTitle) context.resources.getDimension(R.dimen.lo)
                    .toInt() else context.resources.getDimension(R.dimen.a3x).toInt(),
                0, 0
        )
        if (subTitleItem.transferType == 0) {
            itemCountTv.text = context.getString(R.string.acf, subTitleItem.count.toString())
        }
        itemCountTv.text = when (subTitleItem.transferType) {
            0 -> {
                context.getString(R.string.acf, subTitleItem.count.toString())
            }
            1 -> {
                context.getString(R.string.aci, subTitleItem.count.toString())
            }
            2 -> {
                context.getString(R.string.acg, subTitleItem.count.toString())
            }
            3 -> {
                context.getString(R.string.ace, subTitleItem.count.toString())
            }
            4 -> {
                context.getString(R.string.ach, subTitleItem.count.toString())
            }
            else -> {
                // An unknown transferType returns early and leaves the text from any earlier bind
                // of this recycled holder.
                return
            }
        }
    }
}
