/*
 * Binds one row of the sender's image grid. The row's LinearLayout holds four CardView tiles, and
 * tile i shows entry startIndex + i of the item's imageTransferObjectList. For each filled tile it
 * loads a thumbnail from the source path. It then uses the transfer state to size a cover
 * FrameLayout over the thumbnail and to choose between the resend and complete icons. Tiles past
 * the end of the list are made invisible, so they still take their space in the row, and the
 * resend icon logs a click event before asking FileTransferManager to resend that one object.
 */
package com.galrifen.player.transfer.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.player.utils.VideoThumbnailLoader
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.ImageLayoutItem
import com.elvino.file.transfer.protocol.udp.UdpDiscovery

class SenderImageLayoutItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Expects itemView to be a LinearLayout with at least four CardView children, each wrapping a
     * RelativeLayout whose children 0 to 3 are the thumbnail, cover, resend and complete views;
     * any other layout fails the casts.
     */
    fun updateView(imageLayoutItem: ImageLayoutItem) {
        val context = itemView.context
        // For example, startIndex 8 with 10 objects fills slots 0 and 1 with objects 8 and 9 and
        // hides slots 2 and 3.
        for (i in 0..3) {
            val imageContainer =
                (itemView as LinearLayout).getChildAt(i) as CardView
            val rl = imageContainer.getChildAt(0) as RelativeLayout
            // Only rows after the first get a 4dp top gap; each pass of the loop sets the same
            // padding.
            if (imageLayoutItem.startIndex > 0) {
                itemView.setPadding(
                    itemView.getPaddingLeft(), DimensionUtils.dpToPxInt(4),
                    itemView.getPaddingRight(), itemView.getPaddingBottom()
                )
            } else {
                itemView.setPadding(
                    itemView.getPaddingLeft(), 0,
                    itemView.getPaddingRight(), itemView.getPaddingBottom()
                )
            }
            if (imageLayoutItem.startIndex + i < imageLayoutItem.imageTransferObjectList.size) {
                val parent = rl.getParent() as ViewGroup
                parent.visibility = View.VISIBLE
                rl.visibility = View.VISIBLE
                val imageView = rl.getChildAt(0) as ImageView
                val coverView = rl.getChildAt(1) as FrameLayout
                val resend = rl.getChildAt(2) as ImageView
                val complete = rl.getChildAt(3) as ImageView
                val transferObject =
                    imageLayoutItem.imageTransferObjectList[imageLayoutItem.startIndex + i]
                // The thumbnail is loaded in every state, from the file's source path.
                VideoThumbnailLoader
                    .loadThumbnailUrl(transferObject.fromPath, imageView, null)
                // States other than 2 get the shared no-op listener, so taps on the tile do
                // nothing; in state 2 the tile keeps whatever listener the view already had.
                if (transferObject.state != 2) {
                    rl.setOnClickListener(EmptyClickListener)
                }
                // the cover shrinks from the top as the transfer progresses
                if (transferObject.state == 0) {
                    coverView.visibility = View.VISIBLE
                    // State 0 covers the whole tile, since nothing has been
                    // sent yet.
                    rl.updateViewLayout(
                        coverView,
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    )
                    resend.visibility = View.INVISIBLE
                    complete.visibility = View.INVISIBLE
                } else if (transferObject.state == 1) {
                    coverView.visibility = View.VISIBLE
                    // The cover keeps the unsent share of the height. For example, 30 of 120 bytes
                    // gives percent 25, so the cover is 75% of rl.height. Multiplying by 100
                    // before dividing keeps the integer result from dropping to zero. An empty file
                    // counts as fully sent, as the protocol reports it (100%).
                    val percent: Int = if (transferObject.fileSize > 0) (transferObject.currentSize * 100 / transferObject.fileSize).toInt() else 100
                    rl.updateViewLayout(
                        coverView,
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (100 - percent) * rl.height / 100)
                    )
                    resend.visibility = View.INVISIBLE
                    complete.visibility = View.INVISIBLE
                } else if (transferObject.state == 2) {
                    coverView.visibility = View.INVISIBLE
                    resend.visibility = View.INVISIBLE
                    complete.visibility = View.INVISIBLE
                } else if (transferObject.state == 3) {
                    coverView.visibility = View.VISIBLE
                    // Here -1 is MATCH_PARENT and rl.height * 100 / 100 equals rl.height, so the
                    // cover spans the full tile while the complete icon is shown.
                    rl.updateViewLayout(
                        coverView,
                        RelativeLayout.LayoutParams(
                            -1,
                            rl.height * 100 / 100
                        )
                    )
                    resend.visibility = View.INVISIBLE
                    complete.visibility = View.VISIBLE
                } else if (transferObject.state == 4) {
                    // Same partial cover as state 1, but with the resend icon shown.
                    coverView.visibility = View.VISIBLE
                    val percent: Int = if (transferObject.fileSize > 0) (transferObject.currentSize * 100 / transferObject.fileSize).toInt() else 100
                    rl.updateViewLayout(
                        coverView,
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (100 - percent) * rl.height / 100)
                    )
                    resend.visibility = View.VISIBLE
                    complete.visibility = View.INVISIBLE
                }
                // A new listener is attached on every bind and captures this slot's
                // transferObject, so a recycled tile resends the object it currently shows.
                resend.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // LinkedHashMap keeps the keys in insertion order for the act_click event,
                        // which is passed on only when a delegate is set.
                        val extras: MutableMap<String, String> = LinkedHashMap()
                        extras["act"] = "transfer_resend"
                        extras["orderid"] = UdpDiscovery.localUsername
                        extras["source_path"] = UdpDiscovery.running.toString()
                        TransferFacade.delegate?.applyExtras("act_click", extras)
                        val res: Boolean = FileTransferManager.resendTransferObject(transferObject, true)
                        // A false result shows a short toast; a true result changes nothing in
                        // this view.
                        if (!res) {
                            Toast.makeText(itemView.context, context.getString(R.string.acc), Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            } else {
                // Hides both the CardView and its RelativeLayout, so the empty slot is blank but
                // still takes its share of the row.
                val parent = rl.getParent() as ViewGroup
                parent.visibility = View.INVISIBLE
                rl.visibility = View.INVISIBLE
            }
        }
    }
}
