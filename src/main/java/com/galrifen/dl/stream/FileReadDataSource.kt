/*
 * Serves bytes from a local file. open seeks a read-only RandomAccessFile to the start position
 * and reports the remaining bytes, range support, the absolute path and a MIME type guessed from
 * the file name. read and close delegate to that file and wrap IOExceptions in
 * DownloadFileException. open must run before read.
 */
package com.galrifen.dl.stream

import android.webkit.MimeTypeMap
import com.galrifen.download.SUBTITLE_EXTENSIONS
import com.galrifen.dl.exception.DownloadFileException
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.URLConnection

internal class FileReadDataSource(
    taskKey: String,
    val file: File,
    position: Long,
    length: Long
): DataSource(taskKey, file.absolutePath, position, length) {

    private var randomAccessFile: RandomAccessFile? = null

    override fun open(): OpenResult {
        randomAccessFile = try {
            RandomAccessFile(file, "r")
        } catch (e: IOException) {
            throw DownloadFileException(file, e)
        }
        randomAccessFile!!.seek(position)
        // The reported length ignores the constructor length: a 1000-byte file opened at position
        // 200 reports 800.
        val length = checkNotNull(randomAccessFile).length() - position
        val url = file.absolutePath
        // Removes ".tmp" and ".xdl" anywhere in the name before guessing, so "movie.mp4.tmp" is
        // typed by its ".mp4" extension.
        val fileName = file.name.replace(".tmp", "").replace(".xdl", "")
        var mimeType = URLConnection.guessContentTypeFromName(fileName)
        if (mimeType == null || mimeType.isEmpty()) {
            val extension = MimeTypeMap.getFileExtensionFromUrl(fileName)
            // When the name yields no type, a subtitle extension becomes text/<extension> and
            // anything else is treated as generic binary.
            if (SUBTITLE_EXTENSIONS.contains(extension))
                mimeType = "text/$extension"
            else
                mimeType = "application/octet-stream"
        }
        return OpenResult(length, true, url, mimeType, null)
    }

    override fun read(buffer: ByteArray, offset: Int, len: Int): Int {
        return try {
            // checkNotNull fails here if open was never called.
            checkNotNull(randomAccessFile).read(buffer, offset, len)
        } catch (e: IOException) {
            throw DownloadFileException(file, e)
        }
    }

    override fun close() {
        randomAccessFile?.run {
            try {
                close()
            } catch (e: IOException) {
                throw DownloadFileException(file, e)
            }
        }
    }

    override val sourceName: String
        get() = "FileReadDataSource"
}
