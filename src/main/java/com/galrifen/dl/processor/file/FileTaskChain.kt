/*
 * proceed runs the DownloadConfig.pendingItems resolver at index, passing a chain advanced by one.
 */
package com.galrifen.dl.processor.file

import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.publish.TaskInfo
import java.io.File

class FileTaskChain(val index: Int, val taskInfo: TaskInfo) {

    private val interceptors = DownloadConfig.pendingItems

    fun proceed(): File {
        return interceptors[index].resolve(FileTaskChain(index + 1, taskInfo))
    }

}
