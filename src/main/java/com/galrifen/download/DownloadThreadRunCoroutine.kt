/*
 * Streams one DownloadThread's byte range from a data source into the target file, resuming at
 * whatever that thread has already written. The source is either a caller-supplied stream from
 * DownloadConfig.taskCallback or a MixCacheDataSource. Progress is persisted after every chunk and
 * reported in batches. Retryable HTTP failures only set retryFlag and return normally, so the
 * caller has to inspect that flag. Other failures are mapped to download exceptions and rethrown,
 * but only after the file is synced and closed and the final state is saved.
 */
package com.galrifen.download

import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.logDownloadErrorDefault
import com.galrifen.dl.exception.DownloadFileException
import com.galrifen.dl.exception.DownloadHttpException
import com.galrifen.dl.exception.DownloadThreadUnknownException
import com.galrifen.dl.exception.DownloadWifiOnlyException
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.ExceptionReporter
import com.galrifen.dl.model.NetworkMonitor as NetworkState
import com.galrifen.dl.model.PublishServiceHolder
import com.galrifen.dl.stream.CustomDataSourceWrapper
import com.galrifen.dl.stream.DataSource as IDataSource
import com.galrifen.dl.stream.MixCacheDataSource
import com.galrifen.extfile.RandomAccessFileCompat
import java.io.File
import java.io.IOException
import java.io.SyncFailedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.runDownloadThread(downloadThread: DownloadThread) {
    val info = downloadThread.taskThread
    val contentLength = info.length
    val length: Long
    // A length of -1 means the size is unknown and the range cannot be resumed, so progress is
    // reset and the read restarts from the thread's start position.
    if (contentLength == -1L) {
        info.readyLength = 0L
        downloadThread.written = 0
        length = -1L
    } else {
        // For example, position 1000, length 500 and written 200 give offset 1200 and 300
        // remaining bytes.
        length = contentLength - downloadThread.written
    }
    val offset = info.position + downloadThread.written
    val stream: IDataSource = if (downloadThread.usePublish) {
        // 自定义Stream：使用外部提供的流并包装为IDataSource
        val callback = DownloadConfig.taskCallback!!
        val publishUrl = PublishServiceHolder.publishService!!
            .resolveUrl(downloadThread.downloadUrl)
        val rawStream = callback.openStream(
            publishUrl, downloadThread.downloadUrl, offset, length
        )
        CustomDataSourceWrapper(rawStream, downloadThread.readCallback)
    } else {
        val dataSource = MixCacheDataSource(
            downloadThread.downloadUrl,
            offset,
            length,
            false,
            splitByRange = downloadThread.rangeAlign,
            rangeSize = downloadThread.rangeSize
        )
        dataSource.readCallback = downloadThread.readCallback
        dataSource
    }

    var randomOutputStream: RandomAccessFileCompat? = null
    var error: Throwable? = null
    try {
        downloadThread.checkPaused()

        val file: File = downloadThread.file
        randomOutputStream = RandomAccessFileCompat(CommonEnv.getContext(), file, "rw")
        randomOutputStream.seek(offset)
        val cacheSpanMaxSize =
            DownloadConfig.getCacheSpanMaxSize()


        stream.open()
        var read: Int = 0
        var buffer: ByteArray = ByteArray(16384)
        var progressReportCache = 0L
        // The counter is reset only once open() succeeds, so retries accumulate across attempts
        // that fail before the stream opens.
        downloadThread.retryCount = 0
        // The loop exits either at end of stream or on cancellation. Both paths fall through and
        // clear retryFlag.
        while (coroutineContext.isActive) {
            // 读取下载的数据
            read = stream.read(buffer, 0, buffer.size)
            if (read != -1) {
                // Checked after each read and before the write, so a pause stops the thread
                // without writing the chunk just read.
                downloadThread.checkPaused()

                // 写入本地文件
                randomOutputStream.write(buffer, 0, read)
                downloadThread.written += read.toLong()
                progressReportCache += read.toLong()

                // Progress is saved on every 16 KiB chunk, but listeners are notified only once
                // the unreported bytes exceed the cache span size.
                downloadThread.saveInfo(false)
                if (progressReportCache > cacheSpanMaxSize) {
                    downloadThread.notifyProgress()
                    progressReportCache = 0
                }
            } else {
                break
            }
        }

        if (read == -1) {
            val threadInfo = downloadThread.taskThread
            // When the size was unknown, reaching the end of the stream is marked by setting both
            // readyLength and written to -1.
            if (threadInfo.length == -1L) {
                threadInfo.readyLength = -1
                downloadThread.written = -1
            }
        }
        downloadThread.retryFlag = false
    } catch (e: DownloadHttpException) {
        // The condition groups as disconnected OR (permanent client error AND retryCount > 2). A
        // permanent error is therefore retried at counts 0, 1 and 2 and fails at count 3.
        if (!NetworkState.isConnected() || e.isPermanentClientError() && downloadThread.retryCount > 2) {
            downloadThread.retryFlag = false
            error = e
        } else {
            // In this branch error stays null, so the function returns normally and only retryFlag
            // signals that the caller should run the thread again.
            downloadThread.retryCount++
            downloadThread.retryFlag = true
            logDownloadErrorDefault(
                "catch exception in download thread, $e"
            )
            val downloadUrl = downloadThread.downloadUrl.url
            val info = downloadThread.taskThread
            ExceptionReporter.reportThreadError(
                url = downloadUrl,
                taskKey = info.taskKey,
                pos = info.position,
                size = info.length,
                throwable = e
            )
        }
    } catch (e: IOException) {
        if (e is DownloadWifiOnlyException) {
            error = e
        } else {
            val errMsg = e.message ?: "download thread error msg"
            // Running out of disk space is detected by the exception message and reported as a
            // file error rather than a thread error.
            if (errMsg.contains("No space left on device")) {
                error = DownloadFileException(
                    downloadThread.file,
                    errMsg, e
                )
            } else {
                logDownloadErrorDefault("downloadThread run write error, $e")
                error = DownloadThreadUnknownException(
                    downloadThread.downloadUrl.url,
                    downloadThread.file,
                    errMsg,
                    e
                )
            }
        }
    } catch (throwable: Throwable) {
        // Any other throwable, cancellation included, is rethrown unchanged after cleanup.
        error = throwable
    } finally {
        randomOutputStream?.also {
            try {
                // Sync and close failures are swallowed so that saving state and notifying
                // progress still happen.
                it.getFileDescriptor().sync()
            } catch (syncFailedException: SyncFailedException) {

            }
            try {
                it.close()
            } catch (ignore: IOException) {
            }
        }
        downloadThread.saveInfo(true)
        downloadThread.notifyProgress()
        try {
            stream.close()
        } catch (ignore: IOException) {
        }

        // Throwing from finally surfaces the mapped exception only after the final saveInfo(true),
        // notifyProgress() and stream close.
        error?.apply { throw this }
    }
}
