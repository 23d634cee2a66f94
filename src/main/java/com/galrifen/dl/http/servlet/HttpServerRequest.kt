package com.galrifen.dl.http.servlet

import com.galrifen.dl.http.HttpHeaders
import com.galrifen.dl.http.RequestStatus
import java.io.InputStream

/** An HTTP request read from a client socket: the request line into [status], then the headers. */
class HttpServerRequest(input: InputStream) {
    val status = RequestStatus()
    val headers = HttpHeaders()

    init {
        val requestLine = readLine(input).split(' ')
        status.method = requestLine.getOrNull(0)
        val target = requestLine.getOrNull(1)
        status.uri = target?.substringBefore('?')
        status.queryString = target?.substringAfter('?', "")
        status.protocol = requestLine.getOrNull(2)
        while (true) {
            val line = readLine(input)
            if (line.isEmpty()) break
            val colon = line.indexOf(':')
            if (colon > 0) headers.putHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim())
        }
    }

    private fun readLine(input: InputStream): String {
        val sb = StringBuilder()
        while (true) {
            val b = input.read()
            if (b == -1 || b == '\n'.code) break
            if (b != '\r'.code) sb.append(b.toChar())
        }
        return sb.toString()
    }

    companion object {
        const val METHOD_GET = "GET"
        const val METHOD_HEAD = "HEAD"
        const val METHOD_OPTIONS = "OPTIONS"
    }
}
