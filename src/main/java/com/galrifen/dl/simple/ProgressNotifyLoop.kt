/*
 * Launches a coroutine in the given scope that, once a second until the scope is cancelled, adds
 * up the downloaded sizes of the task's parts. It then reports that total, the task's total length
 * and the formatted speed to the task's callback.
 */
package com.galrifen.dl.simple

import com.galrifen.download.formatFileSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 获取下载进度
 */
internal fun progressNotifyLooper(task: SimpleDownloadTask, scope: CoroutineScope) = scope.launch {
    while (isActive) {
        delay(1000)
        var totalDownloaded = 0L
        task.downloadTasks
            .forEach {
                // A part reporting -1 counts as 0 toward the total.
                val part = it.downloadedSize.let { part ->
                    if (part == -1L) 0L else part
                }
                totalDownloaded += part
            }
        val speedString = task.downloadRecord.getSpeed().formatFileSize(true) + "/s"
        // A speed string starting with "0" leaves retryCount unchanged, and any other speed resets
        // it to 0.
        if (task.retryCount > 0 && !speedString.startsWith("0")){
            task.retryCount = 0
        }
        task.callback.onProgress(totalDownloaded, task.totalLength, speedString)
    }
}
