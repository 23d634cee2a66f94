/*
 * Reads a byte range of a download by stitching together file-cached spans and network fetches.
 * openNextDataSource looks up the cache span at the current absolute position (position +
 * position2) while holding the task's cache index lock. It then opens a FileReadDataSource for a
 * cached span, or an HTTP source for a hole. read delegates to the current source and opens the
 * next one when the current span's bytes are used up. While reading from the network, it checks
 * every 5 MB whether the position has become cached and switches over. Companion fields shared by
 * all instances let play-stream network reads hold back other network reads. open must be called
 * before read.
 */
package com.galrifen.dl.stream

import android.os.SystemClock
import com.galrifen.base.utils.logDownloadDebug
import com.galrifen.base.utils.logDownloadErrorDefault
import com.galrifen.dl.cache.CacheManager
import com.galrifen.dl.cache.CacheSpan
import com.galrifen.dl.exception.DownloadFileException
import com.galrifen.dl.exception.DownloadHttpException
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.MetadataCache
import com.galrifen.dl.model.PublishServiceHolder
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.recg.InitChecker
import com.galrifen.recg.RemoteConfig
import kotlin.math.floor

/**
 * The task key comes from the publish service's resolveUrl, so PublishServiceHolder.publishService
 * must be set before construction or the !! throws.
 */
class MixCacheDataSource(
    private val downloadUrl: DownloadUrl,
    position: Long,
    length: Long,
    private val useCacheSource: Boolean,
    private val splitByRange: Boolean = false,
    private val rangeSize: Long = -1L,
    private val playStream: Boolean = false //是否为视频流，视频流优先级高，会判断优先级
) : DataSource(PublishServiceHolder.publishService!!.resolveUrl(downloadUrl), downloadUrl.url, position, length) {

    companion object {
        /**
         * True while a play-stream network read is in progress; other network reads wait while it
         * is set.
         */
        @Volatile
        @JvmStatic
        var cacheReadActive = false
        /**
         * Uptime in ms when the last play-stream network read ended; -1 means none yet, which
         * disables waiting.
         */
        @Volatile
        @JvmStatic
        var lastCacheReadTime = -1L
        /**
         * Shared by all instances, so the empty-data report is sent at most once per process.
         */
        var emptyDataWarned = false
    }

    var readCallback: ReadCallback? = null

    /**
     * Looked up once per instance; every span lookup and change below synchronizes on it.
     */
    private val cacheIndex = CacheManager.instance.getTask(taskKey)
    private var currentSource: DataSource? = null
    private var usingCacheSpan = false

    /**
     * Absolute read position is position + position2; read ends once position2 reaches a requested
     * length.
     */
    private var position2 = 0L//当前定位读到什么字节了
    private var spanBytesRead = 0L//当前spanLength已读的字节数
    /**
     * Bytes the current span can supply from where it was opened; when spanBytesRead equals it,
     * read opens the next span.
     */
    private var spanLength = -1L

    private var emptyDataBytes = 0L //读取的全空的数据的字节数

    // 用于定期检测缓存状态变化
    private var bytesSinceCheck = 0L
    private var cacheCheckThreshold = 5 * 1024 * 1024L // 每读5MB检查一次缓存

    override val sourceName: String
        get() = "MixCacheDataSource"

    @Throws(DownloadHttpException::class, DownloadFileException::class)
    override fun open(): OpenResult {
        val result = openNextDataSource()

        // With an open-ended request, the length is the cached file size minus the start, e.g.
        // size 1000 from position 200 gives 800, or -1 when the size is unknown.
        var dataLength = length
        if (length == -1L) {
            val fileSize = MetadataCache.getFileSize(downloadUrl)
            dataLength = if (fileSize == -1L) -1L else fileSize - position
        }
        return OpenResult(dataLength, result.partSupport, url, MetadataCache.getContentType(downloadUrl) ?: "")
    }

    private fun openNextDataSource(): OpenResult {
        val position3 = position + position2

        val span: CacheSpan = synchronized(cacheIndex) {
            require(position3 >= 0L) { "position less < 0" }
            val holeSpan = CacheSpan.createHole(cacheIndex.taskKey, position3)
            var validSpan = cacheIndex.findValidSpan(holeSpan)
            // type 为 1 且超过 5s 未更新的 span 重新生成并替换
            if (validSpan != null && validSpan.type == 1 && System.currentTimeMillis() - validSpan.lastTouchTimestamp > 5000) {
                val renewedSpan = CacheSpan.renameWithTimestamp(validSpan)
                if (renewedSpan != null) {
                    cacheIndex.removeSpan(validSpan)
                    cacheIndex.addSpan(renewedSpan)
                    return@synchronized renewedSpan
                }
            }
            // No span covers the position, so a hole is built starting here. It is given the next
            // span as its bound, or null when that next span already starts at or before this
            // position.
            if (validSpan == null) {
                val nextSpan = cacheIndex.cacheSpans.higher(holeSpan)
                validSpan = if (nextSpan != null && nextSpan.positionInTask <= position3) {
                    CacheSpan.createHoleBefore(cacheIndex.taskKey, position3, null)
                } else {
                    CacheSpan.createHoleBefore(cacheIndex.taskKey, position3, nextSpan)
                }
            }
            validSpan
        }

        logDownloadDebug("MixCacheDataSource->openNextDataSource, getSpan position=${position3} result type=${span.type}")
        spanBytesRead = 0

        var openResult : OpenResult

        when (span.type) {
            0-> { // holeSpan
                if (position3 != span.positionInTask) {
                    throw IllegalStateException("resultSpan.positionInTask error")
                }
                // With range splitting, a hole is cut at the next multiple of rangeSize. For
                // example, rangeSize 1048576 at position 1500000 gives 2097152 - 1500000 = 597152
                // bytes. Splitting only applies when a length was requested.
                spanLength = if (length == -1L || !splitByRange || rangeSize == -1L)
                    span.length
                else
                    (position3 / rangeSize + 1) * rangeSize - position3
                if (length != -1L)
                    // 不能超过要求的最大
                    spanLength = minOf(spanLength, (position + length) - position3)

                currentSource = if (useCacheSource) HttpCacheDataSource(taskKey, cacheIndex, url, position3, spanLength, downloadUrl.requestHeader)
                else HttpRangeDataSource(taskKey, url, position3, spanLength, downloadUrl.requestHeader)

                logDownloadDebug("MixCacheDataSource->openNextDataSource span length=$spanLength")

                usingCacheSpan = false

                openResult = currentSource!!.open()

                // Metadata is saved only when the HTTP source starts at byte 0 with an open
                // length, so its response describes the whole resource.
                if (currentSource!!.position == 0L && currentSource!!.length == -1L) {
                    MetadataCache.saveOpenResult(downloadUrl, openResult)
                }
            }
            else -> { // 已缓存到文件的span
                // Reading can start inside a cached span, so the file offset and remaining length
                // are shifted by the distance from the span's start.
                val positionOffset = position3 - span.positionInTask
                spanLength = span.length - positionOffset
                currentSource = FileReadDataSource(taskKey, span.file!!, span.positionInFile + positionOffset, spanLength)

                usingCacheSpan = true
                try {
                    openResult = currentSource!!.open()
                }
                catch (e : DownloadFileException) {
                    logDownloadErrorDefault("open the cache span file error! $e") // 文件可能被delete，解决方法则是移除改条span，创建hole
                    cacheIndex.removeSpan(span)
                    return openNextDataSource()
                }
            }
        }
        return openResult
    }

    @Throws(DownloadHttpException::class)
    override fun close() {
        currentSource?.close()
    }


    @Throws(DownloadFileException::class, DownloadHttpException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        // Once a requested length has been fully read, further reads return -1 without touching
        // any source.
        if (length == position2) {
            return -1
        }
        // 当前读的流是否是网络流
        readCallback?.onReadStart(!usingCacheSpan)
        // 记录读取开始时间
        val startTime = SystemClock.uptimeMillis()

        // ====== 定期检测缓存状态是否变化 ======
        // 只在使用网络数据源时检测 (usingCacheSpan == false)
        try {
            // Only applies to network reads, after 5 MB since the last check. If the current
            // position is now covered by a cached span, the network source is closed and the
            // cached one opened.
            if (!this@MixCacheDataSource.usingCacheSpan && bytesSinceCheck >= cacheCheckThreshold) {
                bytesSinceCheck = 0 // 重置计数器

                // 检查当前位置是否有完整缓存
                val checkPosition = position + position2
                var hasCompleteCache = false
                synchronized(cacheIndex) {
                    if (checkPosition >= 0) {
                        val cacheSpan = cacheIndex.findValidSpan(
                            CacheSpan.createHole(cacheIndex.taskKey, checkPosition)
                        )
                        if (cacheSpan != null) {
                            hasCompleteCache = true
                        }
                    }
                }

                if (hasCompleteCache) {
                    // 检测到完整缓存，关闭网络数据源，切换到缓存数据源
                    currentSource?.close()
                    currentSource = null
                    // 重新打开数据源，openNextDataSource会处理切换到缓存读取
                    openNextDataSource()
                }
            }

            // 检查是否需要打开下一个数据源
            if (spanLength == spanBytesRead) {
                currentSource?.close()
                currentSource = null
                openNextDataSource()
            }
        } catch (e: DownloadHttpException) {
            // 处理 HTTP 416 错误（Range 不满足）
            // 当 Range 请求超出文件范围时，服务器返回 416，这是正常的
            if (length == -1L
                && e.type == "http_open" 
                && e.httpCode == 416) {
                // 416 表示 Range 超出文件范围，返回 -1 表示数据结束
                return -1
            }
            throw e
        }

        if (currentSource == null) {
            throw IllegalStateException("please call open method first")
        }

        // Caps the read to the bytes left in the requested length, then to the bytes left in the
        // current span. For example, length 1000 with position2 900 and a 4096 request gives 100;
        // spanLength 50 with 20 already read cuts that to 30.
        val readLength = if (length == -1L) readLength else minOf(length - position2, readLength.toLong()).toInt()
        val readLength2 = if (spanLength == -1L) readLength else minOf(spanLength - spanBytesRead, readLength.toLong()).toInt()

        // 首次使用时从远程配置读取 play_stream_prior
        if (DownloadConfig.playStreamPrior == -1) {
            // play_stream_prior is read from remote config once, defaulting to 1; RemoteConfig
            // must already have its app context.
            val remoteConfig = RemoteConfig.instance
            InitChecker.checkNotNull(RemoteConfig.appContext, "please call init method first")
            DownloadConfig.playStreamPrior = remoteConfig.getFunctionConfig("base", "download_sdk").getInt("play_stream_prior", 1)
            logDownloadDebug("config get play_stream_prior = ${DownloadConfig.playStreamPrior}")
        }
        
        // ====== 网络流优先级控制 ======
        val length = if (DownloadConfig.playStreamPrior > 0) {
            // 仅对非缓存数据源应用优先级控制（usingCacheSpan = false）
            if (!usingCacheSpan) {
                if (playStream) {
                    // The flag is cleared on both success and failure, so a failed play-stream
                    // read cannot block other readers forever.
                    cacheReadActive = true
                    val result = try {
                        currentSource!!.read(buffer, offset, readLength2)
                    } catch (e: Throwable) {
                        cacheReadActive = false
                        throw e
                    }
                    cacheReadActive = false
                    // 记录本次读取的结束时间
                    lastCacheReadTime = SystemClock.uptimeMillis()
                    result
                }else {
                    // 实现防插队：确保两次读取之间有足够间隔
                    while (lastCacheReadTime != -1L && (cacheReadActive || SystemClock.uptimeMillis() - lastCacheReadTime < 500L)) {
                        val needSleepTime = if (cacheReadActive) 500L else (500L - (SystemClock.uptimeMillis() - lastCacheReadTime)) + 1
                        if (needSleepTime <= 0) {
                            break
                        }
                        Thread.sleep(needSleepTime)
                    }
                    currentSource!!.read(buffer, offset, readLength2)
                }
            } else {
                // 使用缓存数据源时，直接读取，不受防插队控制
                currentSource!!.read(buffer, offset, readLength2)
            }
        } else {
            // 优先级未启用（playStreamPrior <= 0），直接读取
            currentSource!!.read(buffer, offset, readLength2)
        }

        // 仅针对实际使用buffer缓冲区进行读的buffer进行检测
        if (length > 0 && offset + length <= buffer.size) {
            // Checks only the bytes just written. All-zero reads are logged, and their sizes are
            // added to this instance's emptyDataBytes.
            var isAllEmpty = true
            for (i in 0 until length) {
                if (buffer[offset + i] != 0.toByte()) {
                    isAllEmpty = false
                    break
                }
            }

            if (isAllEmpty) {
                logDownloadErrorDefault("WARNING!!! read empty data, curDataSource:${currentSource?.javaClass?.name}," +
                        "length:${length}, url:${url}")
                emptyDataBytes += length
                // 累计读到超过16K的全空数据时，仅上报一次
                if (emptyDataBytes > 16384 && !emptyDataWarned) {
                    // Sent once, after this instance has accumulated more than 16384 bytes of
                    // all-zero data.
                    PublishHostLocator.getHostBuilder("download_empty_data")
                        .put("item_src", url)
                        .put("item_name", currentSource?.sourceName ?: "null")
                        .setMode(1)
                    emptyDataWarned = true
                }
            }
        }

        // Counters only advance on positive reads, so end of stream (-1) leaves the position
        // unchanged.
        if (length > 0) {
            position2 += length.toLong()
            spanBytesRead += length.toLong()
        }

        // 如果读取的是网络数据，累积字节数
        if (!usingCacheSpan && length > 0) {
            // Only network bytes count toward the 5 MB cache re-check.
            bytesSinceCheck += length.toLong()
        }

        // 计算读取耗时并回调
        readCallback?.let {
            // The callback receives the returned count, which may be -1, whether the read used the
            // network, and the elapsed ms including any waiting.
            val endTime = SystemClock.uptimeMillis()
            val readTime = endTime - startTime
            // usingCacheSpan: 是否使用了缓存数据源（true=缓存，false=网络）
            it.onReadFinish(length, !usingCacheSpan, readTime)
        }

        return length
    }
}
