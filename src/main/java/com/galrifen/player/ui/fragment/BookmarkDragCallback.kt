/*
 * Connects drag-and-drop in the sites list to SitesViewModel. A drop reorders bookmarks and logs a
 * change_order event, and an item accepts a drop over it only when the view model allows its
 * position.
 */
package com.galrifen.player.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.galrifen.player.ui.viewmodel.SitesViewModel
import com.galrifen.player.ui.widget.DragItemLeftRightCallback
import com.galrifen.player.utils.EventTracker

internal class BookmarkDragCallback(val owner: SitesFragment) :
    DragItemLeftRightCallback.DragListener {
    /**
     * Adapter positions are shifted down by one before reranking, so a move from adapter position
     * 3 to 5 reranks bookmark index 2 to 4.
     */
    override fun onReorder(fromPosition: Int, toPosition: Int) {
        (owner.vm() as SitesViewModel).reRankBookmark(fromPosition - 1, toPosition - 1)
        EventTracker.getInstance().logEvent("socialapp_homepage_action", "act", "change_order")
    }

    override fun allowDropOver(
        recyclerView: RecyclerView,
        dragHolder: RecyclerView.ViewHolder,
        overItemHolder: RecyclerView.ViewHolder
    ): Boolean {
        return (owner.vm() as SitesViewModel).canDragOver(overItemHolder.adapterPosition)
    }
}
