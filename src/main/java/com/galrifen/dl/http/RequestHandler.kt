/*
 * Serves one local HTTP request by streaming media bytes from a data source. The constructor turns
 * the method and any Range header into rangeStart and rangeLength. loadStream answers test and
 * OPTIONS requests with empty bodies; for other requests it calls openDataSource, which uses the
 * decoded request parameters to pick a BtDownloadTask stream, a local file or a cached remote
 * download. It then sends the status line with range and CORS headers and copies the source to the
 * response in 16 KB chunks under a speed limiter. Its finally block releases the limiter
 * registration and the data source.
 */
package com.galrifen.dl.http

import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.base.utils.CommonUtils
import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.bt.BtDownloadTask
import com.galrifen.dl.exception.DownloadFileException
import com.galrifen.dl.exception.DownloadHttpException
import com.galrifen.dl.http.protocol.parser.impl.RangeHeaderParser
import com.galrifen.dl.http.servlet.ByteRange
import com.galrifen.dl.http.servlet.HttpServerRequest
import com.galrifen.dl.http.servlet.HttpServerResponse
import com.galrifen.dl.httpserver.HttpServerManager
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.SpeedLimiter
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.stream.DataSource
import com.galrifen.dl.stream.FileReadDataSource
import com.galrifen.dl.stream.MixCacheDataSource
import java.io.File
import java.io.IOException

/**
 * Http Server 请求处理
 */
class RequestHandler(val request: HttpServerRequest, val response: HttpServerResponse) {


    /**
     * Set by openDataSource, read by loadStream and closed in its finally block; stays null for
     * test and OPTIONS requests.
     */
    var dataSource: DataSource? = null

    var httpMethod = ""

    val isRangeRequest: Boolean

    var byteRange: ByteRange? = null
        private set

    var rangeStart: Long = 0
        private set

    var rangeLength: Long = 0
        private set

    init {
        this.httpMethod = request.status.method.orEmpty()
        CommonUtils.logDownloadInfo("request = " + request.status.toString())
        // Only a GET with a Range header counts as a range request; HEAD and other methods start
        // at 0 with unknown length.
        this.isRangeRequest = httpMethod == HttpServerRequest.METHOD_GET && request.headers.containsHeader("Range")

        if (isRangeRequest) {
            val parser = RangeHeaderParser()
            val ranges = request.headers.getHeader("Range")!!
            // Only the first range of a multi-range header is served.
            byteRange = ((parser.parse(ranges)) as ArrayList<ByteRange>)[0]

            val from = byteRange!!.from
            val to = byteRange!!.to
            rangeStart = from
            // Example: "bytes=100-199" gives start 100 and length 100; "bytes=500-" has to = -1,
            // so the length is -1, meaning read to the end; an end before the start also falls
            // back to -1.
            rangeLength = if (to == -1L) -1 else to - rangeStart + 1
            if (rangeLength < 0) {
                rangeLength = -1
            }
        } else {
            rangeStart = 0
            rangeLength = -1
        }
    }

    /**
     * Builds the "first-last" part of Content-Range. With an open end and a known length, the last
     * byte is from + contentLength - 1, so from 100 with 900 bytes gives "100-999"; with an
     * unknown length the end is left empty.
     */
    fun formatContentRange(br: ByteRange, contentLength: Long): String {
        return if (br.to == -1L) {
            if (contentLength != -1L) {
                "${br.from}-${contentLength + br.from - 1}"
            } else {
                "${br.from}-"
            }
        } else {
            "${br.from}-${br.to}"
        }
    }

    fun applyCorsHeaders() {
        val reqHeaders = request.headers
        // A missing, blank or literal "null" Origin becomes "*"; the value is only used when a
        // Cookie header is present.
        val origin = reqHeaders.getHeader("Origin").let { if (it == null || it.isBlank() || it == "null") "*" else it }

        // "*" is set first and, for non-OPTIONS requests carrying cookies, replaced by the echoed
        // origin, since credentialed CORS responses cannot use a wildcard origin.
        response.putHeader("Access-Control-Allow-Origin", "*")
        response.putHeader("access-control-expose-headers", "Content-Length, Date, Server, Transfer-Encoding, origin, range")
        when (httpMethod) {
            // Preflight answer: allows GET only, mirrors the requested headers or "*", and lets
            // the browser cache it for 300 seconds.
            HttpServerRequest.METHOD_OPTIONS -> {
                response.putHeader("Access-Control-Allow-Methods", "GET")
                response.putHeader("Access-Control-Allow-Headers", reqHeaders.getHeader("Access-Control-Request-Headers")
                    ?: "*")
                response.putHeader("Access-Control-Max-Age", "300")
            }
            else -> if (reqHeaders.containsHeader("Cookie")) {
                response.putHeader("Access-Control-Allow-Origin", origin)
                response.putHeader("Access-Control-Allow-Credentials", "true")
            }
        }
    }

    fun openDataSource() {
        val btHash = this.request.status.getBtHash()

        // A non-blank bthash routes to the matching BtDownloadTask; a key that is missing or maps
        // to another task type throws.
        if(!btHash.isNullOrBlank()) {
            val task = (DownloadDispatcher.taskByKey[btHash] as? BtDownloadTask)
            if(task == null) {
                throw Exception("is not btTask of the btHash = $btHash")
            }
            val parameters = request.status.apply { parseParameters() }.parameters
            // btindex must be present and an integer, otherwise this line throws.
            val btIndex = parameters?.get("btindex")?.toInt()!!
            dataSource = task.openStream(btIndex, rangeStart, rangeLength)
            if(dataSource != null) return
            throw Exception("error create bt data source")
        }

        val parameters = request.status.apply { parseParameters() }.parameters
        val url = parameters?.get("url")!!
        // decrypt=1 hands opening to DownloadConfig.statusListener, which must be configured or a
        // RuntimeException is thrown.
        val encrypt = parameters?.get("decrypt") == "1"

        if (encrypt) {
            if(DownloadConfig.statusListener == null) {
                throw RuntimeException("Please config encryptVideoDataSourceFactory first!!!")
            }
        }

        if(url.startsWith("file://")) {
            val file = File(url.substring(7))
            // a file outside the app's media folders is answered as not found
            if (!b.isInMediaFolder(file)) throw DownloadFileException(file, "not in a media folder")
            if (encrypt) {
                dataSource = DownloadConfig.statusListener!!.openFileStream("", file, rangeStart, rangeLength)
            } else {
                dataSource = FileReadDataSource("", file, rangeStart, rangeLength)
            }
        } else {
            val uuid = parameters?.get("uuid")

            val extHeaders = mutableMapOf<String, String>()
            val reqHeaders = request.headers
            for (key in reqHeaders.headers.keys) {
                // All other request headers are forwarded to the remote download; Range and Host
                // are left out, since the range travels as rangeStart and rangeLength.
                if (arrayOf("Range", "Host").contains(key)) {
                    continue
                }
                reqHeaders.getHeader(key)?.let { v -> extHeaders[key] = v }
            }

            val downloadUrl = DownloadUrl(url, uuid, extHeaders, null)

            val isRangeAlign = DownloadConfig.matchesRangeAlignHost(url)
            val rangeAlign = DownloadConfig.getRangeAlignLength()

            if (encrypt) {
                dataSource = DownloadConfig.statusListener!!.openTaskStream(
                    downloadUrl,
                    rangeStart,
                    rangeLength,
                    true,
                    isRangeAlign,
                    rangeAlign,
                    true
                )
            } else {
                dataSource = MixCacheDataSource(
                    downloadUrl,
                    rangeStart,
                    rangeLength,
                    true,
                    isRangeAlign,
                    rangeAlign,
                    true
                )
            }
        }
    }

    /**
     * loadStream to response
     */
    fun loadStream() {
        c.logDebug("download_sdk", "ResourceProvider loadStream")

        // readableResponse turns true once headers are sent, and from then on the error handlers
        // must not write another status line.
        var readableResponse = false
        var handlerRequest = false

        var speedLimiter:SpeedLimiter? = null
        try {
            val status = request.status.apply { parseParameters() }

            // parseParameters must run before isTestRequest is read, because that flag is only set
            // while parsing; test and OPTIONS requests get an empty 200 without opening any
            // source.
            if (status.isTestRequest || httpMethod == HttpServerRequest.METHOD_OPTIONS) {
                response.statusLine = HttpServerResponse.statusLine(200)
                response.headers.putHeader("Content-Length", "0")
                response.setContentType("text/plain")
                response.setBodyEnabled(true)

                applyCorsHeaders()
                response.sendHeaders()
                return
            }

            openDataSource()
            val result = this.dataSource!!.open()

            response.setContentType(result.contentType)

            response.headers.putHeader("Content-Length", result.contentLength.toString())
            response.setBodyEnabled(false)

            // A 206 is sent only when the client asked for a range and the source reports partial
            // support; otherwise a full 200 advertises byte ranges if they are supported.
            if (isRangeRequest && result.partSupport) {
                response.statusLine = HttpServerResponse.statusLine(206)

                val s = StringBuilder("bytes ")
                        .append(formatContentRange(byteRange!!, result.contentLength))
                        .append("/")
                        .append(if (byteRange!!.to == -1L && result.contentLength != -1L) (byteRange!!.from + result.contentLength).toString() else "*")
                        .toString()
                response.headers.putHeader("Content-Range", s)
            } else {
                response.statusLine = HttpServerResponse.statusLine(200)
                if (result.partSupport) {
                    response.headers.putHeader("Accept-Ranges", "bytes")
                }
            }

            applyCorsHeaders()
            response.sendHeaders()

            readableResponse = true

            // HEAD stops after the headers: no body is read and no limiter is registered.
            handlerRequest = httpMethod != HttpServerRequest.METHOD_HEAD

            if (handlerRequest) {
                val data = ByteArray(1024 shl 4)
                speedLimiter = HttpServerManager.registerRequest(this)
                // throttle runs once before the first read and again after each chunk's bytes are
                // counted.
                speedLimiter?.throttle()
                while (true) {
                    val bytesRead = dataSource!!.read(data, 0, data.size)
                    // A return of -1 marks the end of the data; an exception from read or write
                    // ends the copy and leaves this method.
                    if (bytesRead == -1) {
                        break
                    }
                    response.write(data, 0, bytesRead)
                    speedLimiter?.addBytes(bytesRead.toLong())
                    speedLimiter?.throttle()
                }

            }

        } catch (e: DownloadHttpException) {
            c.logError("download_sdk", "ResourceProvider error", e)
            // Only "http_open" errors with a positive code become the response status, and only if
            // the headers were not yet sent; other DownloadHttpException cases end without a
            // status.
            if (e.type == "http_open") {
                val code = e.httpCode
                if (code > 0 && !readableResponse) {
                    response.statusLine = HttpServerResponse.statusLine(code)
                    response.sendHeaders()
                }
            }
        } catch (e: DownloadFileException) {
            c.logError("download_sdk", "ResourceProvider error", e)
            if (!readableResponse) {
                response.statusLine = "HTTP/1.1 404 Not Found"
                response.sendHeaders()
            }
        } finally {

            // speedLimiter is non-null only after registerRequest ran, so unregistering mirrors
            // it; exceptions of other types reach the caller after this block.
            speedLimiter?.let { HttpServerManager.unregisterRequest(this) }

            try {
                // Flush and close errors are swallowed so they neither replace an exception
                // already in flight nor skip the remaining cleanup.
                response.flush()
            } catch (ignored: Throwable) {
            }

            dataSource?.let {
                try {
                    it.close()
                } catch (ignored: IOException) {
                }
            }

            c.logDebug("download_sdk", "ResourceProvider end")
        }
    }
}
