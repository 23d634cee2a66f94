/*
 * Routes a popup menu click to the first PublishList entry whose id() equals the clicked item's
 * id, and hands that entry the browser fragment.
 */
package com.galrifen.bwsr.page

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.galrifen.bwsr.publish.PublishList

class PopupMenuClickListener(
    private val items: PublishList,
    private val fragment: BrowserFragment,
    private val anchorView: View
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val menuItem = items.firstOrNull { it.id() == item.itemId }
        menuItem?.apply {
            onMenuItemClick(fragment, item)
        }

        // Returns false for unmatched items, leaving the click unconsumed.
        return menuItem != null
    }
}
