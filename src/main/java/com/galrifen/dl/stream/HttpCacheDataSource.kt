/*
 * Reads from an HTTP range source and copies the bytes it returns into span files in the task's
 * cache directory. open opens the network source and then a span file named from the task key and
 * the absolute byte position. read writes each chunk into the current span and rolls over to a new
 * file whenever cacheLimit bytes have been written. close flushes and syncs the span, then
 * registers it with the TaskSpanCache. An out-of-space write error turns caching off for the rest
 * of this source's life, and any other write error surfaces as DownloadWriteCacheException.
 */
package com.galrifen.dl.stream

import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.cache.CacheSpan
import com.galrifen.dl.cache.TaskSpanCache
import com.galrifen.dl.exception.DownloadWriteCacheException
import com.galrifen.dl.model.DownloadConfig
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

internal class HttpCacheDataSource(
    taskKey: String,
    private val cacheTask: TaskSpanCache,
    url: String,
    position: Long,
    length: Long,
    headers: Map<String, String>?
) : DataSource(taskKey, url, position, length) {

    /**
     * Total bytes cached so far; added to position to name the next span file.
     */
    private var cacheOffset = 0L

    private val httpSource = HttpRangeDataSource(taskKey, url, position, length, headers)

    /**
     * Maximum number of bytes per span file before read rolls over.
     */
    private val cacheLimit = DownloadConfig.getCacheSpanMaxSize()

    private var cacheStream: OutputStream? = null
    private var cacheFd: FileDescriptor? = null
    private var cacheFile: File? = null
    /**
     * Bytes written to the current span; openCacheFile resets it to 0.
     */
    private var cacheWritten: Long = 0

    /**
     * Set once by an out-of-space error; after that, open and read skip caching entirely.
     */
    private var cacheFailed = false

    override fun open(): OpenResult {
        val openResult = httpSource.open()
        if (cacheFailed) {
            return openResult
        }
        try {
            openCacheFile()
        } catch (e: IOException) {
            handleWriteError(e)
        }
        return openResult
    }

    override fun read(buffer: ByteArray, offset: Int, len: Int): Int {
        val read = httpSource.read(buffer, offset, len)
        if (cacheFailed) {
            return read
        }
        var readOff = 0
        while (readOff < read) {
            try {
                // When the current span is exactly full, it is closed and registered, and a new
                // span opens at the next absolute position.
                if (cacheWritten == cacheLimit) {
                    closeCacheFile()
                    openCacheFile()
                }
                if (cacheStream != null) {
                    val limit = cacheLimit - cacheWritten
                    val bytesRemaining = (read - readOff).toLong()
                    // Example: with cacheLimit 1000, cacheWritten 900 and a 300-byte read, 100
                    // bytes go here, the span rolls over, and the remaining 200 go to the new
                    // span.
                    val writeLength = Math.min(bytesRemaining, limit).toInt()
                    cacheStream!!.write(buffer, offset + readOff, writeLength)
                    readOff += writeLength
                    cacheWritten += writeLength.toLong()

                    cacheOffset += writeLength
                } else {
                    // With no open span stream, the rest of this chunk is not cached.
                    break
                }
            } catch (e: IOException) {
                handleWriteError(e)
                break
            }

        }
        // The network byte count is returned even if caching stopped partway, so the caller's data
        // is unaffected.
        return read
    }

    override fun close() {
        try {
            // The cache span is finalized before the network source is closed.
            closeCacheFile()
        } catch (e: IOException) {
            handleWriteError(e)
        }
        httpSource.close()
    }


    private fun handleWriteError(e: IOException) {
        // Only messages containing ENOSPC or "No space left" count as a full disk. In that case
        // the partial span file is deleted and any deletion failure is ignored.
        if ((e.message?.contains("ENOSPC") == true)
            || (e.message?.contains("No space left") == true)
        ) {
            cacheFailed = true
            if (cacheFile != null) {
                val file = cacheFile!!
                cacheFile = null
                try {
                    CommonUtils.deleteCompat(file, CommonEnv.getContext())
                } catch (e1: Exception) {
                }
            }
        } else {
            // Any other IOException ends the read by throwing, with the current cache file (which
            // may be null).
            throw DownloadWriteCacheException(cacheFile, e)
        }
    }

    @Throws(IOException::class)
    private fun closeCacheFile() {
        if (cacheStream == null) {
            return
        }
        try {
            // Flushes and then fsyncs the descriptor, so the span's bytes reach the disk before it
            // is indexed.
            cacheStream?.flush()
            cacheFd?.sync()
        } catch (e: Throwable) {
            // 写入失败时丢弃当前缓存文件
            try {
                cacheStream?.close()
            } catch (ignored: IOException) {
            }

            cacheStream = null
            cacheFd = null
            if (cacheFile != null) {
                val file = cacheFile!!
                cacheFile = null
                CommonUtils.deleteCompat(file, CommonEnv.getContext())
            }
            // Rethrown so that the caller passes it through handleWriteError.
            throw e
        }
        try {
            cacheStream?.close()
        } catch (ignored: IOException) {
        }

        cacheStream = null
        cacheFd = null
        if (cacheFile != null) {
            val file = cacheFile!!
            cacheFile = null
            // An empty span is deleted rather than registered. A non-empty one is parsed by
            // CacheSpan.fromFile and added under the cacheTask lock, and skipped if parsing
            // returns null.
            if (file.length() > 0) {
                synchronized(cacheTask) {
                    val parseCacheSpan = CacheSpan.fromFile(file)
                    if (parseCacheSpan != null)
                        cacheTask.addSpan(parseCacheSpan)
                }
            } else {
                CommonUtils.deleteCompat(file, CommonEnv.getContext())
            }
        }
    }

    @Throws(IOException::class)
    private fun openCacheFile() {
        // Absolute start of the new span: position 5000 with 2000 bytes already cached names the
        // span at 7000.
        val position = position + cacheOffset
        // The directory is created and the file named under the same cacheTask lock that guards
        // addSpan.
        val spanFile = synchronized(cacheTask) {
            if (!cacheTask.cacheDir.exists()) {
                CommonUtils.mkdirsCompat(cacheTask.cacheDir, CommonEnv.getContext())
            }
            File(
                cacheTask.cacheDir,
                CacheSpan.getSpanFileName(cacheTask.taskKey, position, System.currentTimeMillis())
            )
        }
        cacheFile = spanFile
        val out = FileOutputStream(spanFile)
        // The descriptor is kept so closeCacheFile can sync it before closing.
        cacheFd = out.fd
        cacheStream = BufferedOutputStream(out)
        cacheWritten = 0
    }


    override val sourceName: String
        get() = "HttpCacheDataSource"
}
