/*
 * Turns an up or down drag in a RecyclerView into a single move, from the position where the drag
 * started to the last target it reached. onMove records positions and animates the adapter, while
 * clearView, which runs when the drag ends, notifies the listener once and resets both positions.
 * Long-press dragging and swiping are both disabled, so drags must be started explicitly.
 */
package com.galrifen.bwsr.view

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class DragItemUpDownCallback(
    private val listener: ItemMoveListener
) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

    /**
     * -1 marks that no drag is in progress.
     */
    var dragFrom: Int = -1
    var dragTo: Int = -1

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        // Only the first onMove of a drag sets dragFrom: moving item 2 to 3 and then to 4 leaves
        // dragFrom 2 and dragTo 4.
        if (dragFrom == -1) dragFrom = from
        dragTo = to
        recyclerView.adapter?.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // No move is reported when an item ends up back where it started, as in the path 2 to 3 to
        // 2.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            listener.onItemMoved(dragFrom, dragTo)
        }
        dragFrom = -1
        dragTo = -1
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    interface ItemMoveListener {
        fun onItemMoved(fromPosition: Int, toPosition: Int)
    }
}
