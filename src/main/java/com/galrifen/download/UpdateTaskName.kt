/*
 * Renames a completed download in the records. This only succeeds when a file with the new name
 * already exists in its directory. On success it updates the stored row, any live task's info and
 * the matching dispatcher list entry, and reports true. Otherwise it reports false without
 * changes.
 */
package com.galrifen.download

import com.galrifen.dl.publish.TaskInfo
import java.io.File

/**
 * 更新任务名称
 *
 * @param taskId   任务ID
 * @param name     更新的任务名称
 * @param callback 更新结果回调, true表示成功
 */
internal suspend fun updateTaskName(taskId: String, callback: (Boolean) -> Unit, name: String) {
    val dbDownloadInfo =
        DownloadDispatcher.downloadDatabase.downloadInfoDao().getByTaskKey(taskId)

    if (dbDownloadInfo == null) {
        callback.invoke(false)
        return
    }
    // 更新名称的时候文件必须存在
    if (dbDownloadInfo.state != "SUCCESS" || !File(dbDownloadInfo.resolvedFileDir, name).exists()) {
        callback.invoke(false)
        return
    }

    // 更新数据库中的名称
    dbDownloadInfo.fileName = name
    DownloadDispatcher.downloadDatabase.downloadInfoDao().insert(dbDownloadInfo)

    // 更新内存中任务的名称
    DownloadDispatcher.taskByKey[taskId]?.downloadInfo?.let {
        it.fileName = name
    }

    // 更新任务列表中的名称
    val taskInfoFunc = fun(taskInfos: MutableList<TaskInfo>) {
        for (taskInfo in taskInfos) {
            if (taskInfo.taskKey == taskId) {
                taskInfo.fileName = name
                break
            }
        }
    }

    if (dbDownloadInfo.state == "SUCCESS")
        DownloadDispatcher.run {
            taskInfoFunc.invoke(completedTaskInfos)
            postCompletedTasks()
        }
    else
        DownloadDispatcher.run {
            taskInfoFunc.invoke(runningTaskInfos)
            postRunningTasks()
        }
    // Unlike queryTaskInfo, the callback here is not switched to the main thread. It runs in the
    // caller's coroutine context.
    callback.invoke(true)

}
