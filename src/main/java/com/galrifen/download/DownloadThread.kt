package com.galrifen.download

import android.os.SystemClock
import com.galrifen.dl.cache.CacheSpan
import com.galrifen.dl.cache.TaskSpanCache
import com.galrifen.dl.db.DbTaskThread
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.SpeedLimiter
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.stream.ReadCallback
import java.io.File
import kotlin.math.pow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * One download thread: fetches the range [taskThread.position, +taskThread.length) of downloadUrl into
 * file at the same offset, resuming after the bytes already written (taskThread.readyLength).
 */
class DownloadThread(
    val downloadUrl: DownloadUrl,
    val file: File,
    val taskThread: DbTaskThread,
    val cache: TaskSpanCache? = null,
    val downloadRecord: SpeedLimiter,
    val rangeAlign: Boolean = false,
    val rangeSize: Long = -1L,
    val source: String,
    val tag: String,
    val downloadDatabase: DownloadDatabase? = null,
    val isToPublish: Boolean = false
) {
    /** Bytes of the range written so far; -1 once a stream of unknown length has been read to its end. */
    var written: Long = taskThread.readyLength
    var retryCount = 0
    var retryFlag = false
    private var lastSaveTime = 0L

    val usePublish: Boolean = isToPublish && DownloadConfig.taskCallback?.isPublishable(downloadUrl) == true

    val downloadedSize: Long get() = written
    val downloadedLength: Long get() = written

    /** Counts every byte read from the network into the speed record. */
    val readCallback = object : ReadCallback {
        override fun onReadStart(fromNetwork: Boolean) {}

        override fun onReadFinish(read: Int, fromNetwork: Boolean, costMillis: Long) {
            if (read > 0) downloadRecord.addBytes(read.toLong())
        }
    }

    /** Holds the thread while the speed limit of the task is used up. */
    fun checkPaused() {
        downloadRecord.throttle()
    }

    fun isFinished(): Boolean =
        if (taskThread.length == -1L) written == -1L else written >= taskThread.length

    /** Stores the progress of the thread, at most once a second unless force is set. */
    fun saveInfo(force: Boolean) {
        val now = SystemClock.uptimeMillis()
        if (!force && now - lastSaveTime < 1000L) return
        lastSaveTime = now
        taskThread.readyLength = written
        taskThread.retryCount = retryCount
        taskThread.time = System.currentTimeMillis()
        downloadDatabase?.taskThreadDao()?.insertAll(taskThread)
    }

    /** Publishes the written part of the range as a downloaded span, so readers of the task see it. */
    fun notifyProgress() {
        val cache = cache ?: return
        if (written <= 0L) return
        cache.addSpan(
            CacheSpan(cache.taskKey, CacheSpan.SPAN_TYPE_DOWNLOAD, file, taskThread.position, taskThread.position,
                written, System.currentTimeMillis(), false)
        )
    }

    /** Runs the thread until its range is written, retrying (2s, 4s, 8s ...) while the run asks for it. */
    suspend fun download(): Boolean {
        do {
            coroutineScope { runDownloadThread(this@DownloadThread) }
            if (retryFlag) {
                delay(minOf((2000 * 2.0.pow(retryCount - 1)).toLong(), DownloadConfig.getMaxRetryTimeMillis()))
            }
        } while (retryFlag)
        return isFinished()
    }

    suspend fun run(): Boolean = download()

    override fun toString(): String =
        "DownloadTask2(url=${downloadUrl.url}, file=${file.name}, position=${taskThread.position}, " +
            "length=${taskThread.length}, written=$written)"
}
