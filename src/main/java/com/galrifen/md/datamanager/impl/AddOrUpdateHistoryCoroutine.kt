/*
 * Records a history entry, then updates the matching video and the cached history list. When the
 * video exists, its new flag is cleared and saved, and the history list is loaded if it is absent.
 * The video is appended if it is missing, then the list is resolved, filtered to visible videos,
 * sorted by history time and stored, and the folder info is posted again.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.constant.SortType
import com.galrifen.md.database.VideoRepository
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.utils.VideoInfoComparator
import java.util.Collections

fun addOrUpdateHistory(info: VideoHistoryInfo) {
    VideoRepository.historyProxy.insert(info)
    val singleVideo = VideoDataManager.repository.findById(info.videoId)
    singleVideo?.let {
        if (it.isNew) {
            it.isNew = false
            VideoRepository.videoProxy.update(it)
        }
        if (VideoDataManager.historyVideoList == null) {
            VideoDataManager.reloadAllVideos()
        }
        val index = VideoDataManager.historyVideoList?.indexOfFirst { video ->
            video.id == singleVideo.id
        } ?: -1
        val list = VideoDataManager.historyVideoList?.toMutableList() ?: mutableListOf()
        // An entry that is already listed is not replaced here; the list is only sorted again
        // around it.
        if (index < 0) {
            list.add(it)
        }
        val resolveList = VideoRepository.resolveVideos(list)
        val filterList = with(VideoDataManager) { resolveList.filterVisibleVideos() }
        Collections.sort(filterList, VideoInfoComparator(SortType.HISTORY_TIME, true))
        VideoDataManager.historyVideoList = filterList
        VideoDataManager.refreshVideosAfterChange(singleVideo)
        VideoDataManager.folderInfoLiveData.postValue(VideoDataManager.repository.queryFolderList(false))
    }
}
