/*
 * Binds a sub-heading inside a transfer list. Its top padding depends on whether it sits right
 * under the main title, and its text is the item count formatted into a string picked by transfer
 * type. The tinted background is set once, when the holder is created.
 */
package com.galrifen.player.transfer.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltetor.videoplaymd.R
import com.galrifen.player.common.init.CommonUtils
import com.elvino.file.transfer.protocol.SubTitleItem

class SenderSubTitleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var itemCountTv = itemView.findViewById<View>(R.id.ajt) as TextView
    var parentLayout = itemView.findViewById<View>(R.id.aox) as LinearLayout

    init {
        parentLayout.setBackgroundColor(
            CommonUtils.getColorWithAlpha(
                R.color.colorPrimary, 42
            )
        )
    }

    fun updateView(subTitleItem: SubTitleItem) {
        val context = itemView.context
        // Chooses between the lo and a3x dimensions, read in pixels and truncated to an Int.
        if (subTitleItem.nearMainTitle) {
            parentLayout.setPadding(
                0, context.resources.getDimension(R.dimen.lo).toInt(),
                0, 0
            )
        } else {
            parentLayout.setPadding(
                0, context.resources.getDimension(R.dimen.a3x).toInt(),
                0, 0
            )
        }
        if (subTitleItem.transferType == 0) {
            itemCountTv.text =
                context.getString(R.string.acf, subTitleItem.count.toString())
        }
        // Types 0 to 4 each select their own format string with the count as its argument; any
        // other type leaves the text from the previous bind, and type 0 is written twice with the
        // same value.
        when (subTitleItem.transferType) {
            0 -> itemCountTv.text = context.getString(R.string.acf, subTitleItem.count.toString())
            1 -> itemCountTv.text = context.getString(R.string.aci, subTitleItem.count.toString())
            2 -> itemCountTv.text = context.getString(R.string.acg, subTitleItem.count.toString())
            3 -> itemCountTv.text = context.getString(R.string.ace, subTitleItem.count.toString())
            4 -> itemCountTv.text = context.getString(R.string.ach, subTitleItem.count.toString())
        }
    }
}
