/*
 * Reads and writes bookmarks through BrowserDataHelper, moving each call onto Dispatchers.IO with
 * withContext. The suspend methods return the result to their caller. The callback overload
 * launches in BrowserCoroutineScope instead and passes the list to the callback.
 */
package com.galrifen.bwsr.publish.operator

import com.galrifen.bwsr.helper.BrowserCoroutineScope
import com.galrifen.bwsr.helper.BrowserDataHelper
import com.galrifen.bwsr.pojo.Bookmark

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BookmarkOperator {
    class BookmarkOperatorOptions(first: Int, second: Int) {

    }


    suspend fun addBookmark(bookmark: Bookmark): Boolean {
        return withContext(Dispatchers.IO) {
            BrowserDataHelper.insertBookmark(bookmark)
        }
    }

    suspend fun getBookmarkList(): List<Bookmark> {
        return withContext(Dispatchers.IO) {
            BrowserDataHelper.getAllBookmarks()
        }
    }

    fun getBookmarkList(callback: ((List<Bookmark>) -> Unit)?) {
        BrowserCoroutineScope.instance.launchInScope {
            val result = withContext(Dispatchers.IO) {
                 BrowserDataHelper.getAllBookmarks()
            }
            // invoke returns Unit, so the elvis yields Unit when callback is null and the fetched
            // list is dropped.
            return@launchInScope callback?.invoke(result) ?: Unit
        }
    }
}
