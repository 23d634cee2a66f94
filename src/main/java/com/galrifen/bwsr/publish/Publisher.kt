/*
 * Handles bookmark reads and writes. Listing goes through a new BookmarkOperator on each call.
 * Update, delete and the latest id call BrowserDataHelper on the IO dispatcher. Each add, update
 * or delete then posts the bookmark to bookmarkChanged, whose observers follow their
 * LifecycleOwner.
 */
package com.galrifen.bwsr.publish

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.bwsr.helper.BrowserDataHelper
import com.galrifen.bwsr.pojo.Bookmark
import com.galrifen.bwsr.publish.operator.BookmarkOperator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Publisher {

    var limit = 50

    fun createOperator(): BookmarkOperator = BookmarkOperator()

    /** Posted after each add, update or delete, so observers reload the bookmarks. */
    private val bookmarkChanged = MutableLiveData<Bookmark?>()

    fun observeBookmarkChanged(owner: LifecycleOwner, observer: Observer<Bookmark?>) = bookmarkChanged.observe(owner, observer)

    suspend fun getBookmarkList(): List<Bookmark> = createOperator().getBookmarkList()

    /**
     * Uses the same operator call as getBookmarkList, so both return the same result.
     */
    suspend fun getAllBookmarks(): List<Bookmark> = createOperator().getBookmarkList()

    suspend fun getLastBookmarkId(): Long? = withContext(Dispatchers.IO) { BrowserDataHelper.getLatestBookmarkId() }

    /**
     * The change is posted whatever addBookmark returns, even false.
     */
    suspend fun addBookmark(bookmark: Bookmark): Boolean = createOperator().addBookmark(bookmark).also { bookmarkChanged.postValue(bookmark) }

    suspend fun updateBookmark(bookmark: Bookmark): Boolean =
        withContext(Dispatchers.IO) { BrowserDataHelper.updateBookmark(bookmark) }.also { bookmarkChanged.postValue(bookmark) }

    /**
     * A null bookmark returns false without touching the database, but null is still posted to
     * observers.
     */
    suspend fun deleteBookmark(bookmark: Bookmark?): Boolean =
        withContext(Dispatchers.IO) { bookmark != null && BrowserDataHelper.deleteBookmark(bookmark) }.also { bookmarkChanged.postValue(bookmark) }

    sealed class Event {
        object Default : Event()
    }
}
