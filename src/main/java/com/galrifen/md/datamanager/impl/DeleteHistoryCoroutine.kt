/*
 * Removes history entries for the given video ids. They are disabled in the history store, dropped
 * from the in-memory history list, and the matching videos that still exist in the repository are
 * refreshed.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.VideoRepository as DatabaseManager
import com.galrifen.md.database.entity.video.VideoInfo

class DeleteHistoryCoroutine(private val ids: Array<out String>) {

    suspend fun run() {
        val r = VideoDataManager.repository
        // History entries are deleted in batches of 20 ids
        val s = ids.toList().chunked(20)
        s.forEach {
            DatabaseManager.historyProxy.disableByVideoIds(*it.toTypedArray())
        }
        val list = ArrayList<VideoInfo>()
        // Ids that findById cannot resolve are skipped. Their history entries are still disabled
        // above.
        ids.forEach {
            val info = r.findById(it)
            if (info != null) {
                list.add(info)
            }
        }
        // A null history list becomes an empty mutable list rather than staying null.
        VideoDataManager.historyVideoList =
            VideoDataManager.historyVideoList?.filter { !ids.contains(it.id) }?.toMutableList() ?: mutableListOf()
        if (list.isNotEmpty()) {
            VideoDataManager.refreshVideosAfterChange(*list.toTypedArray())
        }
    }
}
