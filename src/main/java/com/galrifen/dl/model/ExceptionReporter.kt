/*
 * Turns download failures into statistics requests and numeric error results. createStatistics
 * records the exception and up to two levels of its cause chain, plus the full stack trace.
 * shouldSkipReport samples reports using a percentage from the remote config, and each report
 * method checks it before building and sending a request through setMode. toErrorInfo maps
 * exception types and causes to codes without reporting anything.
 */
package com.galrifen.dl.model

import android.os.SystemClock
import android.util.Log
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.exception.DownloadException
import com.galrifen.dl.exception.DownloadFileException
import com.galrifen.dl.exception.DownloadHttpException
import com.galrifen.dl.exception.DownloadThreadUnknownException
import com.galrifen.dl.exception.DownloadWriteCacheException
import com.galrifen.dl.exception.TorrentException
import com.galrifen.dl.publish.PublishResult
import com.galrifen.feature.base.host.RequestBuilder
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig
import java.io.EOFException
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.random.Random

internal object ExceptionReporter {

    /**
     * A DownloadException fills card_id and card_tag, its cause fills ser_*, and the next cause
     * fills tag_*. For any other throwable, the throwable itself fills ser_*. For example,
     * DownloadFileException caused by IOException caused by X gives card=DownloadFileException,
     * ser=IOException and tag=X.
     */
    fun createStatistics(throwable: Throwable, actionType: String): RequestBuilder {
        return PublishHostLocator.getHostBuilder("download_exception")
            .put("action_type", actionType)
            .apply {
                var temp: Throwable? = if (throwable is DownloadException) {
                    put("card_id", throwable::class.java.simpleName)
                    put("card_tag", throwable.describe())
                    throwable.cause
                } else {
                    throwable
                }
                temp?.apply {
                    put("ser_id", this::class.java.simpleName)
                    put("ser_word", message)
                    // This assignment moves down the chain, so the next block reads the cause of
                    // the ser_* exception.
                    temp = cause
                }
                temp?.apply {
                    put("tag_id", this::class.java.simpleName)
                    put("tag_name", message)
                }
                put("ext0", Log.getStackTraceString(throwable))
            }
    }

    /**
     * At 100 or more nothing is skipped. Otherwise a draw from 0 to 99 is made, and the report is
     * skipped when the draw exceeds the percent. With percent 30, draws from 31 to 99 are skipped.
     */
    fun shouldSkipReport(): Boolean {
        if (DownloadConfig.exceptionReportPercent == -1) {
            FileUtils.ensureValid(RemoteConfig.initContext, "please call init method first")
            DownloadConfig.exceptionReportPercent =
                RemoteConfig.getConfig("base", "download_sdk").getInt("exception_report_percent", 100)
            CommonUtils.logDownloadDebug("config get exception_report_percent = ${DownloadConfig.exceptionReportPercent}")
        }
        val percent = DownloadConfig.exceptionReportPercent
        return if (percent >= 100) {
            false
        } else {
            Random(SystemClock.uptimeMillis()).nextInt(0, 100) > percent
        }
    }

    /**
     * The initial 10011 is overwritten in every branch. For example, httpCode 404 gives 20404,
     * while httpCode 0 gives 10011 with an EOFException cause and 20000 otherwise.
     */
    fun toErrorInfo(throwable: Throwable?): PublishResult {
        var code = 10011
        val msg = when (throwable) {
            is DownloadHttpException -> {
                code = if (throwable.httpCode > 0) {
                    20000 + throwable.httpCode
                } else {
                    if (throwable.cause is EOFException) 10011 else 20000
                }
                "http error"
            }
            is DownloadFileException -> {
                // The order matters: FileNotFoundException and EOFException are IOException
                // subclasses, so they must be tested before IOException. The message checks look
                // at the wrapper's message, not the cause's.
                code = when (throwable.cause) {
                    is FileNotFoundException -> 10010
                    is EOFException -> 10011
                    is IOException -> {
                        // 出现ENOSPC错误一般是当前磁盘空间不足或达到了系统文件限制
                        when {
                            throwable.message?.contains("No space left on device") == true -> 10012
                            throwable.message?.contains("ENOSPC") == true -> 10012
                            else -> 10000
                        }
                    }
                    else -> {
                        when {
                            throwable.message?.contains("md5 does not match") == true -> {
                                10013
                            }
                            throwable.message == "File is deleted in download" -> {
                                10014
                            }
                            else -> 10000
                        }
                    }
                }
                "file error"
            }
            is DownloadWriteCacheException -> {
                code = 30000
                "write cache error"
            }
            is DownloadThreadUnknownException -> {
                code = 40000
                "download thread error"
            }
            is TorrentException -> {
                // Adds an offset to the torrent code, so code 3 becomes 50003.
                code = 50000 + throwable.code
                "download torrent error, ${throwable.message}"
            }
            else -> {
                // A null throwable also lands here and yields "other error".
                code = 90000
                throwable?.run {
                    "other error[${throwable::class.java.name}: ${throwable.message}]"
                } ?: "other error"
            }
        }
        return PublishResult(code, msg, throwable)
    }

    fun reportHttpError(throwable: Throwable, code: Int) {
        if (shouldSkipReport()) {
            return
        }
        // The http_server report passes the caller's code to setMode. The thread and torrent
        // reports pass the fixed values 1 and 20.
        createStatistics(throwable, "http_server").setMode(code)
    }

    fun reportThreadError(
        url: String,
        taskKey: String,
        pos: Long,
        size: Long,
        throwable: Throwable
    ) {
        if (shouldSkipReport()) {
            return
        }
        // pos and size are sent as decimal strings.
        createStatistics(throwable, "thread")
            .put("item_id", taskKey)
            .put("item_src", url)
            .put("ser_pos", pos.toString())
            .put("vid_size", size.toString())
            .setMode(1)
    }

    fun reportTorrentError(url: String?, taskKey: String?, throwable: Throwable) {
        if (shouldSkipReport()) {
            return
        }
        createStatistics(throwable, "torrent")
            .put("item_id", taskKey)
            .put("item_src", url)
            .setMode(20)
    }
}
