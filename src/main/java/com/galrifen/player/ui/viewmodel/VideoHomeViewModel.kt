/*
 * Drives the bookmark shortcuts on the video home screen. Bookmarks are loaded on the IO
 * dispatcher, ranked, cut to the top four, and copied into mList followed by an empty pair. Events
 * and a binding value then tell the view whether anything is there. requestAndObserveBookmark
 * loads once and reloads on each bookmark change while the sites preference is on.
 * initBookmarkData seeds three default bookmarks, guarded by a stored flag.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import android.graphics.BitmapFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.pojo.Bookmark
import com.galrifen.bwsr.publish.Publisher
import com.galrifen.bwsr.publish.operator.BookmarkOperator
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.common.init.hasInvalidBookmark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoHomeViewModel(context: Context) : SitesViewModel(context) {

    fun isShowingBookmark(): Boolean {
        // Needs both a non-empty list from the last load and the show_sites_on_video_home
        // preference, which defaults to false.
        return mBookmarkList.isNotEmpty() && canShowBookmark()
    }

    fun shouldShowSiteGuide(): Boolean {
        // The guide is offered until has_show_home_sites_guide is set; this class only reads that
        // flag.
        val hasShowGuide =
            AudioPreferences.getBoolean2("has_show_home_sites_guide", false)
        return isShowingBookmark() && !hasShowGuide
    }

    override fun requestAllBookmark(sendMessage: Boolean) {
        viewModelScope.launch {
            mBookmarkList = withContext(Dispatchers.IO) {
                Publisher.getBookmarkList()
            }.toMutableList()
            // Bookmarks without a rank are ordered by their id
            for (bm in mBookmarkList) {
                if (bm.rank == -1f) {
                    // For example, id 3 gets rank 3000. With the descending sort below, higher ids
                    // come first and ahead of any negative rank.
                    bm.rank = bm.id * 1000f
                }
            }
            mBookmarkList.sortWith(BookmarkScoreComparator)
            // Only the four highest ranks are kept; subList returns a view over the sorted list.
            if (mBookmarkList.size > 4) {
                mBookmarkList = mBookmarkList.subList(0, 4)
            }
            // mList is cleared only after the IO fetch, so a load that overlaps another one does
            // not append to entries the other has already added.
            mList.clear()
            mList.addAll(mBookmarkList)
            // The empty pair is appended even when there are no bookmarks, so the list always ends
            // with it.
            mList.add(Pair("", ""))
            if (mBookmarkList.isEmpty()) {
                fireEvent("list_data_empty")
            } else {
                fireEvent("list_data_not_empty")
                setBindingValue("list_data_book_mark", mList)
            }
            // requestAndObserveBookmark passes false for its first load, which posts to the
            // video_home channel; its change-triggered reloads pass true and skip the post.
            if (!sendMessage) {
                com.google.android.material.internal.c.get("video_home", String::class.java)
                    .post("")
            }
        }

    }

    override fun requestAndObserveBookmark(lifecycleOwner: LifecycleOwner) {
        requestAllBookmark(false)
        com.google.android.material.internal.c.get(
            "bookmark_changed",
            BookmarkOperator.BookmarkOperatorOptions::class.java
        ).observe(lifecycleOwner, Observer<BookmarkOperator.BookmarkOperatorOptions> {
            // Change notifications are ignored while the show-sites preference is off.
            if (canShowBookmark()) {
                requestAllBookmark(true)
            }
        })
    }

    fun canShowBookmark() =
        AudioPreferences.getBoolean2("show_sites_on_video_home", false)

    object BookmarkScoreComparator : Comparator<Bookmark> {
        override fun compare(b1: Bookmark, b2: Bookmark): Int {
            // Arguments are reversed so higher ranks sort first: ranks 3000 and -125 come out as
            // 3000, -125.
            return b2.rank.compareTo(b1.rank)
        }
    }

    suspend fun initBookmarkData() {
        val bookmarkOperator = BookmarkOperator()
        val hasAdded = AudioPreferences.getBoolean2("has_add_default_bookmark",
            false)
        // Defaults are added only when hasInvalidBookmark reports false and the flag is unset. The
        // flag is stored before any bookmark is added, so later calls skip this block.
        if (!bookmarkOperator.hasInvalidBookmark() && !hasAdded) {
            AudioPreferences.putBoolean2("has_add_default_bookmark", true)

            var icon =
                BitmapFactory.decodeResource(context.resources, R.drawable.tg)
            val vimeo = Bookmark(-1, "https://vimeo.com/","Vimeo",  icon, -125f)
            icon =
                BitmapFactory.decodeResource(context.resources, R.drawable.t7)
            val imdb = Bookmark(-2, "https://m.imdb.com/","imdb", icon, -250f)
            icon =
                BitmapFactory.decodeResource(context.resources, R.drawable.sv)
            val daily = Bookmark(-3, "https://www.dailymotion.com/","DailyMotion", icon, -500f)
            bookmarkOperator.addBookmark(vimeo)
            bookmarkOperator.addBookmark(imdb)
            bookmarkOperator.addBookmark(daily)
        }
    }
}
