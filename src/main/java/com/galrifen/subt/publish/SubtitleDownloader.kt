/*
 * Downloads one subtitle from its link into a local file, unpacking the gzip-compressed body on
 * the fly, and reports analytics events along the way. It reports a start event, opens the output
 * file and the connection, and copies the unpacked bytes in 1 KB chunks. It reports a content
 * event after the first chunk is written. It then closes every resource and sends a single end
 * event that carries either success or the failure details.
 */
package com.galrifen.subt.publish

import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.subt.model.OSubtitle
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream

/**
 * Returns true only if no exception was thrown from opening the file to the end of the stream. On
 * failure the file can be left empty or partly written.
 */
suspend fun download(filePath: String, subtitle: OSubtitle): Boolean {
    val subDownloadLink = subtitle.subDownloadLink
    PublishHostLocator.getHostBuilder("open_subtitle_action")
            .put("act", "download_start")
            .report()
    var input: GZIPInputStream? = null
    var connection: HttpURLConnection? = null
    var isSuc = true
    var errorName: String? = null
    // Stays -1 in the failure report when the exception comes before the server answers.
    var responseCode = -1
    var output: BufferedOutputStream? = null
    try {
        val url = URL(subDownloadLink)
        if (!File(filePath).exists()) {
            File(filePath).createNewFile()
        }
        output = BufferedOutputStream(FileOutputStream(filePath))
        connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        // The status code is read before the body, so the failure report still has it when
        // unpacking or copying fails.
        responseCode = connection.responseCode
        // The body must be gzip data. Otherwise the GZIPInputStream constructor throws while it
        // reads the header, and the download counts as failed.
        input = java.util.zip.GZIPInputStream(
                BufferedInputStream(
                        connection.inputStream
                ))
        val data = ByteArray(1024)
        var count: Int
        var first = true
        while (input.read(data).also { count = it } != -1) {
            output.write(data, 0, count)
            // The flag makes sure download_has_content is reported only once per download.
            if (first) {
                PublishHostLocator.getHostBuilder("open_subtitle_action")
                        .put("act", "download_has_content")
                        .report()
                first = false
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        isSuc = false
        errorName = e.javaClass.simpleName
    } finally {
        // The nested finally blocks let each later step run even if an earlier flush or close
        // throws. Buffered bytes are flushed before the file is closed.
        try {
            output?.flush()
        } finally {
            try {
                output?.close()
            } finally {
                try {
                    input?.close()
                } finally {
                    connection?.disconnect()
                }
            }
        }
    }

    if (isSuc) {
        PublishHostLocator.getHostBuilder("open_subtitle_action")
                .put("act", "download_end")
                .put("state", "suc")
                .report()
    } else {
        // The failure event gives the exception's simple class name, the link and the status code,
        // so failures can be told apart.
        PublishHostLocator.getHostBuilder("open_subtitle_action")
                .put("act", "download_end")
                .put("state", "fail")
                .put("type", errorName)
                .put("reason", subDownloadLink)
                .put("result", responseCode.toString())
                .report()
    }

    return isSuc
}
