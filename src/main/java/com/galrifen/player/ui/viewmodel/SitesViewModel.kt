/*
 * Backs a sites screen that shows a header entry followed by saved bookmarks, plus a row of
 * default site tags read from remote config. Bookmarks are loaded through Publisher into
 * mBookmarkList, ordered by descending rank and copied into mList behind a header Pair, which is
 * the list bound to the bookmark RecyclerView. Edit mode, drag reordering and deletion all change
 * that shared pair of lists. The back-press callback is enabled only while edit mode is active.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.logDebug
import com.galrifen.base.utils.logInfo
import com.galrifen.bwsr.pojo.Bookmark
import com.galrifen.bwsr.publish.Publisher
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.bean.BrowserTagInfo
import com.galrifen.player.ui.dialog.FileDeleteDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.launch

open class SitesViewModel(context: Context) : AndroidViewModel(context) {
    companion object

    var isEditState = false // 是否处于编辑状态
    /**
     * Index 0 always holds the header Pair, so each position here is one greater than the same
     * bookmark's index in mBookmarkList.
     */
    var mList = mutableListOf<Any>() // 书签类型数据源
    var mBookmarkList = mutableListOf<Bookmark>() // 本地数据源
    /**
     * Created disabled, so back presses pass through until enterEditState enables it. While
     * enabled, a back press leaves edit mode instead of navigating.
     */
    var editBackPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            exitEditState()
        }
    }

    /**
     * 根据对应位置返回是否可以拖动
     */
    fun canDragOver(fromIndex: Int): Boolean {
        // Only Bookmark items can be dragged, so the header Pair at index 0 stays fixed.
        return mList[fromIndex] is Bookmark
    }

    /**
     * 进入编辑状态
     */
    fun enterEditState() {
        logDebug("SitesViewModel", "enterEditState")
        isEditState = true
        (getBinding("list_data_book_mark") as RecyclerViewBinder?)?.refresh()
        // Enabled after the refresh, so the next back press leaves edit mode.
        editBackPressCallback.isEnabled = true
    }

    /**
     * 退出编辑状态
     */
    fun exitEditState() {
        // The guard makes repeated calls, such as a back press after editing already ended, do
        // nothing.
        if (isEditState) {
            logDebug("SitesViewModel", "exitEditState")
            isEditState = false
            (getBinding("list_data_book_mark") as RecyclerViewBinder?)?.refresh()
            editBackPressCallback.isEnabled = false
        }
    }

    /**
     * 重新排序
     */
    fun reRankBookmark(fromIndex: Int, toIndex: Int) {
        //从fromIndex -> toIndex 执行重新排序
        viewModelScope.launch {
            // Both indexes refer to mBookmarkList, which is sorted by descending rank. The moved
            // item gets the midpoint of its new neighbours' ranks, so only this one bookmark needs
            // saving.
            val bookmark = mBookmarkList[fromIndex]
            val mid = mBookmarkList[toIndex].rank
            // Moving down: with ranks [5000, 4000, 3000] and a move from 0 to 2, mid is 3000 and
            // there is no item after it, so back is -1000 and the new rank is 1000, below 3000.
            val back = if (fromIndex < toIndex) {
                //返回-1000 代表以1000结尾 排到最后
                mBookmarkList.getOrNull(toIndex + 1)?.rank ?: -1000f
            } else if (fromIndex > toIndex) {
                // Moving up to the top: with no item before it, back is (largest id + 1) * 1000.
                // For example, with a largest id of 5 and a top rank of 5000, the new rank is
                // (5000 + 6000) / 2 = 5500.
                mBookmarkList.getOrNull(toIndex - 1)?.rank ?: (mBookmarkList.sortedWith(
                    compareByDescending<Bookmark> { it.id }
                )[0].id + 1) * 1000f
            } else {
                0f
            }

            bookmark.rank = (mid + back) / 2

            logInfo("SitesViewModel", "move before $mBookmarkList")

            // The item is moved in memory too, so the list matches the new ranks without waiting
            // for a reload.
            mBookmarkList.removeAt(fromIndex)
            mBookmarkList.add(toIndex, bookmark)

            // mList is rebuilt as the header followed by the reordered bookmarks, keeping the
            // one-slot offset.
            mList.clear()
            mList.add(Pair("", ""))
            mList.addAll(mBookmarkList)

            logInfo("SitesViewModel", "move after $mBookmarkList")

            logInfo("SitesViewModel", "reRankBookmark reRank -> $bookmark")

            // Only the moved bookmark is saved; the ranks of the other bookmarks stay as they
            // were.
            Publisher.updateBookmark(
                bookmark
            )
        }
    }

    /**
     * 请求添加书签
     */
    fun requestAddBookmark(name: String, url: String, favicon: Bitmap? = null) {
        viewModelScope.launch {
            val lastId = Publisher.getLastBookmarkId()
            // A new bookmark gets rank (lastId + 1) * 1000, or 1000 when there is no last id. This
            // uses the same id * 1000 scale as the fallback in requestAllBookmark and puts the new
            // item above the older defaults.
            val rank = lastId?.let { (it + 1) * 1000f } ?: 1000f
            val bookmark = Bookmark(0, url, name, favicon, rank)
            Publisher.addBookmark(bookmark)

            // Shown only after addBookmark returns.
            ToastUtils.showToast(context.getString(R.string.bookmark_added))
        }
    }

    /**
     * 请求所有书签
     */
    open fun requestAllBookmark(isRefresh: Boolean = false) {
        viewModelScope.launch {
            mBookmarkList =
                Publisher.getAllBookmarks().toMutableList()
            // The header Pair always occupies index 0 ahead of the bookmarks. mList is cleared
            // after the fetch, so overlapping loads do not both append.
            mList.clear()
            mList.add(Pair("", ""))
            mBookmarkList.forEach {
                // A rank of -1 is replaced in memory with id * 1000, so bookmarks without a stored
                // rank sort by id. This value is not saved here.
                if (it.rank == -1f) {
                    it.rank = it.id * 1000f
                }
            }
            // Descending rank puts the highest rank first. reRankBookmark depends on this order.
            mBookmarkList.sortWith(Comparator { o1, o2 -> o2.rank.compareTo(o1.rank) })

            mList.addAll(mBookmarkList)
            // The same mList instance is bound again after it has been refilled.
            setBindingValue("list_data_book_mark", mList)
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike the bookmark methods, which launch
     * coroutines.
     */
    fun requestAllDefaultTag() {
        val remoteConfig = RemoteConfig.instance.getConfig(
            "app_ui",
            "browser"
        )
        val type = object : TypeToken<MutableList<BrowserTagInfo>>() {}.type
        // Returns an empty list when the key is absent; the null check below covers a null result.
        val list = remoteConfig.getObjectOfType("default_tag", type, mutableListOf<BrowserTagInfo>())
        val tagList = list ?: mutableListOf()

        // The built-in tags are used only when remote config supplies none, so a non-empty remote
        // list replaces them entirely.
        if (tagList.isEmpty()) {
            tagList.add(BrowserTagInfo().apply {
                destination = "action_whatsapp_status"
                name = "Whatsapp"
                // Of the built-in tags, only this one sets type to 1; its destination is an action
                // name rather than a URL.
                this.type = 1
                icon = "http://static-res.example/app/client/res/drawable/ic_browser_whatsapp.png"
            })
            tagList.add(BrowserTagInfo().apply {
                destination = "https://m.facebook.com"
                name = "Facebook"
                icon = "http://static-res.example/app/client/res/drawable/ic_browser_facebook.png"
            })
            tagList.add(BrowserTagInfo().apply {
                destination = "https://m.instagram.com"
                name = "Instagram"
                icon = "http://static-res.example/app/client/res/drawable/ic_browser_ins.png"
            })
            tagList.add(BrowserTagInfo().apply {
                destination =
                    "https://static-res.example/app/web/h5/tiktok_download_h5/index.html"
                name = "Tiktok"
                icon = "http://static-res.example/app/client/res/drawable/ic_browser_tiktok.png"
            })
            tagList.add(BrowserTagInfo().apply {
                destination = "https://m.youtube.com"
                name = "YouTube"
                icon = "http://static-res.example/app/client/res/drawable/ic_browser_ytb.png"
            })
            tagList.add(BrowserTagInfo().apply {
                destination = "https://twitter.com/"
                name = "Twitter"
                icon = "http://static-res.example/app/client/res/drawable/ic_browser_twitter.png"
            })
            tagList.add(BrowserTagInfo().apply {
                destination = "https://tubidy.mobi/"
                name = "Tubidy"
                icon = "http://static-res.example/app/client/res/drawable/ic_browser_tubidy.png"
            })

            tagList.add(BrowserTagInfo().apply {
                destination = "https://www.ted.com"
                name = "Ted"
                icon = "http://static-res.example/app/client/res/drawable/ic_browser_ted.png"
            })
        }

        // Removal is by name, so it also applies to a tag of that name supplied by remote config.
        if(CommonUtils.needsAllFilesAccess()){ // 满足条件时去掉 Whatsapp 标签
            tagList.removeAll { it.name == "Whatsapp" }
        }

        setBindingValue("list_data_default", tagList)
    }

    /**
     * 监听书签改变
     */
    open fun requestAndObserveBookmark(lifecycleOwner: LifecycleOwner) {
        // Loads once now, then reloads on each change notification for as long as lifecycleOwner
        // allows the observer to run.
        requestAllBookmark()

        Publisher.observeBookmarkChanged(lifecycleOwner, Observer {
            requestAllBookmark(true)
        })
    }

    fun requestDeleteBookmark(bookmark: Bookmark?) {
        viewModelScope.launch {
            Publisher.deleteBookmark(bookmark)
        }
    }

    /**
     * Does nothing when there is no current activity. Deletion starts only from the confirm
     * button, which also logs an event; cancel only logs an event.
     */
    fun showDeleteDialog(bookmark: Bookmark) {
        val activity = ActivityStack.getInstance().currentActivity
        activity?.let {
            FileDeleteDialog(
                it,
                context.getString(R.string.delete_the_bookmark),
                null,
                onDoneListener = {
                    EventTracker.getInstance()
                        .logEvent("socialapp_homepage_action", "act", "bookmark_del")
                    requestDeleteBookmark(bookmark)
                },
                onCancelListener = {
                    EventTracker.getInstance()
                        .logEvent("search_history_clear", "act", "cancel")
                },
                rightText = context.getString(R.string.delete),
                leftText = context.getString(R.string.cancel)
            ).show()
        }
    }
}
