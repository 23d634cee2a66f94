/*
 * Presents a remote download as a seekable EncryptedStream by replacing its ranged
 * MixCacheDataSource whenever the position changes. Construction opens and then closes a probe
 * source to learn the total content length, and after that prepares a range from 0 to the end
 * without opening it. Reads open the current range lazily on first use, while seek swaps in a
 * range from the new position to the end and opens it at once.
 */
package com.galrifen.dl.decrypt

import com.galrifen.dl.exception.DownloadException
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.stream.DataSource
import com.galrifen.dl.stream.MixCacheDataSource
import com.galrifen.library.encrypt.EncryptedStream

class SegmentedDecryptSource(
    private val downloadUrl: DownloadUrl,
    private val allowWifi: Boolean,
    private val allowMobile: Boolean,
    private val chunkSize: Long,
    private val verifyChecksum: Boolean
) : EncryptedStream {

    private var currentSource: DataSource? = null
    private var opened = false
    private var initialInfo: DataSource.OpenResult? = null

    init {
        // Probe the total length of the remote stream
        val probe = MixCacheDataSource(
            downloadUrl, 0, -1, false
        )
        initialInfo = probe.open()
        probe.close() // We will re-open on seek

        // Start playback at 0
        openRange(0, initialInfo!!.contentLength)
    }

    fun openRange(position: Long, length: Long) {
        currentSource?.close()
        currentSource = MixCacheDataSource(
            downloadUrl, position, length, allowWifi, allowMobile, chunkSize, verifyChecksum
        )
        opened = false
    }

    fun ensureOpened() {
        if (!opened) {
            currentSource?.open()
            opened = true
        }
    }

    @Throws(DownloadException::class)
    override fun read(buffer: ByteArray): Int {
        ensureOpened()
        return currentSource?.read(buffer, 0, buffer.size) ?: -1
    }

    @Throws(DownloadException::class)
    override fun read(buffer: ByteArray, offset: Int, size: Int): Int {
        ensureOpened()
        return currentSource?.read(buffer, offset, size) ?: -1
    }

    override fun seek(position: Long) {
        // Re-open remote stream from position with the remaining length
        val total = initialInfo!!.contentLength
        // For example, with a total of 1000, seeking to 300 opens a range that starts at byte 300
        // and has length 700.
        openRange(position, total - position)
        ensureOpened()
    }

    /**
     * Always returns the probed total, not the bytes left after a seek.
     */
    override fun length(): Long {
        return initialInfo!!.contentLength
    }

    @Throws(DownloadException::class)
    override fun close() {
        currentSource?.close()
    }
}
