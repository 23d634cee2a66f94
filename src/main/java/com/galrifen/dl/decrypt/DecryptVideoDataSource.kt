/*
 * Exposes an encrypted source as a DataSource that yields decrypted bytes for a requested range.
 * The encrypted input is a SegmentedDecryptSource over a remote URL or an EncryptFileAccess over a
 * local file, and the constructor used decides which. open() must be called first: it builds the
 * StreamDataSource decryptor, loads the encryption index, seeks to the start position and reports
 * the remaining length and MIME type. read() then pulls from that decryptor, capped at the
 * requested length, and close() releases the encrypted stream.
 */
package com.galrifen.dl.decrypt

import android.webkit.MimeTypeMap
import com.galrifen.download.SUBTITLE_EXTENSIONS
import com.galrifen.dl.model.MetadataCache
import com.galrifen.dl.model.PublishServiceHolder
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.stream.DataSource
import com.galrifen.library.encrypt.EncryptFileAccess
import com.galrifen.library.encrypt.EncryptedStream
import com.galrifen.library.encrypt.decryption.DataSourceUtils
import com.galrifen.library.encrypt.decryption.StreamDataSource
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URLConnection

class DecryptVideoDataSource : DataSource {

    private val encryptedFile: EncryptedStream
    private val downloadUrl: DownloadUrl?
    private var decryptor: StreamDataSource? = null
    private var bytesRead: Long = 0

    /**
     * PublishServiceHolder.publishService must be set before this constructor runs; otherwise the
     * !! throws a NullPointerException.
     */
    constructor(
        downloadUrl: DownloadUrl,
        position: Long,
        length: Long,
        allowWifi: Boolean,
        allowMobile: Boolean,
        chunkSize: Long,
        verifyChecksum: Boolean
    ) : super(
        PublishServiceHolder.publishService!!.resolveUrl(downloadUrl),
        downloadUrl.url,
        position,
        length
    ) {
        this.downloadUrl = downloadUrl
        this.encryptedFile = SegmentedDecryptSource(
            downloadUrl, allowWifi, allowMobile, chunkSize, verifyChecksum
        )
    }

    @Throws(FileNotFoundException::class)
    constructor(taskKey: String, file: File, position: Long, length: Long) : super(
        taskKey,
        file.absolutePath,
        position,
        length
    ) {
        this.downloadUrl = null
        this.encryptedFile = EncryptFileAccess(file, "r")
    }

    override val sourceName: String get() = "DecryptVideoDataSource"

    @Throws(DecryptException::class)
    override fun open(): OpenResult {
        val source = StreamDataSource(false)
        decryptor = source
        try {
            source.stream = encryptedFile
            source.encryptIndex = DataSourceUtils.parseIndexFromSource(encryptedFile)
        } catch (e: IOException) {
            throw DecryptException(e)
        }

        checkNotNull(decryptor).seek(position)

        // When an index is present, the length is the video length, or the audio length when the
        // decryptor is in pure audio mode.
        var realLength: Long = checkNotNull(decryptor).run {
            val index = this.encryptIndex
            if (index != null) {
                if (!this.isPureAudioMode) index.videoLen else index.audioAddLen.toLong()
            } else {
                // Without an index the raw stream length is used; failures count as 0
                try {
                    stream?.length() ?: 0L
                } catch (e: Exception) {
                    0L
                }
            }
        }

        // The reported length is what remains after the start position; for example, a videoLen of
        // 1000 at position 200 gives 800.
        realLength -= position

        var mime = downloadUrl?.let { MetadataCache.getContentType(it) }
        // When no cached type exists, .tmp and .xdl are removed from the url, and the type is
        // guessed first from the name and then from the extension. For example, clip.srt.tmp
        // becomes text/srt if srt is listed in SUBTITLE_EXTENSIONS.
        if (mime == null) {
            mime = url.replace(".tmp", "").replace(".xdl", "").let { name ->
                val type = URLConnection.guessContentTypeFromName(name)
                if (type.isNullOrEmpty()) {
                    MimeTypeMap.getFileExtensionFromUrl(name).let { ext ->
                        if (ext in SUBTITLE_EXTENSIONS) "text/$ext" else "application/octet-stream"
                    }
                } else {
                    type
                }
            }
        }
        return OpenResult(realLength, true, url, mime)
    }

    @Throws(DecryptException::class)
    override fun read(buffer: ByteArray, offset: Int, len: Int): Int {
        try {
            if (length != -1L && bytesRead >= length) {
                return -1
            }
            // A length of -1 means unbounded; otherwise each read is capped at what remains. For
            // example, with length 100, 90 bytes already read and len 64, only 10 bytes are
            // requested.
            val bytesToRead = if (length != -1L) {
                minOf(len.toLong(), length - bytesRead).toInt()
            } else {
                len
            }
            val read = checkNotNull(decryptor).read(buffer, offset, bytesToRead)
            bytesRead += read.toLong()
            return read
        } catch (e: IOException) {
            throw DecryptException(e)
        }
    }

    override fun close() {
        if (decryptor != null) {
            try {
                // Only the encrypted stream is closed and cleared; the decryptor object itself is
                // kept.
                decryptor!!.stream?.close()
                decryptor!!.stream = null
            } catch (e: IOException) {
                throw DecryptException(e)
            }
        }
    }
}
