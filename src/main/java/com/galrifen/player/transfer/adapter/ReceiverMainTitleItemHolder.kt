/*
 * Holds the header row of a transfer task. Init finds the size text and cancel icon, and it gives
 * the top background a translucent theme colour with only its top-right corner rounded. updateView
 * writes the item count and formatted total size. It also attaches a new CancelTaskClickListener
 * tagged as sender or receiver, and shows the cancel icon only when the task state is not 1 and
 * the task holds more than one item.
 */
package com.galrifen.player.transfer.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.transfer.TransferHelper
import com.elvino.file.transfer.protocol.MainTitleItem

class ReceiverMainTitleItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
    var filesizeTextView: TextView
    var cancelTaskImage: ImageView

    init {
        filesizeTextView = itemView.findViewById(R.id.ahg)
        cancelTaskImage = itemView.findViewById(R.id.ag5)
        val topBg: View = itemView.findViewById(R.id.apk)
        // The alpha is 255 * 0.20 truncated to 51.
        val color = CommonUtils.getColorWithAlpha(R.color.white_10_p, (255 * 0.20).toInt())
        // The pairs run top-left, top-right, bottom-right, bottom-left, so only the top-right
        // corner is rounded by 8dp.
        val cornerRadii = floatArrayOf(0f, 0f, DimensionUtils.dpToPx(8f), DimensionUtils.dpToPx(8f), 0f, 0f, 0f, 0f)
        val gradientDrawableA = GradientDrawable().apply {
            setColor(color)
            shape = GradientDrawable.RECTANGLE
            setCornerRadii(cornerRadii)
        }

        topBg.background = gradientDrawableA
    }

    @SuppressLint("SetTextI18n")
    fun updateView(mainTitleItem: MainTitleItem) {
        val context = itemView.context
        // Counts the elements of all inner lists together. For example, inner lists of 2 and 3
        // items give 5.
        val subTaskSize: Int =
                (mainTitleItem.transferTaskItem.itemList.flatten() as ArrayList<*>).size
        val formatFileSize: Pair<String, String> =
                TransferHelper.formatFileSize(mainTitleItem.transferTaskItem.totalSize)
        val tag: String
        tag = if (mainTitleItem.isSender) "sender_transfer" else "receiver_transfer"
        // The two parts of the formatted size are joined with no space between them, right after
        // the label string.
        filesizeTextView.text =
                subTaskSize.toString() + " " + context.getString(R.string.aco) + formatFileSize.first + formatFileSize.second
        // A new listener is made on each bind so that it holds this row's current item and tag.
        cancelTaskImage.setOnClickListener(
                CancelTaskClickListener(
                        tag,
                        context, mainTitleItem
                )
        )
        // Example: state 1 hides the icon whatever the count. Any other state with 1 item hides
        // it, and any other state with 3 items shows it.
        cancelTaskImage.visibility =
                if (mainTitleItem.transferTaskItem.state == 1) View.GONE else if (subTaskSize > 1) View.VISIBLE else View.GONE
    }
}
