/*
 * Turns a video list into list items and sets them on ListLiveDataHolder.listLiveData, using the
 * saved sort type and view mode. Sort type 0 yields date-grouped items from UiVideoHelper keyed by
 * dateModify. Types 1 to 3 yield one item per video in the incoming order, each tagged with its
 * index.
 */
package com.galrifen.player.repository

import androidx.lifecycle.Observer
import com.galrifen.bs.AppGlobals
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.helper.ViewModePrefs

object VideoListSortObserver : Observer<List<VideoInfo>?> {
    override fun onChanged(t: List<VideoInfo>?) {
        val videoList: List<VideoInfo> = t ?: emptyList()
        val defaultViewMode: Int = ViewModePrefs.getDefaultViewMode()
        // Stored values 1 to 3 pass through unchanged; any other value, for example 7, becomes 0
        // and so selects the date-grouped list.
        val sortType = when (AudioPreferences.getInt("video_sort_type", 0)) {
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 0
        }
        // Any default mode other than 0 becomes 1.
        val viewMode = if (defaultViewMode == 0) 0 else 1
        val processedList = if (sortType == 0 || sortType == 4 || sortType == 5) {
            UiVideoHelper.buildDateGroupedList(AppGlobals.context, videoList, viewMode) { indexVideoInfo ->
                when (sortType) {
                    4 -> indexVideoInfo.historyInfo?.playTime ?: 0L
                    5 -> indexVideoInfo.playlistCrossRef?.addDate ?: 0L
                    else -> indexVideoInfo.dateModify
                }
            }
        } else {
            val itemList = mutableListOf<VideoListItem>()
            var i = 0
            videoList.forEach { v ->
                val e = VideoListItem(viewMode, "", v, false, false, 0, 0L)
                e.position = i
                itemList.add(e)
                i++
            }
            itemList
        }
        ListLiveDataHolder.listLiveData?.value = processedList
    }
}
