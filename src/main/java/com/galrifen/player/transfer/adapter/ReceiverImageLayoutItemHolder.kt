/*
 * Binds one row of a receiver image grid. The row view is a LinearLayout of four CardViews, and
 * each card shows the entry at startIndex plus its column from the shared imageTransferObjectList.
 * For each filled cell, the transfer state picks a click listener and sets an overlay FrameLayout
 * and a done icon, with the overlay's height showing how much is left to transfer. Cells past the
 * end of the list are made invisible but keep their space. The code relies on the child order
 * inside each card: image, overlay, pending icon, done icon.
 */
package com.galrifen.player.transfer.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.galrifen.pl.base.utils.DimensionUtils
import com.elvino.file.transfer.protocol.ImageLayoutItem
import com.elvino.file.transfer.protocol.TransferObject

class ReceiverImageLayoutItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    fun updateView(imageLayoutItem: ImageLayoutItem) {
        val context = itemView.context

        // Each row has exactly four cells, so the root must be a LinearLayout with at least four
        // CardView children; otherwise getChildAt gives null and the cast throws.
        for (index in 0..3) {
            val cardView = (itemView as LinearLayout).getChildAt(index) as CardView
            val relativeLayout = cardView.getChildAt(0) as RelativeLayout

            // Rows after the first get a 4dp top gap, and the first row gets none. The value does
            // not depend on the cell, so each of the four passes sets the same padding.
            if (imageLayoutItem.startIndex > 0) {
                itemView.setPadding(itemView.paddingLeft, DimensionUtils.dpToPxInt(4), itemView.paddingRight, itemView.paddingBottom)
            }
            else {
                itemView.setPadding(itemView.paddingLeft, 0, itemView.paddingRight, itemView.paddingBottom)
            }

            // Example: with 6 images and startIndex 4, cells 0 and 1 show entries 4 and 5, and
            // cells 2 and 3 are hidden.
            if (imageLayoutItem.startIndex + index < imageLayoutItem.imageTransferObjectList.size) {
                (relativeLayout.parent as ViewGroup).visibility = View.VISIBLE
                relativeLayout.visibility = View.VISIBLE
                val imageView = (relativeLayout.getChildAt(0) as ImageView)
                val frameLayoutBottom = (relativeLayout.getChildAt(1) as FrameLayout)
                val pending = (relativeLayout.getChildAt(2) as ImageView)
                val doneImage = (relativeLayout.getChildAt(3) as ImageView)
                val transferObject: TransferObject = imageLayoutItem.imageTransferObjectList[imageLayoutItem.startIndex + index]
                // Only state 2 gets the completed listener. Every other state, including ones the
                // when below ignores, gets the pending listener.
                if (transferObject.state == 2) {
                    relativeLayout.setOnClickListener(
                            ImageItemClickListener.ON_COMPLETED_CLICK
                    )
                }
                else {
                    relativeLayout.setOnClickListener(
                            ImageItemClickListener.ON_PENDING_CLICK
                    )
                }
                // A state outside 0 to 4 changes nothing here, so a recycled holder keeps the
                // overlay and icons from its previous bind.
                when (transferObject.state) {
                    0 -> {
                        frameLayoutBottom.visibility = View.VISIBLE
                        // In state 0 the overlay covers the whole cell.
                        relativeLayout.updateViewLayout(
                                frameLayoutBottom,
                                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        )
                        pending.visibility = View.INVISIBLE
                        doneImage.visibility = View.INVISIBLE
                    }
                    1 -> {
                        frameLayoutBottom.visibility = View.VISIBLE
                        // the overlay covers the part that is not transferred yet
                        val height =
                            (100 - (if (transferObject.fileSize > 0) (transferObject.currentSize * 100 / transferObject.fileSize).toInt() else 100)) * relativeLayout.height / 100
                        // Example: currentSize 30 of fileSize 120 gives 25 percent, so the overlay
                        // is 75 percent of the cell, which is 150px for a 200px cell. A fileSize
                        // of 0 or less counts as 100 percent and gives a zero height. The percent
                        // is rounded down by integer division, and relativeLayout.height is 0
                        // until the cell has been laid out.
                        relativeLayout.updateViewLayout(
                                frameLayoutBottom,
                                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                        )
                        pending.visibility = View.INVISIBLE
                        doneImage.visibility = View.INVISIBLE
                    }
                    2 -> {
                        // State 2 hides the overlay and both icons, so only the image shows.
                        frameLayoutBottom.visibility = View.INVISIBLE
                        pending.visibility = View.INVISIBLE
                        doneImage.visibility = View.INVISIBLE
                    }
                    3 -> {
                        frameLayoutBottom.visibility = View.VISIBLE
                        // Like state 0, state 3 covers the whole cell, since height * 100 / 100
                        // equals the full height, but it also shows the done icon.
                        relativeLayout.updateViewLayout(
                                frameLayoutBottom,
                                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, relativeLayout.height * 100 / 100)
                        )
                        pending.visibility = View.INVISIBLE
                        doneImage.visibility = View.VISIBLE
                    }
                    4 -> {
                        frameLayoutBottom.visibility = View.VISIBLE
                        // State 4 uses the same partial overlay as state 1 and also shows the done
                        // icon.
                        val height =
                            (100 - (if (transferObject.fileSize > 0) (transferObject.currentSize * 100 / transferObject.fileSize).toInt() else 100)) * relativeLayout.height / 100
                        relativeLayout.updateViewLayout(
                                frameLayoutBottom,
                                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                        )
                        pending.visibility = View.INVISIBLE
                        doneImage.visibility = View.VISIBLE
                    }
                }
            }
            else {
                (relativeLayout.parent as ViewGroup).visibility = View.INVISIBLE
            }
        }
    }
}
