/*
 * Runs notifyRecentlyDownloaded, which posts the sorted list, then passes the unsorted filtered
 * videos it returns to VideoDataManager.saveAll.
 */
package com.galrifen.player.mvp.model

import androidx.lifecycle.MediatorLiveData
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager

internal suspend fun VideoListModel.recentlyDownloadedTasks(
    liveData: MediatorLiveData<List<VideoInfo>>,
    taskList: List<TaskInfo>
){
    VideoDataManager.saveAll(notifyRecentlyDownloaded(liveData, taskList))
}
