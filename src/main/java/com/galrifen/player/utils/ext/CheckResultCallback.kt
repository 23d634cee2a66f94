/*
 * Adapts a CheckResult callback into one that receives a UrlCheckedResult: it asks DownloadManager
 * for the task with the result's taskKey, then passes both to the wrapped callback.
 */
package com.galrifen.player.utils.ext

import com.galrifen.dl.publish.CheckResult
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.player.bean.ui.UrlCheckedResult

class CheckResultCallback(private val callback: (UrlCheckedResult) -> Unit) : (CheckResult) -> Unit {
    override fun invoke(checkResult: CheckResult) {
        DownloadManager.instance.queryTask(checkResult.taskKey) { taskInfo ->
            callback.invoke(UrlCheckedResult(checkResult, taskInfo))
        }
    }
}
