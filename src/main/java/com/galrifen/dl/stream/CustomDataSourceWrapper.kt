/*
 * Wraps another DataSource, copying its key, URL, position and length, and forwards open, read and
 * close to it. Only read is instrumented: it notifies the ReadCallback before the inner read, then
 * again with the byte count and elapsed milliseconds.
 */
package com.galrifen.dl.stream

import android.os.SystemClock

/**
 * 包装数据源，在每次读取前后回调读取结果和耗时
 */
internal class CustomDataSourceWrapper(
    val dataSource: DataSource,
    val dataReadCallback: ReadCallback
): DataSource(
    dataSource.taskKey,
    dataSource.url,
    dataSource.position,
    dataSource.length
) {
    override fun open(): OpenResult {
        return dataSource.open()
    }

    override fun read(buffer: ByteArray, offset: Int, len: Int): Int {
        dataReadCallback.onReadStart(true)
        // uptimeMillis is monotonic, so wall-clock changes do not distort the measured duration.
        val startTime = SystemClock.uptimeMillis()
        val read = dataSource.read(buffer, offset, len)
        // If the inner read throws, onReadFinish is not called for that read.
        dataReadCallback.onReadFinish(read, true, SystemClock.uptimeMillis() - startTime)
        return read
    }

    override fun close() {
        dataSource.close()
    }

    override val sourceName: String
        get() = "CustomDataSourceWrapper"
}
