/*
 * Turns left or right swipes on tab list items into a request to close the tab, and fades each
 * item as it is dragged sideways. Reordering by drag is off, since the drag mask is 0 and onMove
 * always returns false. A swiped position is looked up in BrowserTabManager.tabs, and that tab is
 * handed to TabSwipedListener.
 */
package com.galrifen.bwsr.view

import android.graphics.Canvas
import androidx.core.math.MathUtils
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.pojo.BrowserTab
import kotlin.math.abs

class SwipeToCloseTabListener(private val tabSwipedListener: TabSwipedListener) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The position is used as an index into BrowserTabManager.tabs, so the adapter must list
        // tabs in that same order.
        val position = viewHolder.adapterPosition
        if (position == RecyclerView.NO_POSITION) {
            viewHolder.itemView.alpha = 1f
            return
        }
        val tab = BrowserTabManager.tabs[position]
        tabSwipedListener.onTabSwiped(tab)
        // Alpha is reset because onChildDraw faded the item during the swipe.
        viewHolder.itemView.alpha = 1f
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The item fades to zero at half the list width: width 1080 gives 540 by Int division,
            // so dX 270 gives 0.5, and dX 600 gives a negative value that is clamped to 0.
            val alpha =
                1 - abs(dX) / (recyclerView.width / 2)
            viewHolder.itemView.alpha = MathUtils.clamp(alpha, 0.0f, 1.0f)

        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    interface TabSwipedListener {

        fun onTabSwiped(tab: BrowserTab)

    }

}
