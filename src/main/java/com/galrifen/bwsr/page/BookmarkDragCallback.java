/*
 * Forwards each drag move in the bookmark list to the owner fragment's view model for re-ranking,
 * logs it, and records on the fragment that bookmarks were reordered.
 */
package com.galrifen.bwsr.page;

import com.didiglobal.booster.instrument.c;
import com.galrifen.bwsr.view.DragItemUpDownCallback;

public final class BookmarkDragCallback implements DragItemUpDownCallback.ItemMoveListener {
    public final BrowserBookmarkFragment owner;

    public BookmarkDragCallback(BrowserBookmarkFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemMoved(final int fromPosition, final int toPosition) {
        owner.vm().reRankBookmark(fromPosition, toPosition);
        c.logInfo("BrowserBookmarkFragment", "onMove: " + fromPosition + " -> " + toPosition);

        // Here the flag only ever goes from false to true.
        if (!owner.hasResortBookmarks) {
            owner.hasResortBookmarks = true;
        }
    }
}
