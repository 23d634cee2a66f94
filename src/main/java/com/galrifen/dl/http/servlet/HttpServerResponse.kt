package com.galrifen.dl.http.servlet

import com.galrifen.dl.http.HttpHeaders
import java.io.BufferedOutputStream
import java.io.OutputStream

/** An HTTP response written to a client socket: the status line and headers, then the body. */
class HttpServerResponse(output: OutputStream) {
    private val out = BufferedOutputStream(output)
    var statusLine: String = statusLine(200)
    val headers = HttpHeaders()
    private var headersSent = false

    fun putHeader(name: String, value: String?) = headers.putHeader(name, value)

    fun setContentType(contentType: String?) {
        if (!contentType.isNullOrEmpty()) headers.putHeader("Content-Type", contentType)
    }

    /** false: the connection closes after this response (a data reply); true: it may stay open (keep-alive). */
    fun setBodyEnabled(enabled: Boolean) {
        headers.putHeader("Connection", if (enabled) "keep-alive" else "close")
    }

    fun sendHeaders() {
        if (headersSent) return
        headersSent = true
        val sb = StringBuilder(statusLine).append("\r\n")
        for ((name, value) in headers.headers) if (value != null) sb.append(name).append(": ").append(value).append("\r\n")
        out.write(sb.append("\r\n").toString().toByteArray(Charsets.ISO_8859_1))
    }

    fun write(data: ByteArray, offset: Int, length: Int) = out.write(data, offset, length)

    fun flush() = out.flush()

    companion object {
        fun statusLine(code: Int): String = "HTTP/1.1 $code " + when (code) {
            200 -> "OK"
            206 -> "Partial Content"
            404 -> "Not Found"
            416 -> "Range Not Satisfiable"
            in 400..499 -> "Client Error"
            else -> "Server Error"
        }
    }
}
