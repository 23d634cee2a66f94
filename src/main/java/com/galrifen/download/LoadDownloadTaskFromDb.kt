/*
 * Rebuilds unfinished downloads from database records in running, paused, pending, error, retry or
 * network-wait states. Records marked as running become PENDING. Each record is rebuilt as a
 * BitTorrent or HTTP task and stored in taskByKey. Its TaskInfo is added to the running list. The
 * dispatcher then rebalances, publishes the running list and opens its condition variable.
 */
package com.galrifen.download

import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.HttpDownloadTaskImpl as HttpDownloadTask
import com.galrifen.dl.bt.BtModuleHelper

suspend fun loadDownloadTaskFromDb() {
    val dao = DownloadDispatcher.downloadDatabase.downloadInfoDao()
    val downloadInfoList = dao.getByStates(
        "START", "PAUSE", "PENDING", "ERROR",
        "RETRY", "WAIT_NETWORK"
    )
    CommonUtils.logDownloadInfo("loadDownloadTaskFromDb loadCount = ${downloadInfoList.size}")
    val taskInfos = downloadInfoList.map {
        // No worker is active for a freshly loaded record, so a saved running state is turned back
        // into PENDING rather than shown as in progress.
        if (with(DownloadDispatcher) { it.state.isRunningStatus() }) {
            it.state = "PENDING"
        }
        val downloadTask: DownloadTask = if (it.contentType == "application/x-bittorrent") {
            BtModuleHelper.restore(
                it, DownloadDispatcher.taskListener,
                DownloadDispatcher.downloadDatabase
            )
        } else {
            //恢复任务时，需要设置一下进度, 否则刷新的时候可能进度，会从0开始
            HttpDownloadTask(
                it,
                DownloadDispatcher.taskListener,
                DownloadDispatcher.downloadDatabase
            ).apply {
                // Progress is the total of the per-thread readyLength values. For example, threads
                // holding 300 and 700 bytes give progress 1000.
                val readyLength = if (downloadInfo.state == "SUCCESS") {
                    downloadInfo.contentLength
                } else {
                    val threadInfos = downloadDatabase.taskThreadDao().findByTaskKey(downloadInfo.taskKey)
                    threadInfos.sumOf { it.readyLength }
                }
                taskInfo.progress = readyLength
            }
        }
        // Registration happens under the dispatcher lock because taskByKey is shared with other
        // dispatcher code.
        synchronized(DownloadDispatcher.lock) { DownloadDispatcher.taskByKey[it.taskKey] = downloadTask }
        downloadTask.taskInfo
    }
    with(DownloadDispatcher) {
        // 加载历史下载数据
        synchronized(lock) {
            runningTaskInfos.addAll(taskInfos)
        }
        balanceDownloadTasks()
        postRunningTasks()
        // Opened last, so anything released by it sees the tasks already registered and the lists
        // already filled.
        conditionVariable.open()
    }
}
