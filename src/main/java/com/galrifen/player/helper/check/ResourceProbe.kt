/*
 * Measures one HTTP resource. It opens a range data source from offset 0 and records the response
 * headers and the connection time. It then reads up to 64 KiB and records the byte count and the
 * read time. destroy sets a flag that is checked before opening and again after connecting. A set
 * flag, like any other exception, ends as an "error" entry in the returned JSON.
 */
package com.galrifen.player.helper.check

import android.os.SystemClock
import com.galrifen.dl.stream.HttpRangeDataSource
import org.json.JSONObject

class ResourceProbe(val resource: ResourceData) : Checker {

    private var canceled = false

    /**
     * toString labels the headers as extHeader, and null headers print as null.
     */
    data class ResourceData(
        val url: String,
        val headers: MutableMap<String, String>?
    ) {
        override fun toString(): String {
            return "Data(url=$url, extHeader=$headers)"
        }
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("url", resource.url)
        json.put("requestExtHeader", resource.headers.toString())
        try {
            if (canceled) {
                throw InterruptedException("current resource is destroy!")
            }
            SystemClock.uptimeMillis().let { start ->
                HttpRangeDataSource(
                    "",
                    resource.url,
                    0,
                    length = -1L,
                    requestHeaders = resource.headers
                ).use { source ->
                    source.open().let {
                        json.put("respHeaders", it.ext)

                        // Milliseconds from just before construction until open returns, stored as
                        // a string.
                        json.put("requestCost", (SystemClock.uptimeMillis() - start).toString())
                        if (canceled) {
                            throw InterruptedException("current resource is destroy!")
                        }
                        SystemClock.uptimeMillis().let { start ->
                            var readCnt = 0L
                            val tmpBuf = ByteArray(32 * 0x400)
                            // The limit is the smaller of 65536 and the content length. For
                            // example, a content length of 10000 gives a limit of 10000, read in
                            // chunks of up to 32768 bytes.
                            val requestLength = (64L * 0x400).coerceAtMost(it.contentLength)
                            while (readCnt < requestLength) {
                                val realRead = source.read(tmpBuf, 0, tmpBuf.size)
                                // A return of -1 means the stream ended before the limit was
                                // reached.
                                if (realRead == -1) {
                                    break
                                }
                                readCnt += realRead
                            }
                            val cost = SystemClock.uptimeMillis() - start
                            json.put("readLength", readCnt.toString())
                            json.put("readDataCost", cost.toString())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            json.put("error", e.toString())
        }
        return json
    }

    override fun destroy() {
        canceled = true
    }

}
