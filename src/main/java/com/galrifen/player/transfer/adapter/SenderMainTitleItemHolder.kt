/*
 * Binds the header row of a transfer task. It shows the total file count and formatted total size,
 * wires the cancel icon and decides whether that icon is visible. The constructor styles the
 * header once, giving the R.id.apk view a tinted, partly rounded background, so each bind only
 * touches text, listener and visibility. The same holder serves sender and receiver tasks, and
 * isSender only picks the source label handed to CancelTaskClickListener.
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

import java.util.ArrayList

class SenderMainTitleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        val apkBg = itemView.findViewById<View>(R.id.apk)
        val color: Int = CommonUtils.getColorWithAlpha(R.color.colorPrimary, 104)
        // cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right, bottom-left,
        // so only the top-left corner gets the 8dp radius.
        val radii = floatArrayOf(
            DimensionUtils.dpToPx(8f), DimensionUtils.dpToPx(8f),
            0f, 0f,
            0f, 0f,
            0f, 0f
        )
        val bg = GradientDrawable()
        bg.setColor(color)
        bg.shape = GradientDrawable.RECTANGLE
        bg.cornerRadii = radii
        apkBg.background = bg
        val ttv = itemView.findViewById<View>(R.id.aj9)
        ttv.isSelected = true
    }

    var filesizeTextView = itemView.findViewById<View>(R.id.ahg) as TextView
    var cancelTaskImage = itemView.findViewById<View>(R.id.ag5) as ImageView

    @SuppressLint("SetTextI18n")
    fun updateView(mainTitleItem: MainTitleItem) {
        val context = itemView.context
        // Counts every file across all sublists of the task, not the number of sublists.
        val fileCount: Int =
            (mainTitleItem.transferTaskItem.itemList.flatten() as ArrayList<*>).size
        val fileSize: Pair<String, String> = TransferHelper.formatFileSize(mainTitleItem.transferTaskItem.totalSize)
        // The two parts of the formatted size are appended with no separator between them.
        filesizeTextView.text = "" + fileCount + " " + context.getString(R.string.aco) + fileSize.first + fileSize.second
        val source =
            if (mainTitleItem.isSender) "sender_transfer" else "receiver_transfer"
        cancelTaskImage.setOnClickListener(
            CancelTaskClickListener(
                source,
                context,
                mainTitleItem
            )
        )
        // Cancel is hidden while the task state is 1; otherwise it shows only for more than one
        // file, so 3 files give VISIBLE and 1 file gives GONE.
        val cancelVisibility: Int = if (mainTitleItem.transferTaskItem.state == 1) {
            View.GONE
        } else {
            if (fileCount > 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        cancelTaskImage.visibility = cancelVisibility
    }
}
