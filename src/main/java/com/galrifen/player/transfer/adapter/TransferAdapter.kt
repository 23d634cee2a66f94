/*
 * Flattens a list of transfer items into one RecyclerView list of sender and receiver rows.
 * notifyDataChanged copies each item's viewItemList into viewItems and appends a
 * DefaultTransferTask. getItemViewType maps each entry to a companion constant by its class and
 * isSender flag, and onCreateViewHolder inflates the matching holder. onBindViewHolder then casts
 * the entry at that position back to the class that holder expects. getItemCount reports one slot
 * past viewItems, and that slot, like the DefaultTransferTask, falls back to the space layout.
 */
package com.galrifen.player.transfer.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.fb.custom.input.createColoredShape
import com.galrifen.pl.base.utils.dpToPxInt
import com.galrifen.player.common.init.CommonUtils
import com.elvino.file.transfer.protocol.BaseTransferTask
import com.elvino.file.transfer.protocol.BottomViewItem
import com.elvino.file.transfer.protocol.DefaultTransferTask
import com.elvino.file.transfer.protocol.ImageLayoutItem
import com.elvino.file.transfer.protocol.MainTitleItem
import com.elvino.file.transfer.protocol.NoticeViewItem
import com.elvino.file.transfer.protocol.SubTitleItem
import com.elvino.file.transfer.protocol.TransferItem
import com.elvino.file.transfer.protocol.TransferObjectItem

class TransferAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the last list that caused a rebuild of viewItems; only its size is compared on later
     * calls. It is null until the first call, so the first call always rebuilds, because a null
     * size never equals an Int.
     */
    var transferItemList: List<TransferItem>? = null
    /**
     * Holds the flat rows in the order of transferItemList and each item's viewItemList, ending in
     * one DefaultTransferTask after any rebuild. Positions in getItemViewType and onBindViewHolder
     * index into this list.
     */
    private val viewItems = mutableListOf<BaseTransferTask>()

    /**
     * Rebuilds viewItems only when the new list's size differs from the stored one or isRefresh is
     * true; otherwise it only redraws the existing rows. For example, with 3 stored items, a new
     * list of 3 and isRefresh false redraws the old rows without re-flattening, while a new list
     * of 4 rebuilds. A same-sized list needs isRefresh true to be re-flattened.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataChanged(transferItemList: List<TransferItem>, isRefresh: Boolean = false) {

        if (
            (this.transferItemList?.size == transferItemList.size) && !isRefresh
        ) {
            notifyDataSetChanged()
        } else {
            this.transferItemList = transferItemList
            viewItems.clear()

            // Iterates a snapshot made by toList() rather than the passed list itself.
            for (item in transferItemList.toList()) {
                viewItems.addAll(item.viewItemList)
            }
            // The trailing DefaultTransferTask maps to DEFAULT_ITEM_VIEW_HOLDER_TYPE and renders
            // as a space row after all content rows.
            viewItems.add(DefaultTransferTask())
            notifyDataSetChanged()
        }
    }

    /**
     * Returns the index of the first NoticeViewItem if one exists. Otherwise it returns the index
     * of the first MainTitleItem plus 2, or 0 when there is neither. For example, with no notice
     * and a MainTitleItem at index 1, it returns 3.
     */
    fun getLastTitlePosition(): Int {

        val noticeViewItemList = viewItems.filterIsInstance(NoticeViewItem::class.java)
        if (noticeViewItemList.isNotEmpty()) {
            return viewItems.indexOf(noticeViewItemList[0])
        } else {
            val mainTitleItemList = viewItems.filterIsInstance(MainTitleItem::class.java)
            if (mainTitleItemList.isNotEmpty()) {
                return viewItems.indexOf(mainTitleItemList[0]) + 2
            }
        }
        return 0
    }

    /**
     * Reports one more than viewItems. With 5 rows the adapter reports 6, and position 5 reaches
     * the else branch of getItemViewType, so it shows as a space row.
     */
    override fun getItemCount(): Int {
        return viewItems.size + 1
    }

    /**
     * Each view type inflates its own layout. DEFAULT_ITEM_VIEW_HOLDER_TYPE, and any type not
     * listed here, falls through to SpaceHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            NOTICE_VIEW_HOLDER_TYPE -> {
                NoticeHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.p9, parent, false)
                )
            }
            SENDER_MAIN_TITLE_ITEM_VIEW -> {
                SenderMainTitleItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.pm, parent, false)
                )
            }

            SENDER_SUB_TITLE_ITEM_VIEW -> {
                SenderSubTitleItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.pn, parent, false)
                )
            }
            SENDER_TRANSFER_OBJECT_VIEW -> {
                SenderTransferObjectItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.po, parent, false)
                )
            }
            SENDER_IMAGE_LAYOUT_ITEM_VIEW -> {
                SenderImageLayoutItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.pl, parent, false)
                )
            }

            SENDER_BOTTOM_ITEM_VIEW -> {
                SenderBottomItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.pk, parent, false)
                )
            }
            RECEIVER_MAIN_TITLE_ITEM_VIEW -> {
                ReceiverMainTitleItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.ph, parent, false)
                )
            }

            RECEIVER_SUB_TITLE_ITEM_VIEW -> {
                ReceiverSubTitleItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.pi, parent, false)
                )
            }
            RECEIVER_TRANSFER_OBJECT_VIEW -> {
                ReceiverTransferObjectItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.pj, parent, false)
                )
            }
            RECEIVER_IMAGE_LAYOUT_ITEM_VIEW -> {
                ReceiverImageLayoutItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.pg, parent, false)
                )
            }
            RECEIVER_BOTTOM_ITEM_VIEW -> {
                ReceiverBottomItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.pf, parent, false)
                )
            }
            else -> {
                SpaceHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.pq, parent, false)
                )
            }
        }

    }

    /**
     * Picks the type from the entry's class and, for the five row classes that carry isSender,
     * from that flag too, so one item class draws with either the sender or the receiver layout.
     * Positions past viewItems, DefaultTransferTask and unmatched classes all give
     * DEFAULT_ITEM_VIEW_HOLDER_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        // Position viewItems.size is the extra slot added by getItemCount and has no entry to
        // read.
        if (position < viewItems.size) {
            val viewItem = viewItems[position]
            when (viewItem) {
                is MainTitleItem -> {
                    return if (viewItem.isSender) {
                        SENDER_MAIN_TITLE_ITEM_VIEW
                    } else {
                        RECEIVER_MAIN_TITLE_ITEM_VIEW
                    }
                }
                is SubTitleItem -> {
                    return if (viewItem.isSender) {
                        SENDER_SUB_TITLE_ITEM_VIEW
                    } else {
                        RECEIVER_SUB_TITLE_ITEM_VIEW
                    }
                }
                is TransferObjectItem -> {
                    return if (viewItem.isSender) {
                        SENDER_TRANSFER_OBJECT_VIEW
                    } else {
                        RECEIVER_TRANSFER_OBJECT_VIEW
                    }
                }
                is ImageLayoutItem -> {
                    return if (viewItem.isSender) {
                        SENDER_IMAGE_LAYOUT_ITEM_VIEW
                    } else {
                        RECEIVER_IMAGE_LAYOUT_ITEM_VIEW
                    }
                }
                is BottomViewItem -> {
                    return if (viewItem.isSender) {
                        SENDER_BOTTOM_ITEM_VIEW
                    } else {
                        RECEIVER_BOTTOM_ITEM_VIEW
                    }
                }
                is NoticeViewItem -> {
                    return NOTICE_VIEW_HOLDER_TYPE
                }
                is DefaultTransferTask -> {
                    return DEFAULT_ITEM_VIEW_HOLDER_TYPE
                }
                else -> {
                    return DEFAULT_ITEM_VIEW_HOLDER_TYPE
                }
            }
        } else {
            return DEFAULT_ITEM_VIEW_HOLDER_TYPE
        }
    }

    /**
     * The cast in each branch must match the class that getItemViewType mapped to that holder's
     * type, so the two methods change together; a mismatch throws ClassCastException. SpaceHolder
     * matches no branch and stays unbound, which keeps the extra last position from indexing past
     * viewItems.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is SenderMainTitleItemHolder -> {
                val viewItem = viewItems[position] as MainTitleItem
                holder.updateView(viewItem)
            }
            is SenderSubTitleItemHolder -> {
                val viewItem = viewItems[position] as SubTitleItem
                holder.updateView(viewItem)
            }
            is SenderTransferObjectItemHolder -> {
                val viewItem = viewItems[position] as TransferObjectItem
                holder.updateView(viewItem)
            }
            is SenderImageLayoutItemHolder -> {
                val viewItem = viewItems[position] as ImageLayoutItem
                holder.updateView(viewItem)
            }
            is SenderBottomItemHolder -> {
                val viewItem = viewItems[position] as BottomViewItem
                holder.updateView(viewItem)
            }
            is ReceiverMainTitleItemHolder -> {
                val viewItem = viewItems[position] as MainTitleItem
                holder.updateView(viewItem)
            }
            is ReceiverSubTitleItemHolder -> {
                val viewItem = viewItems[position] as SubTitleItem
                holder.updateView(viewItem)
            }
            is ReceiverTransferObjectItemHolder -> {
                val viewItem = viewItems[position] as TransferObjectItem
                holder.updateView(viewItem)
            }
            is ReceiverImageLayoutItemHolder -> {
                val viewItem = viewItems[position] as ImageLayoutItem
                holder.updateView(viewItem)
            }
            is ReceiverBottomItemHolder -> {
                val viewItem = viewItems[position] as BottomViewItem
                holder.updateView(viewItem)
            }
            is NoticeHolder -> {
                val viewItem = viewItems[position] as NoticeViewItem
                // Requires the notice text to be non-null; the !! throws otherwise.
                onBindViewHolder2(holder, viewItem.text!!)
            }
        }
    }

    private fun onBindViewHolder2(holder: NoticeHolder, text: String) {
        holder.noticeTv.text = text
    }

    /**
     * Holds the view type ids that getItemViewType returns and onCreateViewHolder switches on.
     * Each must be distinct, or two row kinds would share a holder and its casts in
     * onBindViewHolder.
     */
    companion object {
        const val NOTICE_VIEW_HOLDER_TYPE = 2
        const val SENDER_MAIN_TITLE_ITEM_VIEW = 3
        const val SENDER_SUB_TITLE_ITEM_VIEW = 4
        const val SENDER_TRANSFER_OBJECT_VIEW = 5
        const val SENDER_IMAGE_LAYOUT_ITEM_VIEW = 6
        const val SENDER_BOTTOM_ITEM_VIEW = 7
        const val RECEIVER_MAIN_TITLE_ITEM_VIEW = 8
        const val RECEIVER_SUB_TITLE_ITEM_VIEW = 9
        const val RECEIVER_TRANSFER_OBJECT_VIEW = 10
        const val RECEIVER_IMAGE_LAYOUT_ITEM_VIEW = 11
        const val RECEIVER_BOTTOM_ITEM_VIEW = 12
        const val DEFAULT_ITEM_VIEW_HOLDER_TYPE = 13
    }

    /**
     * Keeps the notice row's text view and, once per holder, gives the row's container a
     * background from createColoredShape with the theme color, a transparent stroke and rounded
     * corners.
     */
    class NoticeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var noticeTv: TextView

        init {
            val noticeContainer = itemView.findViewById<View>(R.id.apk)
            val color = CommonUtils.getThemeColor(R.color.white_10_p)
            // Uses the same 12dp value, converted to pixels, as the corner radius; the radius is
            // set only when the converted value is non-zero.
            val noticeHeight = 12.dpToPxInt()
            noticeContainer.background = createColoredShape(color = color, strokeColor = Color.TRANSPARENT).apply {
                if (noticeHeight != 0) {
                    cornerRadius = noticeHeight.toFloat()
                }
            }

            noticeTv = itemView.findViewById(R.id.any)
        }
    }
}
