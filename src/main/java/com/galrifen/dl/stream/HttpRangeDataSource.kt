/*
 * Fetches one byte range of a URL over HTTP with the shared OkHttp client and exposes it as a
 * bounded stream. open builds a GET request with a Range header, the cached or newly built
 * User-Agent and the caller's headers. It executes the request synchronously, rejects non-2xx
 * responses, and works out the content length and range support. It then keeps the response body's
 * stream for read. read delegates to readFromStream, which stops at the expected total length and
 * turns a short body into an error. close releases the body and must follow a successful open.
 */
package com.galrifen.dl.stream

import com.galrifen.dl.exception.DownloadHttpException
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.EOFException
import java.io.IOException
import java.io.InputStream

class HttpRangeDataSource(
    taskKey: String,
    url: String,
    position: Long,
    length: Long,
    private val requestHeaders: Map<String, String>?
) : DataSource(taskKey, url, position, length) {

    /**
     * Held from open until close so that close can release the response body.
     */
    private var response: Response? = null
    private var inputStream: InputStream? = null

    private var opened = false
    /**
     * Bytes this source expects to deliver: the requested length, or the server's content length
     * when the length is open-ended; -1 means unknown, and reading then runs to end of stream.
     */
    private var totalLength = 0L
    /**
     * Bytes delivered so far, compared against totalLength to find the end of the range.
     */
    private var bytesRead = 0L

    @Throws(DownloadHttpException::class)
    override fun open(): OpenResult {
        val responseHeaders: Headers
        val responseBody: ResponseBody
        val requestConfig : Request.Builder = Request.Builder()
        requestConfig.get()
        requestConfig.url(url)
        // HTTP ranges are inclusive: position 100 with length 50 gives "bytes=100-149", while
        // length -1 gives the open-ended "bytes=100-".
        var requestRange = "bytes=$position-"
        if (length != -1L)
            requestRange += (position + length - 1)
        requestConfig.addHeader("Range", requestRange)
        var tmpUserAgent = HttpClientHolder.userAgent
        // The default User-Agent is built once from the platform's http.agent property. Characters
        // outside printable ASCII are escaped, because OkHttp rejects them in header values. The
        // result is stored in HttpClientHolder so later opens reuse it.
        if (tmpUserAgent == null){
            tmpUserAgent = System.getProperty("http.agent") + " XDL"
            val buffer = StringBuffer()
            for(i in 0 until tmpUserAgent!!.length){
                val c = tmpUserAgent!![i]
                if ((c in ' '..'~'))
                    buffer.append(c)
                else {
                    // 非可打印 ASCII 字符转义为 \uXXXX
                    buffer.append(String.format("\\u%04x", c.toInt()))
                }
            }
            tmpUserAgent = buffer.toString()
            HttpClientHolder.userAgent = tmpUserAgent
        }
        requestConfig.addHeader("User-Agent", tmpUserAgent!!)
        // A caller-supplied User-Agent replaces the default one. A caller-supplied Range is
        // ignored, because the range must match position and length.
        requestHeaders?.forEach { entry ->
            if (entry.key == "User-Agent") {
                requestConfig.removeHeader("User-Agent")
            }
            if (entry.key != "Range")
                requestConfig.addHeader(entry.key, entry.value)
        }
        // Tagging the request with the task key under the Any class key lets code holding the
        // shared client find calls by task.
        requestConfig.tag(Any::class.java, this.taskKey)
        val request = requestConfig.build()
        val response : Response
        try {
            val httpCallObj = HttpClientHolder.getHttpClient().newCall(request)
            response = httpCallObj.execute()

            this.response = response
            responseBody = checkNotNull(response.body())
            inputStream = responseBody.byteStream()
        } catch (e: IOException) {
            throw DownloadHttpException(
                "http_open",
                -1,
                url,
                "Unable to connect to $url",
                e
            )
        }

        val responseCode = response.code()

        // On an error status the body is closed before throwing, so the connection is not left
        // open.
        if (!response.isSuccessful) {
            responseBody.close()
            throw DownloadHttpException("http_open", responseCode, url, "code=${responseCode}, "
                + "msg=${response.message()}, position=$position, length=$length, url=$url")
        }

        responseHeaders = response.headers()

        // 没有 content-length 时，尝试从 content-range 的总长度部分获取
        var contentLength = responseBody.contentLength()
        // When the body has no length, the total after the slash is used instead, e.g. "bytes
        // 0-99/1000" gives 1000; "*" or text that is not a number leaves -1.
        if (contentLength == -1L) {
            val contentRange: String? =
                if (responseHeaders.get("content-range").let { return@let it.isNullOrEmpty() }) {
                    null
                } else {
                    responseHeaders.get("content-range")
                }
            if (!contentRange.isNullOrEmpty()) {
                val matchResult = contentRange.split("/")
                if (matchResult.size > 1) {
                    contentLength = matchResult[1].let { return@let if (it == "*") -1L else it.toLongOrNull() ?: -1L }
                }
            }
        }
        if (contentLength < 0) {
            contentLength = -1L
        }

        totalLength = if (length == -1L) contentLength else length

        opened = true
        // Range support is assumed when the server answered 206 Partial Content or advertised byte
        // ranges.
        val partSupport = responseCode == 206 || responseHeaders.get("Accept-Ranges") == "bytes"

        return OpenResult(contentLength,
            partSupport,
            response.request().url().toString(),
            responseBody.contentType().toString(),
            if (responseHeaders == null) null else responseHeaders.let {
                // Repeated header names are merged with "|", e.g. two Set-Cookie values a and b
                // become "a|b".
                val m = HashMap<String, String>()
                val l: Int = it.size()
                if (l > 0) {
                    for (i in 0 until l) {
                        val key = it.name(i)
                        var value = it.value(i)
                        if (m.containsKey(key))
                            value = m[key] + "|" + value
                        m[key] = value
                    }
                }
                m
            })
    }

    override val sourceName: String
        get() = "HttpDataSource"

    @Throws(IOException::class)
    private fun readFromStream(buffer: ByteArray?, offset: Int, readLength: Int): Int {
        // A zero-byte request returns 0 rather than -1, so it is not mistaken for end of stream.
        if (readLength == 0) {
            return 0
        }
        var readRequired : Int = readLength
        if (totalLength != -1L) {
            val bytesRemaining = totalLength - bytesRead
            if (bytesRemaining == 0L) {
                return -1
            }
            // The request is clamped to the bytes still expected, e.g. 100 remaining with a
            // 4096-byte request reads at most 100.
            readRequired = minOf(bytesRemaining, readRequired.toLong()).toInt()
        }

        val read = checkNotNull(inputStream).read(buffer, offset, readRequired)
        // End of stream is only normal when the total is unknown; with a known total it means the
        // body ended early.
        if (read == -1) {
            if (totalLength != -1L) {
                // The server closed the connection having not sent sufficient data.
                throw EOFException("not read sufficient data.")
            }
            return -1
        }

        bytesRead += read.toLong()

        return read
    }

    @Throws(DownloadHttpException::class)
    override fun close() {
        // Does nothing unless open succeeded, so calling close twice or without open is harmless.
        if (opened) {
            try {
                response?.body()?.close()
                response = null
                inputStream = null
            }
            catch (ioe: IOException) {
                throw DownloadHttpException("http_close", -1, url, ioe)
            }
            opened = false
        }
    }

    @Throws(DownloadHttpException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        return try {
            readFromStream(buffer, offset, readLength)
        }
        catch (io: IOException) {
            // Read failures, including the early-end EOFException, are reported with the
            // "http_read" type.
            throw DownloadHttpException(
                "http_read",
                -1,
                url,
                io
            )
        }
    }
}
