/*
 * Serves a downloaded torrent file as a readable stream whose reads block until the pieces they
 * need exist. Each read maps its byte span to a piece range and raises that range's priority on
 * the task. It then waits on a lock that both the piece-finish listener and close() notify. Once
 * every piece is present, the file is opened on first use and read at the tracked position.
 * close() drops the listener, clears the last range's priority and wakes any waiting reader, which
 * then fails.
 */
package com.galrifen.dl.bt

import android.webkit.MimeTypeMap
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.download.SUBTITLE_EXTENSIONS
import com.galrifen.dl.exception.TorrentException
import com.galrifen.dl.stream.DataSource
import com.galrifen.extfile.RandomAccessFileCompat
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URLConnection

class BtFileDataSource(
    private val downloadTask: BtDownloadTask,
    private val file: File,
    private val fileLength: Long,
    private val fileIndex: Int,
    taskKey: String,
    url: String,
    position: Long,
    length: Long
) :
    DataSource(taskKey, url, position, length) {

    private var randomAccessFile: RandomAccessFileCompat? = null

    /**
     * Absolute file offset of the next read; open() sets it from position, and it advances only by
     * bytes actually read.
     */
    private var readPosition = 0L

    /**
     * Starts true, so any read before open() fails with 912; close() sets it back to true.
     */
    private var closed = true

    /**
     * Pieces covered by the most recent read; the listener only wakes readers for these, and
     * close() clears their priority.
     */
    private var pieceRange: IntRange? = null

    private val lock = java.lang.Object()

    private val pieceListener = object : BtDownloadTask.PieceListener {
        override fun onPieceFinished(pieceIndex: Int) {
            // Finished pieces outside the current range cause no wakeup.
            if (pieceRange?.contains(pieceIndex) == true) {
                synchronized(lock) {
                    (lock as java.lang.Object).notifyAll()
                }
            }
        }
    }

    init {
        downloadTask.addPieceListener(pieceListener)
    }

    override fun open(): DataSource.OpenResult {
        // A length of -1 means "to the end of the file": position 100 in a 1000-byte file gives
        // 900.
        val realLength = if (length == -1L) {
            fileLength - position
        } else {
            length
        }
        readPosition = position
        closed = false

        // 剔除.tmp和.xdl后缀的文件，主要是用来匹配MIME类型的
        val name = file.name.replace(".tmp", "").replace(".xdl", "")
        // When no type is guessed from the name, the extension decides: one listed in
        // SUBTITLE_EXTENSIONS becomes text/<ext>, and anything else becomes
        // application/octet-stream.
        val mimeType: String = URLConnection.guessContentTypeFromName(name).let {
            if (it.isNullOrEmpty()) {
                val ext = MimeTypeMap.getFileExtensionFromUrl(name)
                if (SUBTITLE_EXTENSIONS.contains(ext)) {
                    "text/$ext"
                } else "application/octet-stream"
            } else it
        }
        return DataSource.OpenResult(realLength, true, url, mimeType, null)
    }

    override val sourceName: String get() = "BtFileDataSource"

    fun isCancelled(): Boolean {
        return Thread.currentThread().isInterrupted || closed
    }

    override fun close() {
        // Outside the lock: the task holds its listener list while a listener takes the lock.
        downloadTask.removePieceListener(pieceListener)
        synchronized(lock) {
            // A second close returns here and does nothing.
            if (closed) return
            // Setting this before notifyAll means a woken reader sees isCancelled and throws 912.
            closed = true
            try {
                randomAccessFile?.close()
            } catch (e: IOException) {
                // DO NOTHING
            }
            if (pieceRange != null) {
                c.logVerbose("BtFileDataSource", "range = $pieceRange, clearPriority")
                downloadTask.setPiecePriority(pieceRange!!, false)
            }

            (lock as java.lang.Object).notifyAll()
        }
    }

    override fun read(buffer: ByteArray, offset: Int, count: Int): Int {
        var completed = false
        val startPieceIndex = downloadTask.getPieceIndex(fileIndex, readPosition)
        // The last wanted byte is capped at the file end: readPosition 1000, count 500 and
        // fileLength 1200 give offset 1199.
        val endPieceIndex =
            downloadTask.getPieceIndex(fileIndex, minOf(readPosition + count, fileLength) - 1)
        pieceRange = startPieceIndex..endPieceIndex
        c.logVerbose("BtFileDataSource", "range = $pieceRange, setPriority")
        downloadTask.setPiecePriority(pieceRange!!, true)
        try {
            // Block until every piece of the range is available, or the source is cancelled
            synchronized(lock) {
                // Pieces are checked in order, and each wakeup re-tests hasPiece, because
                // notifyAll may come from another piece in the range or from close().
                for (pieceIndex in pieceRange!!) {
                    if (isCancelled()) {
                        return@synchronized
                    }
                    while (!downloadTask.hasPiece(pieceIndex)) {
                        if (isCancelled()) {
                            return@synchronized
                        }
                        (lock as java.lang.Object).wait()
                    }
                }
                completed = true
            }
        } catch (e: InterruptedException) {
            // DO NOTHING
        }
        // Reached both on cancellation and on interruption, since the InterruptedException is
        // swallowed above.
        if (!completed) {
            throw TorrentException(
                912,
                "wait piece interrupted!"
            )
        }

        c.logVerbose("BtFileDataSource", "range = $pieceRange finish")
        // The file is opened on the first read that gets past the wait; a missing file surfaces as
        // TorrentException 911.
        if (randomAccessFile == null) {
            try {
                randomAccessFile =
                    RandomAccessFileCompat(CommonEnv.getContext(), file, "r")
            } catch (e: FileNotFoundException) {
                throw TorrentException(
                    911,
                    e.message,
                    e
                )
            }
        }
        val accessFile = randomAccessFile!!

        // Seeking before every read keeps reads at readPosition; a return of -1 at end of file
        // leaves the position unchanged.
        accessFile.seek(readPosition)
        return accessFile.read(buffer, offset, count).also {
            if (it > 0) readPosition += it
        }
    }
}
