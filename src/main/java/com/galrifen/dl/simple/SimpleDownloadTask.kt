/*
 * Downloads a list of URLs, each to its own file path, as one task with automatic retry, md5
 * checks and state reporting. start launches one coroutine at a time. It probes each URL's length
 * once and builds a DownloadThread per file that writes into a ".xdl" file. The threads run in
 * parallel while a progress loop runs on Main, and verifyFiles then checks each file and moves it
 * to its final path. Failures thrown in that coroutine reach ExceptionHandler, which either
 * schedules launchRetry or sets ERROR. Every state change goes through notifyStatus to the
 * callback on the main thread and, when reportThreshold is positive, to a "simple_download"
 * report.
 */
package com.galrifen.dl.simple

import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.deleteCompat
import com.galrifen.base.utils.md5OfPath
import com.galrifen.base.utils.renameCompat
import com.galrifen.download.DownloadThread
import com.galrifen.dl.db.DbTaskThread as TaskThread
import com.galrifen.dl.exception.DownloadHttpException
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.NetworkMonitor as NetworkState
import com.galrifen.dl.model.SpeedLimiter
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.download.DownloadScopes.runScope as runScope2
import com.galrifen.base.utils.logInfo
import com.galrifen.base.utils.logError
import com.galrifen.dl.stream.HttpRangeDataSource
import com.galrifen.feature.base.publish.PublishHostLocator
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.pow
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * maxRetry of -1 allows unlimited backed-off retries for retryable HTTP errors; a reportThreshold
 * of zero or less turns off reporting in notifyStatus.
 */
class SimpleDownloadTask(
    val urls: List<SimpleUrl>,
    val from: String,
    val callback: SimpleDownloadListener,
    val maxRetry: Int = -1,
    val reportThreshold: Int = 100
) {
    /**
     * Non-null while a start coroutine runs; start returns early while it is set, and its finally
     * block clears it.
     */
    var startJob: Job? = null
    var retryJob: Job? = null
    /**
     * retryCount is the backoff exponent and is reset only by delete. md5RetryCount is never
     * reset, so md5 retries are capped at three over the task's lifetime.
     */
    var retryCount: Int = 0
    var md5RetryCount: Int = 0

    /**
     * -1 means the DownloadThreads have not been built; an md5 mismatch sets it back to -1 so the
     * next start probes and rebuilds them.
     */
    var totalLength = -1L
    /**
     * The URLs are sorted before joining, so the same entries passed in a different list order
     * give the same id.
     */
    val itemId = urls.sortedWith(ByStartComparator()).joinToString()

    val downloadTasks = ArrayList<DownloadThread>()
    /**
     * One SpeedLimiter is shared by every DownloadThread of this task.
     */
    val downloadRecord = SpeedLimiter()
    /**
     * Set on the first start only, so the reported wait_time on FINISH spans all retries.
     */
    var startTime = -1L

    var lastError: Throwable? = null

    var status: DownloadState = DownloadState.NONE

    init {
        // Reports NONE to the callback before the constructor returns.
        notifyStatus()
    }

    private inner class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        /**
         * Offline, non-HTTP and permanent client errors are not retried, except FileMd5Exception,
         * which gets a fixed 1 s retry at most three times. Other HTTP errors while online retry
         * with backoff while under maxRetry. For example, with maxRetry 2, the third such failure
         * falls through to ERROR.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            logError(TAG, "exception, $exception")
            lastError = exception
            if ((!NetworkState.isConnected())
                || exception !is DownloadHttpException || exception.isPermanentClientError()){
                if(exception is FileMd5Exception){
                    if(md5RetryCount < 3) {
                        md5RetryCount++
                        launchRetry(1000)
                        return
                    }
                }
            } else if (maxRetry == -1 || retryCount < maxRetry) {
                launchRetry(-1)
                return
            }
            // Any case that did not return above ends here in ERROR, set on Main.
            runScope2.launch(Dispatchers.Main) {
                status = DownloadState.ERROR
                notifyStatus()
            }
        }
    }

    /**
     * A delayMillis of -1 selects exponential backoff; any other value is used as a fixed delay.
     * An earlier pending retry is cancelled, so only one is ever waiting.
     */
    fun launchRetry(delayMillis: Long) {
        logInfo(TAG, "launchRetry")
        retryJob?.cancel()
        status = DownloadState.RETRY
        notifyStatus()
        retryJob = runScope2.launch {
            // The post-increment advances the count on each backoff retry: counts 0, 1 and 2 give
            // 2000, 4000 and 8000 ms. Fixed-delay retries leave the count unchanged.
            val retryTime = if (delayMillis == -1L) {
                //重试时间随着次数递增：2,4,8...(s)
                (2000 * 2.0.pow(retryCount++)).toLong()
            } else {
                delayMillis
            }
            // The delay never exceeds DownloadConfig's maximum retry interval.
            delay(
                if (retryTime > DownloadConfig.getMaxRetryTimeMillis()) {
                    //最大重试间隔
                    DownloadConfig.getMaxRetryTimeMillis()
                } else {
                    retryTime
                }
            )
            // A retry cancelled by delete or by a manual start does not go on to call start.
            if (isActive) {
                // Cleared before start because start cancels retryJob, which would otherwise be
                // this very coroutine.
                retryJob = null
                start()
            }
        }
    }

    /**
     * Opens each URL without a range end to read its content length, then builds a DownloadThread
     * over the .xdl file. Lengths of -1 are left out of the total. If every length is unknown, the
     * total is 0, not -1, so the URLs are not probed again.
     */
    private fun initDownloadInfo() {
        if (totalLength != -1L) {
            return
        }

        logInfo(TAG, "initDownloadInfo")

        var total = 0L

        // Prevents duplicate threads when the list is rebuilt after an md5 reset.
        downloadTasks.clear()
        for (file in urls) {
            HttpRangeDataSource(itemId, file.url, 0, -1, null).use {
                val current = it.open()
                val tempPath = file.filePath + ".tmp"
                val tempFile = File(tempPath)
                val destPath = file.filePath + ".xdl"
                val destFile = File(destPath)
                // A leftover .tmp becomes the .xdl if none exists; if both exist, the .tmp is
                // discarded and the .xdl is kept.
                if (tempFile.exists()) {
                    if (!destFile.exists()) {
                        renameCompat(tempFile, CommonEnv.getContext(), destFile)
                    } else {
                        deleteCompat(tempFile, CommonEnv.getContext())
                    }
                }
                val downloadUrl = DownloadUrl(file.url)
                val task = DownloadThread(
                    downloadUrl,
                    destFile,
                    TaskThread(itemId, 0, current.contentLength, destFile.length()),
                    downloadRecord = downloadRecord,
                    source = from,
                    tag = ""
                )
                downloadTasks.add(task)
                if (current.contentLength != -1L) {
                    total += current.contentLength
                }
            }
        }
        totalLength = total
    }

    fun start() {
        // startTime is stamped before the running check, so even an ignored call can set it.
        if (startTime == -1L) {
            startTime = SystemClock.elapsedRealtime()
        }
        if (startJob != null) {
            return
        }
        logInfo(TAG, "start 1")
        // A manual start replaces any pending retry so the download is not started twice.
        retryJob?.cancel()
        retryJob = null
        // Exceptions thrown here reach the handler after the finally block has cleared startJob,
        // so a retry from the handler can call start again.
        val handler = ExceptionHandler()
        startJob = runScope2.launch(handler) {
            status = DownloadState.START
            notifyStatus()
            try {
                // These checks let delete stop the coroutine before it does network or thread
                // setup.
                if (!isActive) {
                    return@launch
                }
                initDownloadInfo()
                if (!isActive) {
                    return@launch
                }
                val jobs = downloadTasks.map {
                    async { it.run() }
                }.toTypedArray()
                val progressNotifyJob = progressNotifyLooper(this@SimpleDownloadTask, this + Dispatchers.Main)
                var result = true
                // If any thread returns false, the coroutine ends with no verification and no
                // state change.
                awaitAll(*jobs).forEach {
                    if (!it) {
                        result = false
                    }
                }
                // Stops progress updates once all threads finished normally.
                progressNotifyJob.cancel()
                if (result) {
                    verifyFiles()
                    logInfo(TAG, "finish")
                    status = DownloadState.FINISH
                    notifyStatus()
                }
            } finally {
                startJob = null
            }
        }
    }

    /**
     * For each URL, the .tmp is first resolved into the .xdl, which is md5-checked and then
     * replaces the target file. With no .xdl, an existing target file is checked in place, and a
     * URL with neither file is skipped. A mismatch resets totalLength, reports the error, removes
     * all three files and throws.
     */
    fun verifyFiles() {
        for (file in urls) {
            val tempPath = file.filePath + ".tmp"
            val tempFile = File(tempPath)
            val destPath = file.filePath + ".xdl"
            val destFile = File(destPath)
            if (tempFile.exists()) {
                if (!destFile.exists()) {
                    renameCompat(tempFile, CommonEnv.getContext(), destFile)
                } else {
                    deleteCompat(tempFile, CommonEnv.getContext())
                }
            }
            val destPath2 = destFile.absolutePath
            val targetFile = File(file.filePath)
            if (destFile.exists()) {
                if (file.md5 != null) {
                    val md5 = md5OfPath(destPath2)
                    if (file.md5 != md5) {
                        totalLength = -1
                        val errorMessage =
                            "File(name=${destFile.name},length=${destFile.length()}) md5 does not match, " +
                                    "request(${file.md5}), found(${md5}), Url(${file.url})"
                        logInfo(TAG, errorMessage)
                        reportMd5Error(errorMessage)
                        cleanFiles(file)
                        throw FileMd5Exception(errorMessage, file)
                    }
                }
                // Any existing file at the target path is removed before the .xdl is renamed onto
                // it.
                if (targetFile.exists()) {
                    deleteCompat(targetFile, CommonEnv.getContext())
                }
                if (!renameCompat(
                        destFile,
                        CommonEnv.getContext(),
                        targetFile
                    )
                ) {
                    val errorMessage = "File($destFile) rename to File($targetFile)"
                    logInfo(TAG, errorMessage)
                    // This is not a DownloadHttpException, so the handler sets ERROR without a
                    // retry.
                    throw FileRenameException(errorMessage, file)
                }
            } else {
                if (!targetFile.exists()) {
                    continue
                }
                if (file.md5 != null) {
                    val md5 = md5OfPath(targetFile.absolutePath)
                    if (file.md5 != md5) {
                        totalLength = -1
                        val errorMessage =
                            "File(name=${targetFile.name},length=${targetFile.length()}) md5 does not match, " +
                                    "request(${file.md5}), found(${md5}), Url(${file.url})"
                        logInfo(TAG, errorMessage)
                        reportMd5Error(errorMessage)
                        cleanFiles(file)
                        throw FileMd5Exception(errorMessage, file)
                    }
                }
            }
        }
    }

    /**
     * Cancels and joins the running start coroutine before removing files, so no thread is still
     * writing them. md5RetryCount is not reset.
     */
    fun delete(deleteFile: Boolean) {
        logInfo(TAG, "delete, deleteFile=$deleteFile")
        retryJob?.cancel()
        retryJob = null
        retryCount = 0
        runScope2.launch() {
            startJob?.run {
                cancel()
                join()
            }
            startJob = null
            if (deleteFile) {
                urls.forEach {
                    cleanFiles(it)
                }
            }
            status = DownloadState.DELETE
            notifyStatus()
        }
    }

    /**
     * Removes the target, .tmp and .xdl files; a lone .tmp is first renamed to .xdl and then
     * removed as the .xdl.
     */
    private fun cleanFiles(file: SimpleUrl) {
        val targetFile = File(file.filePath)
        if (targetFile.exists()) {
            deleteCompat(targetFile, CommonEnv.getContext())
        }
        val tempPath = file.filePath + ".tmp"
        val tempFile = File(tempPath)
        val destPath = file.filePath + ".xdl"
        val destFile = File(destPath)
        if (tempFile.exists()) {
            if (!destFile.exists()) {
                renameCompat(tempFile, CommonEnv.getContext(), destFile)
            } else {
                deleteCompat(tempFile, CommonEnv.getContext())
            }
        }
        if (destFile.exists()) {
            deleteCompat(destFile, CommonEnv.getContext())
        }
    }

    private fun notifyStatus() {
        // On the main thread the callback runs at once. Otherwise it is posted, and it reads
        // status when it runs, so it may see a later state.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            callback.onStateChanged(this, status)
        } else {
            runScope2.launch(Dispatchers.Main) {
                callback.onStateChanged(this@SimpleDownloadTask, status)
            }
        }

        // The callback is always notified; only the report is skipped when reporting is off.
        if (reportThreshold <= 0) {
            return
        }
        val builder = PublishHostLocator.getHostBuilder("simple_download")
            .put("action_type", status.name)
            .put("item_id", itemId)
            .put("total_num", urls.size.toString())
            .put("from", from)
        // ERROR and RETRY reports carry the last error's stack trace and message.
        if (status == DownloadState.ERROR || status == DownloadState.RETRY) {
            lastError?.let { error ->
                builder.put("ext0", Log.getStackTraceString(error))
                builder.put("tag_name", error.message)
            }
        }
        // wait_time is the elapsed time in ms since the first start.
        if (status == DownloadState.FINISH && startTime > 0) {
            builder.put("wait_time", (SystemClock.elapsedRealtime() - startTime).toString())
        }
        builder.setMode(reportThreshold)
    }

    /**
     * Sent as its own report; it carries the mismatch message and the current DownloadThreads, and
     * its state is not passed through notifyStatus.
     */
    private fun reportMd5Error(message: String) {
        PublishHostLocator.getHostBuilder("simple_download")
            .put("action_type", "md5_exception")
            .put("item_id", itemId)
            .put("total_num", urls.size.toString())
            .put("from", from)
            .put("item_fmt", message)
            .put("item_src", downloadTasks.joinToString())
            .setMode(reportThreshold)
    }

    companion object {
        private const val TAG = "SimpleDownloadTask"
    }
}
