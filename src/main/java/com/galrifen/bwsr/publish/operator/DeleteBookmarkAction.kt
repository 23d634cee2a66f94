/*
 * Holds one bookmark so its deletion can run later as a suspending BrowserDataHelper call.
 */
package com.galrifen.bwsr.publish.operator

import com.galrifen.bwsr.helper.BrowserDataHelper
import com.galrifen.bwsr.pojo.Bookmark

class DeleteBookmarkAction(private val bookmark: Bookmark) {
    suspend operator fun invoke() = BrowserDataHelper.deleteBookmark(bookmark)
}
