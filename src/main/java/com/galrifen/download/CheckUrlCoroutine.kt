/*
 * Checks a download URL and hands a CheckResult to onResult on the main thread. If checkExisting
 * is set, a task already stored under the URL's key yields code 10001 from the stored record.
 * Otherwise UrlPrepareModel.prepare builds the result, and torrent content gets a second lookup
 * under the prepared key. Each path calls the callback wrapper exactly once and then returns.
 */
package com.galrifen.download

import android.os.SystemClock
import com.galrifen.dl.db.DbDownloadInfo
import com.galrifen.dl.db.DownloadInfoDaoImpl
import com.galrifen.dl.model.PublishServiceHolder
import com.galrifen.dl.model.UrlPrepareModel
import com.galrifen.dl.publish.CheckResult
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.feature.base.publish.PublishHostLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun checkUrlCoroutine(
    scope: CoroutineScope, downloadUrl: DownloadUrl,
    onResult: (CheckResult) -> Unit,
    checkExisting: Boolean
) {

    // The !! throws a NullPointerException if publishService has not been set, before any event is
    // built.
    val taskKey = PublishServiceHolder.publishService!!.resolveUrl(downloadUrl)
    val originUrl = downloadUrl.url
    PublishHostLocator.getHostBuilder("download_data").put("action_type", "check_url_start").put("item_id", taskKey)
        .put("item_src", originUrl)
        .build()
    val start = SystemClock.uptimeMillis()
    // The wrapper posts to the run scope on Main, so onResult runs later, after this function may
    // already have returned. It records a check_url_end event whose item_name is the result code.
    val callback: (CheckResult) -> Unit = {
        DownloadScopes.getRunScope2().launch(Dispatchers.Main) {
            val itemName = it.resultCode.toString()
            // For example, start 5000 and now 5320 gives wait_time "320"; uptime ignores
            // wall-clock changes.
            val aliveTimes = SystemClock.uptimeMillis() - start
            val itemType = it.contentType
            PublishHostLocator.getHostBuilder("download_data").put("action_type", "check_url_end").put("item_id", taskKey)
                .put("item_src", downloadUrl.url)
                .put("item_name", itemName)
                .put("wait_time", "${aliveTimes}")
                .put("item_type", itemType)
                .build()
            onResult(it)
        }
    }
    var downloadInfo: DbDownloadInfo? = null
    // With checkExisting false, both database lookups are skipped and the prepare result is always
    // returned.
    if (checkExisting) {
        val downloadDatabase = DownloadDispatcher.downloadDatabase
        val downloadInfoDao = downloadDatabase.downloadInfoDao()
        downloadInfo = (downloadInfoDao as DownloadInfoDaoImpl).getByTaskKey(taskKey)
        if (downloadInfo != null) {
            val result = CheckResult(
                10001,
                "Already in the download list",
                taskKey,
                downloadInfo.contentLength,
                downloadInfo.contentType,
                downloadInfo.fileName
            )
            callback(result)
            return
        }
    }

    val urlPrepareModel = UrlPrepareModel
    val prepare = urlPrepareModel.prepare(downloadUrl)
    // Torrent content can carry a key that differs from the one resolved from the URL, so it is
    // looked up again; an empty key is skipped.
    if (checkExisting && prepare.contentType == "application/x-bittorrent" &&
        prepare.taskKey.length > 0
    ) {
        val downloadDatabase = DownloadDispatcher.downloadDatabase
        val downloadInfoDao = downloadDatabase.downloadInfoDao()
        downloadInfo = (downloadInfoDao as DownloadInfoDaoImpl).getByTaskKey(prepare.taskKey)
    }
    // Only the second lookup can set downloadInfo here, because the first one returns early on a
    // hit.
    if (downloadInfo != null) {
        val checkResult = CheckResult(
            10001,
            "Already in the download list",
            prepare.taskKey,
            downloadInfo.contentLength,
            downloadInfo.contentType,
            downloadInfo.fileName
        )
        callback(checkResult)
        return
    }
    callback(prepare)
}
