/*
 * Finds a task's TaskInfo. It checks live tasks in taskByKey first, and otherwise builds one from
 * the task's database record. The result, which is null if neither source has the task, is passed
 * to the callback on the main thread.
 */
package com.galrifen.download

import com.galrifen.dl.publish.TaskInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询指定任务的当前信息, 包括正在下载的和历史完成的
 */
internal suspend fun queryTaskInfo(taskId: String, callback: (TaskInfo?) -> Unit) {
    var runningTaskInfo = DownloadDispatcher.taskByKey.get(taskId)?.taskInfo
    if (runningTaskInfo == null) {
        val downloadInfo = with(DownloadDispatcher) {
            downloadDatabase.downloadInfoDao().getByTaskKey(taskId)
        }
        runningTaskInfo = downloadInfo?.run {
            TaskInfo.fromDbInfo(this)
        }
    }
    withContext(Dispatchers.Main) {
        callback.invoke(runningTaskInfo)
    }
}
