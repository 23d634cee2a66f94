/*
 * OkHttp request body that streams a file from disk, reporting the file's length as content length
 * and no content type. Each read moves up to 8192 bytes into the sink's buffer, and complete
 * segments are emitted every pass, so data goes on as it is read.
 */
package com.galrifen.fb.custom.net

import okhttp3.RequestBody
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Source
import okio.source
import java.io.File
import java.io.IOException

class FileRequestBody(private val file: File): RequestBody() {
    override fun contentLength() = file.length()
    override fun contentType() = null
    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        var source: Source? = null
        try {
            source = file.source()
            while (true) {
                val read = source.read(sink.buffer, 8192L)
                if (read == -1L) break
                sink.emitCompleteSegments()
            }
        }catch (e:Exception){
            e.printStackTrace()
            // Rethrown after logging, so OkHttp still sees the failure.
            throw e
        }
        finally {
            Util.closeQuietly(source)
        }
    }
}
