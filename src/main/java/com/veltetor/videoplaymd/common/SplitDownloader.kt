/*
 * Implements qigsaw's Downloader by turning every DownloadRequest into a SimpleUrl and running
 * them all as one SimpleDownloadTask, whose events go through SplitDownloadListener. The task is
 * stored in SplitRegistry.tasks under the qigsaw task id, which is how cancelDownloadSync later
 * finds and deletes it.
 */
package com.veltetor.videoplaymd.common

import com.iqiyi.android.qigsaw.core.splitdownload.DownloadRequest
import com.iqiyi.android.qigsaw.core.splitdownload.Downloader
import com.iqiyi.android.qigsaw.core.splitdownload.DownloadCallback
import com.galrifen.dl.simple.SimpleDownloadTask
import com.galrifen.dl.simple.SimpleUrl
import java.io.File

class SplitDownloader : Downloader {
    /**
     * Every startDownload overwrites this, so cancelDownloadSync notifies the latest call's
     * callback whatever taskId it is given.
     */
    private var callback: DownloadCallback? = null
    override fun startDownload(
        taskId: Int,
        requests: List<DownloadRequest>,
        downloadCallback: DownloadCallback?
    ) {
        callback = downloadCallback
        val urls = mutableListOf<SimpleUrl>()
        for (request in requests) {
            // The target path is fileDir, then the platform separator, then fileName; for example
            // /data/x and a.zip give /data/x/a.zip. The MD5 travels with it.
            urls.add(
                SimpleUrl(
                    request.url, request.fileDir + File.separator + request.fileName,
                    request.fileMD5
                )
            )
        }
        val downloadTask = SimpleDownloadTask(
            urls, "plugin", SplitDownloadListener(
                downloadCallback,
                requests
            ), 10
        )
        SplitRegistry.tasks.value.put(taskId, downloadTask)
        downloadTask.start()
    }

    override fun getDownloadSizeThresholdWhenUsingMobileData(): Long {
        // 10 × 1024 × 1024 = 10,485,760 bytes.
        return 10L * 1024 * 1024
    }

    override fun deferredDownload(
        taskId: Int,
        requests: List<DownloadRequest>?,
        downloadCallback: DownloadCallback?,
        onlyWhenWifi: Boolean
    ) {

    }

    override fun isDeferredDownloadOnlyWhenUsingWifiData(): Boolean {
        return false
    }

    override fun cancelDownloadSync(taskId: Int): Boolean {
        // Reports canceling before deleting the task and canceled after it, and returns true even
        // when no task is stored under taskId.
        callback?.onCanceling()
        SplitRegistry.tasks.value.get(taskId)?.delete(true)
        callback?.onCanceled()
        return true
    }
}
