/*
 * Defines the contract for byte sources. Each source is fixed to a task key, URL, start position
 * and length. It is opened to get an OpenResult, read repeatedly into caller buffers, and then
 * closed. The abstract operations declare DownloadException. OpenResult reports the content
 * length, whether ranges are supported, the resolved URL, the content type and optional extra
 * fields.
 */
package com.galrifen.dl.stream

import com.galrifen.dl.exception.DownloadException
import java.io.Closeable

abstract class DataSource(
    val taskKey: String,
    val url: String,
    val position: Long,
    val length: Long
): Closeable {
    /**
     * 打开连接
     */
    @Throws(DownloadException::class)
    abstract fun open(): OpenResult

    /**
     * 读取
     */
    @Throws(DownloadException::class)
    abstract fun read(buffer: ByteArray, offset: Int, len: Int): Int

    /**
     * 关闭连接
     */
    @Throws(DownloadException::class)
    abstract override fun close()

    override fun toString(): String {
        return "${javaClass.simpleName}(taskKey='$taskKey', url='$url', position=$position, length=$length)"
    }

    data class OpenResult(
        val contentLength: Long,
        val partSupport: Boolean,
        val actualUrl: String,
        val contentType: String,
        val ext: HashMap<String, String>? = null
    )

    /**
     * Fixed label each subclass returns to identify its kind.
     */
    abstract val sourceName: String
}
