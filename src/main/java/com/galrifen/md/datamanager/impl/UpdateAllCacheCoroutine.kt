/*
 * Refreshes VideoDataManager's cached data. The video list, folder list, history and duplicate
 * list reload only while their LiveData has observers. Every cached folder and every
 * duplicate-folder key is resynced unconditionally. Play history is rebuilt in a coroutine on
 * MediaScope's scope by looking up each history entry's video id, so run can return before the
 * history is posted.
 */
package com.galrifen.md.datamanager.impl
import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.video.VideoInfo
import kotlinx.coroutines.launch

internal class UpdateAllCacheCoroutine {

    fun run() {
        if (VideoDataManager.videoListLiveData.hasObservers()) {
            VideoDataManager.loadVideoList()
        }
        if (VideoDataManager.folderInfoLiveData.hasObservers()) {
            val folders = VideoDataManager.repository.queryFolderList(true)
            VideoDataManager.folderInfoLiveData.postValue(folders)
        }
        VideoDataManager.folderVideoMap.keys.forEach { folder -> VideoDataManager.syncFolder(folder) }

        if (VideoDataManager.historyVideoLiveData.hasObservers()) MediaScope.scope.launch {
            val videoInfoList = ArrayList<VideoInfo>()
            for (videoPlayHolder in VideoDataManager.repository.queryPlayHistoryList()) {
                val video = VideoDataManager.repository.findById(videoPlayHolder.videoId)
                // History entries whose video id is no longer found are left out of the posted
                // list.
                video?.let {
                    videoInfoList.add(it)
                }
            }
            VideoDataManager.historyVideoLiveData.postValue(videoInfoList)
        }

        if (VideoDataManager.duplicateVideoListLiveData.hasObservers()) {
            VideoDataManager.loadDuplicateVideoList()
        }

        VideoDataManager.duplicateVideoFolderLists.keys.forEach { VideoDataManager.loadDuplicateVideoFolderList(it) }
    }
}
