/*
 * Tracks one drag-to-reorder gesture in a RecyclerView through ItemTouchHelper and reports only
 * its net result. Each onMove moves the row on screen with notifyItemMoved and records the first
 * source and latest target positions. When the gesture ends, clearView hands that pair to the
 * listener once and then resets it. Swiping is turned off (swipe flags 0), and long-press dragging
 * is off, so drags must be started by the caller.
 */
package com.galrifen.player.ui.widget

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class DragItemLeftRightCallback(private val listener: DragListener) :
    ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                or ItemTouchHelper.UP or ItemTouchHelper.DOWN,
        0
    ) {

    /**
     * -1 means no drag is in progress. dragFrom is kept from the first move of a gesture, while
     * dragTo is overwritten on every move.
     */
    var dragFrom: Int = -1
    var dragTo: Int = -1

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // Only the first move sets the start, so an item dragged from 2 to 3 and then to 5 is
        // reported as 2 to 5, not step by step.
        if (dragFrom == -1) {
            dragFrom = fromPosition
        }
        dragTo = toPosition
        // Only the adapter is notified here. The backing list is not reordered in this class.
        recyclerView.adapter?.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun canDropOver(
        recyclerView: RecyclerView,
        current: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return listener.allowDropOver(recyclerView, current, target)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Nothing is reported when the item never moved or ended where it began, for example 2 to
        // 4 and then back to 2.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            listener.onReorder(dragFrom, dragTo)
        }
        // Reset so the next gesture starts with a fresh source position.
        dragFrom = -1
        dragTo = -1
    }

    interface DragListener {

        fun onReorder(from: Int, to: Int)

        fun allowDropOver(
            recyclerView: RecyclerView,
            current: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean
    }
}
