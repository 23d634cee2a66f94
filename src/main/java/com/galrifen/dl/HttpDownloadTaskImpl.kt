/*
 * Runs one download task. A coroutine probes the resource once to learn its length, type,
 * resumability and file name. It then builds or restores DownloadThread workers for the file's
 * ranges, runs them in parallel and passes the finished file to the file-processing chain. start()
 * launches the shared downloadJob, and pause(), cancel() and doRun() stop it. A
 * CoroutineExceptionHandler turns failures into RETRY with a growing delay, WAIT_NETWORK or ERROR.
 * Every state change goes through setStatus, which saves the DbDownloadInfo, copies it into the
 * TaskInfo that listeners receive and reports statistics.
 */
package com.galrifen.dl

import android.util.Log
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.cache.CacheManager
import com.galrifen.dl.cache.TaskSpanCache
import com.galrifen.dl.db.DbDownloadInfo
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.db.DbTaskThread as TaskThread
import com.galrifen.dl.exception.DownloadFileException
import com.galrifen.dl.exception.DownloadHttpException
import com.galrifen.dl.exception.DownloadWifiOnlyException
import com.galrifen.dl.hls.HlsTags
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.DownloadStatistics
import com.galrifen.dl.model.ExceptionReporter as ErrorPublication
import com.galrifen.dl.model.MetadataCache
import com.galrifen.dl.model.NetworkMonitor as NetworkState
import com.galrifen.dl.model.SpeedLimiter
import com.galrifen.dl.processor.file.FileTaskChain
import com.galrifen.dl.processor.openresult.OpenResultChain
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.dl.stream.HttpRangeDataSource
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.recg.ConfigPreconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.download.TaskInfoChangeListener
import com.galrifen.download.DownloadScopes
import com.galrifen.download.DownloadTask
import com.galrifen.download.DownloadThread
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import java.io.File
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.pow

/**
 * A download of one DbDownloadInfo over HTTP, HLS or a source supplied by
 * DownloadConfig.taskCallback. The same instance is reused across start, pause and restart, so its
 * worker list and retry counter outlive a single run.
 */
internal class HttpDownloadTaskImpl(
    dbDownloadInfo: DbDownloadInfo,
    taskInfoChangeListener: TaskInfoChangeListener,
    downloadDatabase: DownloadDatabase
) : DownloadTask(taskInfoChangeListener, downloadDatabase) {
    override val downloadInfo: DbDownloadInfo = dbDownloadInfo

    /**
     * True when the configured task callback claims this URL. Such tasks open their stream through
     * the callback and never get the CacheManager span cache.
     */
    private val isCustomSource: Boolean = DownloadConfig.taskCallback?.isPublishable(dbDownloadInfo.downloadUrl) == true
    /**
     * The single TaskInfo object handed to listeners. setStatus, initDownloadInfo and
     * processDownloadFile write into it, so listeners always receive the same object with its
     * fields updated.
     */
    private val taskInfoPublisher = TaskInfo.fromDbInfo(dbDownloadInfo)

    /**
     * The running download coroutine, or null when idle. start() refuses to launch while it is
     * set, and the job clears it in its finally block only if it is still the current job.
     */
    private var downloadJob: Job? = null
    /**
     * A pending delayed restart after a retryable error. Every start, pause, cancel and delete
     * cancels it.
     */
    private var retryJob: Job? = null
    /**
     * Drives the retry back-off. start() keeps the value so the waits keep doubling, while
     * pause(), cancel() and doRun() reset it to 0.
     */
    private var retryCount = 0
    /**
     * Filled once by initDownloadThreads and kept for later starts of this instance, so a restart
     * reuses the same workers.
     */
    private val downloadThreads by lazy {
        arrayListOf<DownloadThread>()
    }
    private val isHls: Boolean
    /**
     * Held for the whole body of a download job. A job launched right after pause(), which cancels
     * without joining, waits here until the old job has run its finally block.
     */
    private val mutex = Mutex()
    /**
     * Passed to every DownloadThread of this task, so one byte limit covers all ranges together.
     */
    val speedTracker: SpeedLimiter = SpeedLimiter()
    /**
     * Set by processDownloadFile only for a DownloadFileException with code 1. setStatus copies it
     * into the error fields when the state is SUCCESS.
     */
    private var lastException: DownloadFileException? = null
    /**
     * The latest failure of processDownloadFile, used as the cause when a finished download ends
     * in ERROR.
     */
    private var processFileException: DownloadFileException? = null
    init {
        // A null or non-positive limit leaves the tracker at its default.
        downloadInfo.limitBytesPerSec?.run {
            if (this > 0) {
                speedTracker.bytesLimit = this
            }
        }
        speedTracker.onProgress = {
            val fps = if (it in 10..19) {
                1
            } else if (it in 20..29) {
                2
            } else if (it in 30..39) {
                3
            } else if (it in 40..49) {
                4
            } else {
                0
            }
            PublishHostLocator.getHostBuilder("download_data")
                .put("action_type", "speed_up_fail")
                .put("item_id", downloadInfo.taskKey)
                .put("item_src", downloadInfo.downloadUrl.url)
                .put("referer", downloadInfo.referrer ?: "")
                .put("item_type", taskId)
                .put("item_fmt", canSpeedUp().toString())
                .put("from", downloadInfo.downloadSource ?: "")
                .put("item_type", fps.toString())
                .build()
        }

        // The task counts as HLS when the URL ends with .m3u8, or when the stored content type
        // contains any playlist MIME type, with both sides lowercased before comparing.
        isHls = downloadInfo.downloadUrl.url.endsWith(".m3u8") ||
                HlsTags.playlistMimeTypes.any {
                    downloadInfo.contentType.lowercase(Locale.getDefault()).contains(it.lowercase(Locale.getDefault()))
                }
    }

    /**
     * Label used in statistics. A custom source takes precedence over HLS, so a callback-handled
     * .m3u8 URL is reported as custom.
     */
    override val taskId: String get() {
        return when {
            isCustomSource -> "custom"
            isHls -> "hls"
            else -> "http"
        }
    }

    /**
     * Returns the current state string, such as START or PAUSE.
     */
    override val taskName: String get() {
        return downloadInfo.state
    }

    override val taskInfo: TaskInfo get() {
        return taskInfoPublisher
    }

    /**
     * Deletes the task. It cancels any retry, then cancels and joins the job so no worker is still
     * running. Next it drops the span cache and both database row sets. With deleteFile it also
     * removes the finished file plus the .tmp and .xdl working files of the main file and of every
     * attachment. The delete statistic is sent last, with the state the task had at that point.
     */
    override suspend fun doRun(deleteFile: Boolean) {
        CommonUtils.logDownloadInfo("HttpDownloadTaskImpl delete, taskKey = ${downloadInfo.taskKey}")
        cancelRetry(true)
        // join() waits for the job's finally block, which must finish before the rows and files
        // below are removed.
        downloadJob?.run {
            cancel()
            join()
        }
        downloadJob = null

        CacheManager.instance.removeTask(downloadInfo.taskKey)

        downloadDatabase.downloadInfoDao().delete(downloadInfo)
        downloadDatabase.taskThreadDao().deleteByTaskKey(downloadInfo.taskKey)

        if(deleteFile) {
            val downloadedPath = downloadInfo.resolvedFileDir
            // For each attachment, a leftover .tmp is first folded into .xdl, or dropped when .xdl
            // already exists, and then .xdl is deleted. Both working files end up gone.
            downloadInfo.downloadUrl.attachmentUrls?.forEach {
                val path = File(downloadInfo.resolvedFileDir, it.filename ?: "").absolutePath
                val tmpFile = File("$path.tmp")
                val xdlFile = File("$path.xdl")
                if(tmpFile.exists()) {
                    if (!xdlFile.exists()) {
                        CommonUtils.renameCompat(tmpFile, CommonEnv.getContext(), xdlFile)
                    } else {
                        CommonUtils.deleteCompat(tmpFile, CommonEnv.getContext())
                    }
                }
                if(xdlFile.exists()) {
                    CommonUtils.deleteCompat(xdlFile, CommonEnv.getContext())
                }
            }
            // The finished file sits under its final name and is deleted only if present.
            val downloadedFile = File(downloadedPath, downloadInfo.fileName)
            if(downloadedFile.exists()) {
                CommonUtils.deleteCompat(downloadedFile, CommonEnv.getContext())
            }

            // The main file's working files get the same treatment as the attachments' above.
            val downloadingPath = File(downloadedPath, downloadInfo.fileName).absolutePath
            val tmpFile = File("$downloadingPath.tmp")
            val xdlFile = File("$downloadingPath.xdl")
            if(tmpFile.exists()) {
                if (!xdlFile.exists()) {
                    CommonUtils.renameCompat(tmpFile, CommonEnv.getContext(), xdlFile)
                } else {
                    CommonUtils.deleteCompat(tmpFile, CommonEnv.getContext())
                }
            }
            if(xdlFile.exists()) {
                CommonUtils.deleteCompat(xdlFile, CommonEnv.getContext())
            }
        }
        DownloadStatistics.instance.reportDelete(downloadInfo.taskKey, downloadInfo.downloadUrl.url, deleteFile, downloadInfo.state, downloadInfo.downloadSource ?: "", downloadInfo.referrer ?: "", taskId, canSpeedUp())
    }

    /**
     * Stops the download and marks it PAUSE. A second call while already paused returns before any
     * logging, statistics or saving. The job is canceled without waiting, so its finally block may
     * still run after PAUSE is set.
     */
    override fun pause() {
        synchronized(this) {
            if(downloadInfo.state == "PAUSE") {
                return
            }
            CommonUtils.logDownloadInfo("HttpDownloadTaskImpl pause, taskKey = ${downloadInfo.taskKey}")
            cancelRetry(true)
            downloadJob?.cancel()
            downloadJob = null
            setStatus("PAUSE", null)
            DownloadStatistics.instance.reportPause(downloadInfo.taskKey, downloadInfo.downloadUrl.url, downloadInfo.downloadSource ?: "", downloadInfo.referrer ?: "", taskId, canSpeedUp())
        }
    }

    /**
     * Like pause(), but it sets PENDING and has no early return, so repeated calls report PENDING
     * again each time.
     */
    override fun cancel() {
        synchronized(this) {
            CommonUtils.logDownloadInfo("HttpDownloadTaskImpl pending, taskKey = ${downloadInfo.taskKey}")
            cancelRetry(true)
            downloadJob?.cancel()
            downloadJob = null
            setStatus("PENDING", null)
            DownloadStatistics.instance.reportPending(downloadInfo.taskKey, downloadInfo.downloadUrl.url, downloadInfo.downloadSource ?: "", downloadInfo.referrer ?: "", taskId, canSpeedUp())
        }
    }

    /**
     * Launches the download coroutine unless one is already set, under the same lock as pause(),
     * cancel() and the job's finally block. It keeps retryCount so an automatic restart continues
     * the back-off.
     */
    override fun start() {
        synchronized(this) {
            if (downloadJob != null) {
                return
            }
            CommonUtils.logDownloadInfo("HttpDownloadTaskImpl start, taskKey = ${downloadInfo.taskKey}")
            cancelRetry(false)
            // Receives failures that end the job. Cancellation from pause, cancel or delete is not
            // delivered here, so those never become ERROR. A DownloadWifiOnlyException, or a
            // DownloadHttpException while offline, gives WAIT_NETWORK. An online
            // DownloadHttpException that is not a permanent client error gives RETRY. Anything
            // else, such as the DownloadFileException from verifyFiles, gives ERROR.
            val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
                val isHttpException = throwable is DownloadHttpException
                // Wifi-only errors and http errors without a connection wait for the network
                if (throwable !is DownloadWifiOnlyException && (!isHttpException || NetworkState.isConnected())) {
                    if (throwable is DownloadHttpException && !throwable.isPermanentClientError()) {
                        setStatus("RETRY", throwable)
                        // The retry goes through start(), which does nothing while downloadJob is
                        // still set. retryCount keeps growing because start() calls
                        // cancelRetry(false), so the wait grows 2s, 4s, 8s ... up to the max.
                        retryJob = DownloadScopes.runScope.launch {
                            retryCount++
                            delay(minOf((2000 * 2.0.pow(retryCount - 1)).toLong(), DownloadConfig.getMaxRetryTimeMillis()))
                            start()
                        }
                    } else {
                        CommonUtils.logDownloadErrorDefault("HttpDownloadTaskImpl download error, taskKey = ${downloadInfo.taskKey}, $throwable")
                        setStatus("ERROR", throwable)
                        val url = downloadInfo.downloadUrl.url
                        val taskKey = downloadInfo.taskKey
                        // Error statistics are sent only when the reporter does not ask to skip
                        // them.
                        if (!ErrorPublication.shouldSkipReport()) {
                            ErrorPublication.createStatistics(throwable, "task")
                                .put("item_id", taskKey)
                                .put("item_src", url)
                                .also { it.setMode(5) }.build()
                        }
                    }
                } else {
                    setStatus("WAIT_NETWORK", throwable)
                    // Throws inside the handler when the network monitor has no context yet.
                    check(NetworkState.context != null) { "please call init method first!!" }
                    DownloadStatistics.instance.reportWaitNet(
                        downloadInfo.taskKey,
                        downloadInfo.downloadUrl.url,
                        downloadInfo.downloadSource ?: "",
                        NetworkState.networkType,
                        downloadInfo.referrer ?: "",
                        taskId,
                        canSpeedUp()
                    )
                }
            }

            // The job body runs one step at a time and checks isActive between steps, so a pause
            // during setup stops before the next network or database call.
            downloadJob = DownloadScopes.runScope.launch(coroutineExceptionHandler) {
                mutex.lock()
                try {
                    // Paired with speedTracker.resume() in the finally block, which runs however
                    // the job ends.
                    speedTracker.pause()

                    // Early returns still pass through the finally block below, so the mutex is
                    // released.
                    if (!isActive) return@launch

                    DownloadStatistics.instance.reportStart(downloadInfo.taskKey, downloadInfo.downloadUrl.url, downloadInfo.downloadSource ?: "", downloadInfo.referrer ?: "", taskId, canSpeedUp())
                    setStatus("START", null)

                    if (!isActive) return@launch
                    // Probes the resource only on the first run. It also fills in the file name
                    // that initDownloadThreads requires.
                    initDownloadInfo()

                    if (!isActive) return@launch
                    initDownloadThreads()
                    // Runs after the workers exist, because it measures progress through them.
                    verifyFiles()

                    if (!isActive) return@launch
                    // Publishes progress while the threads run
                    val progressJob = launch(Dispatchers.Main) {
                        while (isActive) {
                            taskInfoPublisher.progress = getDownloadedBytes()
                            notifyTaskInfoChanged()
                            delay(1000L)
                        }
                    }

                    var isCompleted = true
                    // HLS workers run in the groups that CommonUtils.splitList returns, one group
                    // after another, with each group running in parallel. Every group still runs
                    // after an earlier group reports false.
                    if (isHls) {
                        Log.d("download_sdk", "start download m3u8s st file")
                        for (splitDownloadThreads in CommonUtils.splitList(downloadThreads, 2)) {
                            if (!AsyncAndAwaitCoroutine(splitDownloadThreads)) {
                                isCompleted = false
                            }
                        }
                    }else {
                        if(!AsyncAndAwaitCoroutine(downloadThreads)) {
                            isCompleted = false
                        }
                    }

                    // The final count is published once more, since the periodic loop may be up to
                    // a second behind.
                    taskInfoPublisher.progress = getDownloadedBytes()
                    // Only a run where every worker returned true goes on to file processing and
                    // SUCCESS.
                    if(isCompleted) {
                        accumulateElapsed(downloadInfo, true)
                        CacheManager.instance.removeTask(downloadInfo.taskKey)
                        val downloadedFile = processDownloadFile()
                        if (downloadedFile == null) {
                            setStatus("ERROR", processFileException)
                        } else {
                            setStatus("SUCCESS", null)
                        }
                        // Total time is measured from the task's creation, separately from the
                        // accumulated download duration.
                        if (downloadedFile != null) DownloadStatistics.instance.reportSuccess(
                            downloadInfo.taskKey,
                            downloadInfo.downloadUrl.url,
                            downloadInfo.contentLength,
                            System.currentTimeMillis() - downloadInfo.createTime,
                            downloadInfo.downloadDuration,
                            downloadInfo.retryCount,
                            downloadInfo.downloadSource ?: "",
                            downloadInfo.referrer ?: "",
                            taskId,
                            downloadInfo.contentType,
                            canSpeedUp()
                        )
                    }
                    progressJob.cancel()
                } finally {
                    accumulateElapsed(downloadInfo, true)
                    synchronized(this@HttpDownloadTaskImpl) {
                        // pause() followed by start() can install a newer job before this one
                        // ends. Comparing identity stops this old job from clearing the new job's
                        // reference.
                        if (downloadJob === coroutineContext[Job]) {
                            downloadJob = null
                        }
                    }
                    // Unlocking lets a job waiting in mutex.lock() proceed.
                    mutex.unlock()
                    speedTracker.resume()
                }
            }
        }
    }

    // Runs the given threads in parallel, true when all of them finished
    private suspend fun AsyncAndAwaitCoroutine(threads: List<DownloadThread>): Boolean = coroutineScope {
        // If one worker throws, coroutineScope cancels the others and rethrows, which ends the job
        // through the exception handler.
        threads.map { downloadThread ->
            async { downloadThread.download() }
        }.awaitAll().all { it }
    }

    /**
     * Only start() passes false. Every stop path resets the counter.
     */
    private fun cancelRetry(resetRetryCount: Boolean) {
        retryJob?.cancel()
        retryJob = null
        if(resetRetryCount) {
            retryCount = 0
        }
    }

    /**
     * Once any progress is recorded, either the .xdl or the finished file must exist. Otherwise a
     * DownloadFileException ends the job in ERROR. With no progress recorded, nothing is checked.
     */
    private fun verifyFiles() {
        val downloadedBytes = getDownloadedBytes()
        if (downloadedBytes > 0) {
            val downloadingPath = File(downloadInfo.resolvedFileDir, downloadInfo.fileName).absolutePath
            val tmpFile = File("$downloadingPath.tmp")
            val xdlFile = File("$downloadingPath.xdl")
            if (tmpFile.exists()) {
                if (!xdlFile.exists()) {
                    CommonUtils.renameCompat(tmpFile, CommonEnv.getContext(), xdlFile)
                } else {
                    CommonUtils.deleteCompat(tmpFile, CommonEnv.getContext())
                }
            }
            if(xdlFile.exists() || File(downloadInfo.resolvedFileDir, downloadInfo.fileName).exists()) {
                return
            } else {
                throw DownloadFileException(File(downloadInfo.resolvedFileDir, downloadInfo.fileName), "File is deleted in download")
            }
        }
    }

    // For hls the number of finished segments, otherwise the downloaded byte count
    private fun getDownloadedBytes(): Long {
        return if(isHls) {
            downloadThreads.count { downloadThread ->
                downloadThread.isFinished()
            }.toLong()
        } else {
            downloadThreads.sumOf { downloadThread ->
                val downloadedLength = downloadThread.downloadedLength
                // A worker reporting -1 counts as 0, so it adds nothing to the sum.
                if(downloadedLength == -1L) {
                    0L
                } else {
                    downloadedLength
                }
            }
        }
    }

    /**
     * Probes the resource once. It opens a stream from offset 0 with no length limit, closes it
     * right away and keeps only the open result. The first converter in DownloadConfig.pendingList
     * gets that result with the TaskInfo. The length, MIME type, resumability, file name and extra
     * info it sets are copied into downloadInfo and saved, so later runs find contentLength other
     * than -1 and skip the probe.
     */
    private fun initDownloadInfo() {
        if (downloadInfo.contentLength != -1L) {
            return
        }
        val taskKey = downloadInfo.taskKey

        val dataSource = if (isCustomSource) {
            val provider = DownloadConfig.taskCallback
            check(provider != null) { "customDataSourceProvider is null!!!" }
            provider.openStream(
                taskKey,
                downloadInfo.downloadUrl,
                0L,
                -1L
            )
        } else {
            HttpRangeDataSource(
                taskKey,
                downloadInfo.downloadUrl.url,
                0L,
                -1L,
                downloadInfo.downloadUrl.requestHeader
            )
        }

        val openResult = dataSource.open()

        dataSource.close()

        // Set before the chain runs so converters can see the attachment list.
        taskInfoPublisher.url.attachmentUrls = downloadInfo.downloadUrl.attachmentUrls
        DownloadConfig.pendingList[0].convert(
            OpenResultChain(
                1,
                openResult,
                taskInfoPublisher
            )
        )
        downloadInfo.contentLength = taskInfoPublisher.contentLength
        downloadInfo.contentType = taskInfoPublisher.mimeType
        downloadInfo.partSupport = taskInfoPublisher.resumable
        downloadInfo.fileName = taskInfoPublisher.fileName
        downloadInfo.extInfoData = taskInfoPublisher.extInfo
        saveInfo(downloadInfo)
        // initDownloadThreads takes its length from MetadataCache.getFileSize, not from
        // downloadInfo.contentLength.
        MetadataCache.saveOpenResult(downloadInfo.downloadUrl, openResult)
        notifyTaskInfoChanged()
        CommonUtils.logDownloadInfo("downloadInfoInit: $downloadInfo")

    }

    /**
     * Builds the workers once per instance. It first uses the thread rows saved for this taskKey.
     * Only when there are none does it split the file into new ranges, saving each range as a row
     * before creating its worker. Throws when fileDir or fileName is empty.
     */
    private fun initDownloadThreads() {
        if(downloadThreads.isNotEmpty()) {
            return
        }
        val taskKey = downloadInfo.taskKey
        if(downloadInfo.fileDir.isEmpty() || downloadInfo.fileName.isEmpty()) {
            error("filename can't be empty!")
        }
        val taskSpanCache = if(isCustomSource) null else CacheManager.instance.getTask(taskKey)
        val downloadingPath = File(downloadInfo.resolvedFileDir, downloadInfo.fileName).absolutePath
        val tmpFile = File("$downloadingPath.tmp")
        val xdlFile = File("$downloadingPath.xdl")
        if(tmpFile.exists()) {
            if (!xdlFile.exists()) {
                CommonUtils.renameCompat(tmpFile, CommonEnv.getContext(), xdlFile)
            } else {
                CommonUtils.deleteCompat(tmpFile, CommonEnv.getContext())
            }
        }

        // Restore the threads saved by an earlier run
        val taskThreads = downloadDatabase.taskThreadDao().findByTaskKey(taskKey)
        for (threadInfo in taskThreads) {
            val downloadUrl: DownloadUrl
            val finalTaskSpanCache: TaskSpanCache?
            if(threadInfo.extUrl.isNotEmpty()) {
                downloadUrl = DownloadUrl(threadInfo.extUrl)
                finalTaskSpanCache = null
            } else {
                downloadUrl = downloadInfo.downloadUrl
                finalTaskSpanCache = taskSpanCache
            }
            val file: File
            if(threadInfo.extFilename.isNotEmpty()) {
                val extDownloadingPath = File(downloadInfo.resolvedFileDir, threadInfo.extFilename).absolutePath
                val extTmpFile = File("$extDownloadingPath.tmp")
                file = File("$extDownloadingPath.xdl")
                if(extTmpFile.exists()) {
                    if (!file.exists()) {
                        CommonUtils.renameCompat(extTmpFile, CommonEnv.getContext(), file)
                    } else {
                        CommonUtils.deleteCompat(extTmpFile, CommonEnv.getContext())
                    }
                }
            } else {
                file = xdlFile
            }

            downloadThreads.add(
                DownloadThread(
                    downloadUrl,
                    file,
                    threadInfo,
                    finalTaskSpanCache,
                    speedTracker,
                    downloadInfo.requestRangeAlign,
                    downloadInfo.requestRangeLength,
                    downloadInfo.downloadSource ?: "",
                    downloadInfo.referrer ?: "",
                    downloadDatabase = downloadDatabase,
                    isToPublish = true
                )
            )
        }

        // Restored rows already cover the main file and its attachments, so nothing new is
        // created.
        if(downloadThreads.isNotEmpty()) {
            return
        }

        val contentLength = MetadataCache.getFileSize(downloadInfo.downloadUrl)

        // Split into ranges when the file can be resumed and its length is known
        if (downloadInfo.partSupport && contentLength != -1L) {
            // -1 means the value is not loaded yet. The remote value, defaulting to 2097152 bytes,
            // is then stored in DownloadConfig and reused by every later task.
            if (DownloadConfig.multiThreadMinLength == -1L) {
                ConfigPreconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                DownloadConfig.multiThreadMinLength =
                    RemoteConfig.getConfig("base", "download_sdk")
                        .getLong(
                            "multi_thread_min_length",
                            2097152L
                        )
                CommonUtils.logDownloadDebug("config get multi_thread_min_length = ${DownloadConfig.multiThreadMinLength}")
            }
            // Files up to the minimum length get one range. Larger files use the task's configured
            // thread count.
            val threadCount = if (contentLength > DownloadConfig.multiThreadMinLength) {
                downloadInfo.threadCount
            } else {
                1
            }

            // An unaligned split adds 1 per range to cover the remainder. For example, 10,000,000
            // bytes over 3 threads gives a length of 3,333,334, so the ranges are 3,333,334,
            // 3,333,334 and 3,333,332 bytes.
            val threadLength = when {
                threadCount == 1 -> {
                    contentLength
                }

                threadCount > 1 -> {
                    if (downloadInfo.requestRangeAlign) {
                        val requestRangeLength = downloadInfo.requestRangeLength
                        if (requestRangeLength != -1L) {
                            // An aligned split rounds each range up to whole request ranges. For
                            // example, 10,000,000 bytes, 3 threads and 1,048,576-byte requests
                            // give ceil(3.18) = 4 blocks, or 4,194,304 bytes per range, and the
                            // last range is 1,611,392 bytes.
                            ceil(
                                contentLength.toDouble() / downloadInfo.threadCount.toDouble() / requestRangeLength.toDouble()
                            ).toLong() * downloadInfo.requestRangeLength
                        } else {
                            contentLength / threadCount + 1
                        }
                    } else {
                        contentLength / threadCount + 1
                    }
                }

                else -> {
                    contentLength / threadCount + 1
                }
            }
            var offset = 0L
            var i = 0
            // The loop stops once the whole length is covered, so there can be fewer ranges than
            // threadCount. For example, 5,000,000 bytes, 4 threads and 4,194,304-byte requests
            // give only two ranges, of 4,194,304 and 805,696 bytes.
            while (i < threadCount && offset < contentLength) {
                // The last range is trimmed to what remains.
                val finalLength = if (offset + threadLength > contentLength) {
                    contentLength - offset
                } else {
                    threadLength
                }
                val threadInfo = TaskThread(taskKey, offset, finalLength)
                CommonUtils.logDownloadInfo("initDownloadThread taskKey=$taskKey,$threadInfo")
                downloadDatabase.taskThreadDao().insertAll(threadInfo)
                downloadThreads.add(
                    DownloadThread(
                        downloadInfo.downloadUrl,
                        xdlFile,
                        threadInfo,
                        taskSpanCache,
                        speedTracker,
                        downloadInfo.requestRangeAlign,
                        downloadInfo.requestRangeLength,
                        downloadInfo.downloadSource ?: "",
                        downloadInfo.referrer ?: "",
                        downloadDatabase = downloadDatabase,
                        isToPublish = true
                    )
                )
                offset += finalLength
                i++
            }
        } else {
            // Without range support or a known length, one worker takes the whole file. Its row
            // gets whatever length MetadataCache reported, -1 included.
            val threadInfo = TaskThread(taskKey, 0, contentLength)
            downloadDatabase.taskThreadDao().insertAll(threadInfo)
            downloadThreads.add(
                DownloadThread(
                        downloadInfo.downloadUrl,
                        xdlFile,
                        threadInfo,
                        taskSpanCache,
                        speedTracker,
                        downloadInfo.requestRangeAlign,
                        downloadInfo.requestRangeLength,
                        downloadInfo.downloadSource ?: "",
                        downloadInfo.referrer ?: "",
                        downloadDatabase = downloadDatabase,
                        isToPublish = true
                    ))
            CommonUtils.logDownloadInfo("initDownloadThread taskKey=$taskKey,$threadInfo")
        }
        // Each attachment with a filename gets its own row carrying extUrl and extFilename, which
        // is what lets the restore loop above rebuild it. Attachments without a filename are
        // skipped.
        downloadInfo.downloadUrl.attachmentUrls?.forEach { attachment ->
            attachment.filename?.let {
                val attachmentLength = MetadataCache.getFileSize(DownloadUrl(attachment.url))
                val threadInfo = TaskThread(taskKey, 0, attachmentLength, extUrl = attachment.url, extFilename = it)
                CommonUtils.logDownloadInfo("initDownloadThread taskKey=$taskKey,$threadInfo")
                downloadDatabase.taskThreadDao().insertAll(threadInfo)
                val downloadingPath = File(downloadInfo.resolvedFileDir, it).absolutePath
                val tmpFile = File("$downloadingPath.tmp")
                val xdlFile = File("$downloadingPath.xdl")
                if(tmpFile.exists()) {
                    if (!xdlFile.exists()) {
                        CommonUtils.renameCompat(tmpFile, CommonEnv.getContext(), xdlFile)
                    } else {
                        CommonUtils.deleteCompat(tmpFile, CommonEnv.getContext())
                    }
                }
                downloadThreads.add(
                    DownloadThread(
                        DownloadUrl(attachment.url),
                        xdlFile,
                        threadInfo,
                        null,
                        speedTracker,
                        downloadInfo.requestRangeAlign,
                        downloadInfo.requestRangeLength,
                        downloadInfo.downloadSource ?: "",
                        downloadInfo.referrer ?: "",
                        downloadDatabase = downloadDatabase,
                        isToPublish = true
                    )
                )
            }
        }
    }

    /**
     * True only when a positive per-second limit is set and speedTracker.getRemainingTime() is not
     * above zero. The result is attached to every statistics report.
     */
    fun canSpeedUp(): Boolean {
        val limitBytesPerSec = downloadInfo.limitBytesPerSec
        return limitBytesPerSec != null && limitBytesPerSec > 0 && speedTracker.getRemainingTime() <= 0
    }

    private fun notifyTaskInfoChanged() {
        taskInfoChangeListener.onTaskUpdated(taskInfoPublisher)
    }

    /**
     * Hands the TaskInfo to the first file processor in DownloadConfig.pendingItems and returns
     * the file it resolves, or null when it throws DownloadFileException. When the resolved file
     * exists, its directory and name become the task's location, and the setStatus call that
     * follows saves them.
     */
    private fun processDownloadFile(): File? {
        try {
            lastException = null
            processFileException = null
            val resolvedFile =
                DownloadConfig.pendingItems[0].resolve(
                    FileTaskChain(
                        1,
                        taskInfoPublisher
                    )
                )
            if (resolvedFile.exists()) {
                downloadInfo.fileDir = resolvedFile.parentFile?.absolutePath ?: ""
                downloadInfo.fileName = resolvedFile.name
                taskInfoPublisher.fileDir = downloadInfo.fileDir
                taskInfoPublisher.fileName = downloadInfo.fileName
            }
            return resolvedFile
        } catch (e: DownloadFileException) {
            processFileException = e
            // Only code 1 is kept for setStatus. Every failure, whatever its code, becomes the
            // ERROR cause through processFileException.
            if (e.code == 1) {
                lastException = e
            }
            CommonUtils.logDownloadInfo("processDownloadFile exception = $e")
        }
        return null
    }

    /**
     * Every state change in this class goes through here. START and SUCCESS refresh updateTime.
     * ERROR converts the throwable into an error code and reason and reports it. Other states
     * clear the error fields unless SUCCESS carries lastException. The result is always saved and
     * sent to listeners.
     */
    private fun setStatus(state: String, throwable: Throwable?) {
        if (state == "START"
            || state == "SUCCESS"
        ) {
            downloadInfo.updateTime = System.currentTimeMillis()
            taskInfoPublisher.updateTime = downloadInfo.updateTime
        }
        downloadInfo.state = state
        taskInfoPublisher.state = state
        if (state == "ERROR") {
            val errCode = ErrorPublication.toErrorInfo(throwable)
            downloadInfo.errorCode = errCode.code
            downloadInfo.errorReason = errCode.message
            taskInfoPublisher.errorInfo = errCode
            DownloadStatistics.instance.reportError(downloadInfo.taskKey, downloadInfo.downloadUrl.url, errCode, downloadInfo.downloadSource ?: "", downloadInfo.referrer ?: "", taskId, downloadInfo.contentType, canSpeedUp())
        } else {
            val lastExceptionLocal = lastException
            if(state == "SUCCESS" && lastExceptionLocal != null) {
                val errCode = ErrorPublication.toErrorInfo(lastExceptionLocal)
                downloadInfo.errorCode = errCode.code
                downloadInfo.errorReason = errCode.message
                taskInfoPublisher.errorInfo = errCode
            } else {
                downloadInfo.errorCode = 0
                downloadInfo.errorReason = null
                taskInfoPublisher.errorInfo = null
            }

        }
        saveInfo(downloadInfo)
        CommonUtils.logDownloadInfo("HttpDownloadTaskImpl setStatus = $state, taskKey = ${downloadInfo.taskKey}")
        notifyTaskInfoChanged()
    }
}
