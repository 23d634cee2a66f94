/*
 * Unlike the other actions, invoke here is not suspend, so the update runs on the calling thread.
 */
package com.galrifen.bwsr.publish.operator

import com.galrifen.bwsr.helper.BrowserDataHelper
import com.galrifen.bwsr.pojo.Bookmark

class UpdateBookmarkAction(private val bookmark: Bookmark) {
    operator fun invoke() = BrowserDataHelper.updateBookmark(bookmark)
}
