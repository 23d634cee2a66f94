/*
 * Waits out an exponential backoff for a failed HttpDownloadTask and then, if the coroutine is
 * still active, records the retry. The delay doubles on each call from a 2-second base, using the
 * task's own retryCount, and is capped at DownloadConfig's maximum. After the wait, the persisted
 * retry count in downloadInfo is bumped and saved, and a "task_retry" entry for "download_data" is
 * filled with the task's identity, source, progress and counts. Finally the task's retryJob
 * reference is cleared and cancel() is called on the task.
 */
package com.galrifen.download

import com.galrifen.dl.model.DownloadConfig
import com.galrifen.feature.base.publish.PublishHostLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.pow

internal suspend fun CoroutineScope.retryLaunch(task: HttpDownloadTask) {
    // Post-increment means the exponent is the count before this retry: counts 0, 1, 2 give 2000,
    // 4000 and 8000 ms.
    var retryTimeMillis = (2.0.pow(task.retryCount++) * 2000).toLong()
    if (retryTimeMillis > DownloadConfig.getMaxRetryTimeMillis()) {
        retryTimeMillis = DownloadConfig.getMaxRetryTimeMillis()
    }
    delay(retryTimeMillis)
    // If the scope was cancelled during the delay, nothing is counted, saved or reported.
    if (coroutineContext.isActive) {
        task.downloadInfo.retryCount++
        task.saveInfo(task.downloadInfo)
        val taskKey = task.downloadInfo.taskKey
        val url = task.downloadInfo.downloadUrl.url
        val downloadedBytes = task.downloadedBytes
        val downloadTotal = task.downloadInfo.downloadTotal
        val retryCount = task.downloadInfo.retryCount
        val from = task.downloadInfo.downloadSource ?: ""
        val referrer = task.downloadInfo.referer ?: ""
        val downloadType = task.taskId
        val canSpeedUp = task.canSpeedUp()
        PublishHostLocator.getHostBuilder("download_data")
            .put("action_type", "task_retry")
            .put("item_id", taskKey)
            .put("item_src", url)
            .put("referer", referrer)
            .put("item_type", downloadType)
            .put("item_fmt", canSpeedUp.toString())
            .put("from", from)
            .put("vid_size", downloadedBytes.toString())
            .put("save_num", downloadTotal.toString())
            .put("total_num", retryCount.toString())
        // The reference is cleared before cancel() is called.
        task.retryJob = null
        task.cancel()
    }
}
