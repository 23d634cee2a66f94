/*
 * Turns a selection change into a "_bookmark_select_changed" event on the owner, carrying the
 * selected bookmark's index in owner.bookmarks, or -1 unless exactly one bookmark is in the
 * changed list.
 */
package com.galrifen.bwsr.page

import com.valvatec.base.ui.SelectionManager

class BookmarkSelectionListener(val owner: BrowserBookmarkVM) : SelectionManager.SelectionListener<com.galrifen.bwsr.pojo.Bookmark> {
    override fun onSelectionChanged(changedIndex: Int, changedList: List<com.galrifen.bwsr.pojo.Bookmark>) {
        // indexOf also gives -1 when the single changed bookmark is not in owner.bookmarks.
        owner.fireEvent(
            "_bookmark_select_changed",
            if (changedList.size == 1) owner.bookmarks.indexOf(changedList[0]) else -1
        )
    }
}
