/*
 * Adapts events from a SimpleDownloadTask to a qigsaw DownloadCallback, so a split download run by
 * the app's own downloader reports back to qigsaw. Progress passes on only the downloaded byte
 * count. FINISH completes the callback. ERROR records a tracking event under the first request's
 * module name and fails the callback with code -1. Any other state is ignored.
 */
package com.veltetor.videoplaymd.common

import com.didiglobal.booster.instrument.c
import com.iqiyi.android.qigsaw.core.splitdownload.DownloadRequest
import com.iqiyi.android.qigsaw.core.splitdownload.DownloadCallback
import com.galrifen.dl.simple.SimpleDownloadListener as DownloadListener
import com.galrifen.dl.simple.DownloadState
import com.galrifen.dl.simple.SimpleDownloadTask
import com.galrifen.player.utils.EventTracker

/**
 * With a null callback, events are still logged and errors are still tracked.
 */
class SplitDownloadListener(val callback: DownloadCallback?, val requests: List<DownloadRequest>) : DownloadListener {
    override fun onProgress(downloaded: Long, total: Long, speed: String) {
        c.logInfo("DynamicInitializationImpl", "onProgress:$downloaded/$total")
        callback?.onProgress(downloaded)
    }

    override fun onStateChanged(downloadTask: SimpleDownloadTask, status: DownloadState) {
        c.logInfo("DynamicInitializationImpl", "onStatus:$status")
        when (status) {
            DownloadState.FINISH -> {
                callback?.onCompleted()
            }
            DownloadState.ERROR -> {
                EventTracker.getInstance().logEventPairs(
                    "dynamic_module_act",
                    "item_name",
                    requests[0].moduleName, "state", "download_fail", "wait_time",
                    downloadTask.lastError.toString()
                )
                callback?.onError(-1)
            }
            else -> {

            }
        }
    }

}
