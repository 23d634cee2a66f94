/*
 * Holds a list row for a BottomViewItem; binding the item leaves the view unchanged.
 */
package com.galrifen.player.transfer.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elvino.file.transfer.protocol.BottomViewItem

class SpaceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun updateView(bottomViewItem: BottomViewItem) {

    }
}
