/*
 * Implements StreamOpener by handing each request to DecryptVideoDataSource, so remote downloads
 * and stored local files are read through the same decrypting source. Remote opens pass along the
 * network flags, chunk size and checksum option, while file opens pass only the task key, file and
 * range.
 */
package com.galrifen.dl.decrypt

import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.StreamOpener
import com.galrifen.dl.stream.DataSource
import java.io.File
import java.io.FileNotFoundException

class DecryptSourceFactory : StreamOpener {

    /**
     * 创建任务流式数据源。
     * 根据配置创建 DecryptVideoDataSource 实例。
     */
    override fun openTaskStream(
        downloadUrl: DownloadUrl,
        position: Long,
        length: Long,
        allowWifi: Boolean,
        allowMobile: Boolean,
        chunkSize: Long,
        verifyChecksum: Boolean
    ): DataSource {
        return DecryptVideoDataSource(
            downloadUrl,
            position,
            length,
            allowWifi,
            allowMobile,
            chunkSize,
            verifyChecksum
        )
    }

    /**
     * 打开文件流。
     */
    @Throws(FileNotFoundException::class)
    override fun openFileStream(
        taskKey: String,
        path: File,
        position: Long,
        length: Long
    ): DataSource {
        // The local path takes no network or checksum options; only the byte range applies.
        return DecryptVideoDataSource(taskKey, path, position, length)
    }
}
