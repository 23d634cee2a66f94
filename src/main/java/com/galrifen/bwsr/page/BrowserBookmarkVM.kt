/*
 * Keeps the bookmark list shown on a browser bookmark page, loads it from the bookmark database
 * and pushes every change to the view through the "_bookmark_data" binding and
 * "_bookmark_no_bookmark" event. Database work runs on Dispatchers.IO inside viewModelScope, and
 * the list is changed only after control returns from that block. initData refills the same list
 * object rather than replacing it. A menu click turns on editing mode, and deleting the selected
 * bookmarks turns it off again.
 */
package com.galrifen.bwsr.page

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.valvatec.base.ui.SelectionManager
import com.galrifen.bs.CommonEnv
import com.galrifen.bwsr.db.BrowserDatabase
import com.galrifen.bwsr.helper.BrowserDataHelper
import com.galrifen.bwsr.pojo.Bookmark
import com.galrifen.bwsr.publish.operator.BookmarkOperator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrowserBookmarkVM(context: Context) : AndroidViewModel(context) {

    companion object

    /**
     * Turning editing off also clears the selection, so deleteSelect only has to reset this flag.
     */
    var editing = false
        set(value) {
            field = value
            fireEvent("_bookmark_edit_changed", value)
            if (!value) {
                selector.clearSelection()
            }
        }

    /**
     * Built from bookmarks the first time it is used, which is in the editing setter or
     * deleteSelect.
     */
    val selector: SelectionManager<Bookmark> by lazy {
        SelectionManager(bookmarks).apply {
            listener = BookmarkSelectionListener(this@BrowserBookmarkVM)
        }
    }

    var bookmarks: MutableList<Bookmark> = mutableListOf()

    fun deleteSelect() {
        viewModelScope.launch {
            val datas = withContext(Dispatchers.IO) {
                // Copies the selection before the delete so that removeAll below works on exactly
                // the rows that were deleted.
                val datas = selector.selected.toList()
                val bookmarkDao = BrowserDatabase.getInstance(CommonEnv.getContext()).bookmarkDao()
                val count = bookmarkDao.deleteBookmarks(datas.map { it.toDBBookmark() })
                // Notify observers of the deleted bookmarks
                if (count > 0) {
                    com.google.android.material.internal.c.get(
                        "bookmark_changed",
                        BookmarkOperator.BookmarkOperatorOptions::class.java
                    ).post(BookmarkOperator.BookmarkOperatorOptions(2, count))
                }
                return@withContext datas
            }
            // Runs after the IO block returns and matches items by Bookmark equality.
            bookmarks.removeAll(datas)
            setBindingValue("_bookmark_data", bookmarks)
            fireEvent("_bookmark_no_bookmark", bookmarks.isEmpty())
            editing = false
        }
    }

    fun editBookmark(bookmark: Bookmark) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                BrowserDataHelper.updateBookmark(bookmark)
            }
            // Matches by id rather than equality, because the edited object can differ from the
            // one in the list; an unknown id is inserted at the top.
            val b = bookmarks.firstOrNull {
                it.id == bookmark.id
            }
            if (b != null) {
                val index = bookmarks.indexOf(b)
                bookmarks[index] = bookmark
            } else {
                bookmarks.add(0, bookmark)
            }
            setBindingValue("_bookmark_data", bookmarks)
        }
    }

    fun initData() {
        viewModelScope.launch {
            bookmarks.clear()
            bookmarks.addAll(loadBookmarks())
            com.didiglobal.booster.instrument.c.logInfo("BrowserBookmarkVM", "initData bookmarks: $bookmarks")
            setBindingValue("_bookmark_data", bookmarks)
            fireEvent("_bookmark_no_bookmark", bookmarks.isEmpty())
        }
    }

    suspend fun loadBookmarks(): List<Bookmark> {
        return withContext(Dispatchers.IO) {
            val list = mutableListOf<Bookmark>()
            val dbBookmarks = BrowserDatabase.getInstance(CommonEnv.getContext()).bookmarkDao().getAllBookmarks()
            // An empty table gives an empty list.
            if (dbBookmarks.isNotEmpty()) {
                val bookmarkList = dbBookmarks.map { dbBookmark ->
                    Bookmark(dbBookmark.id, dbBookmark.url, dbBookmark.title, dbBookmark.favicon, dbBookmark.rank)
                }
                if (bookmarkList.isNotEmpty()) {
                    list.addAll(bookmarkList)
                }
            }
            return@withContext list
        }
    }

    override fun onViewEvent(event: String, value: Any) {
        when (event) {
            "_bookmark_action_bar_item_click" -> {
                // A value that is not an Int throws ClassCastException; any other event or menu id
                // is ignored.
                value as Int
                when (value) {
                    R.id.action_bar_menu_bookmark_edit -> {
                        editing = true
                    }
                }
            }
        }
    }

    /**
     * Sets the moved bookmark's rank to the midpoint between the rank at the target index and the
     * neighbour beyond it. For example, moving index 0 to 2 with ranks [1,2,3,4] gives (3+4)/2 =
     * 3.5, and the list becomes [2,3,3.5,4].
     */
    fun reRankBookmark(
        from: Int,
        to: Int
    ) {
        val bookmark = bookmarks[from]
        val currentRank = bookmarks[to].rank
        val newRank: Float = if (from < to) {
            //向下拖动
            if (bookmarks.size > to + 1) {
                bookmarks[to + 1].rank
            } else {
                ((bookmarks.sortedWith(compareByDescending { it.id })[0].id + 1) * 1000f)
            }
        } else if (from > to) {
            //向上拖动
            if (to - 1 >= 0 && bookmarks.size > to - 1) {
                bookmarks[to - 1].rank
            } else {
                // At the top, the lower bound is 0, so ranks [2,4] moving index 1 to 0 gives a
                // rank of 1.
                0f
            }
        } else {
            0f
        }
        bookmark.rank = (currentRank + newRank) / 2f
        com.didiglobal.booster.instrument.c.logInfo("BrowserBookmarkVM", "move before $bookmarks")
        // The list and binding change right away, while the database write runs afterwards without
        // being awaited.
        bookmarks.removeAt(from)
        bookmarks.add(to, bookmark)
        setBindingValue("_bookmark_data", bookmarks)
        com.didiglobal.booster.instrument.c.logInfo("BrowserBookmarkVM", "move after $bookmarks")
        com.didiglobal.booster.instrument.c.logInfo("BrowserBookmarkVM", "reRankBookmark reRank -> $bookmark")
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                BrowserDataHelper.updateBookmark(bookmark)
            }
        }
    }
}
