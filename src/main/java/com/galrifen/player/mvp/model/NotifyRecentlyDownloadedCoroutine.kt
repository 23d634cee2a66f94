/*
 * Builds the recently downloaded list on the IO dispatcher. Tasks pass a file-type filter, each
 * task directory is resolved to a VideoInfo, and only videos modified within the past week are
 * kept. A copy sorted by creation time is posted to the given LiveData, and the unsorted filtered
 * list is returned for the caller to save.
 */
package com.galrifen.player.mvp.model

import androidx.lifecycle.MediatorLiveData
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.isValidString
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.md.constant.SortType
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.utils.VideoInfoComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun VideoListModel.notifyRecentlyDownloaded(
    liveData: MediatorLiveData<List<VideoInfo>>,
    taskList: List<TaskInfo>
): List<VideoInfo> = withContext(Dispatchers.IO) {

    val completeTaskList = taskList.filter { taskInfo ->
        com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(taskInfo) == 1001
    }
    val completeTaskDirPathList = completeTaskList.map { taskInfo -> CommonUtils.getTaskDirPath(taskInfo) }

    // The time is read once, so every video is compared against the same instant. A video modified
    // 8 days earlier gives 691200000, which is not below the limit, so it is dropped.
    val recentTime = System.currentTimeMillis()
    val completeTaskVideoInfoList = completeTaskDirPathList
        .mapNotNull { taskDirPath -> VideoDataManager.queryAndDetailVideoInfoByPath(taskDirPath) }

    val latestCreatedCompleteVideoList = completeTaskVideoInfoList.filter { videoInfo ->
        // only videos modified within the last week (604800000 ms)
        videoInfo.path.isValidString() && recentTime - videoInfo.dateModify < 604800000
    }

    val sortedVideoList = latestCreatedCompleteVideoList.toMutableList()
    sortedVideoList.sortWith(VideoInfoComparator(SortType.CREATE_TIME, true))
    liveData.postValue(sortedVideoList)

    latestCreatedCompleteVideoList

}
