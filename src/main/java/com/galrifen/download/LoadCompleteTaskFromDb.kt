/*
 * Reads every SUCCESS record from the database and turns each into a TaskInfo. It appends these to
 * the dispatcher's completed list while holding its lock, then publishes that list.
 */
package com.galrifen.download

import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.publish.TaskInfo

private suspend fun loadCompleteTaskFromDb() {
    val dao = DownloadDispatcher.downloadDatabase.downloadInfoDao()
    val completeInfoList = dao.getByStates("SUCCESS")
    CommonUtils.logDownloadInfo("loadCompleteTaskFromDb loadCount = ${completeInfoList.size}")
    val completedTaskInfos = completeInfoList.map {
        TaskInfo.fromDbInfo(it)
    }
    with(DownloadDispatcher) {
        // 加载历史完成数据
        synchronized(lock) {
            DownloadDispatcher.completedTaskInfos.addAll(completedTaskInfos)
        }
        postCompletedTasks()
    }
}
