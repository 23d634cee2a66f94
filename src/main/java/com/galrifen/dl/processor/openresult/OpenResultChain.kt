package com.galrifen.dl.processor.openresult

import com.galrifen.dl.exception.DownloadHttpException
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.dl.stream.DataSource.OpenResult

class OpenResultChain constructor(
  val index: Int,
  var openResult: OpenResult,
  val taskInfo: TaskInfo
) {
  /**
   * Converters are taken from DownloadConfig.pendingList in order.
   */
  private val interceptors = DownloadConfig.pendingList

  // Hands the next link of the chain to the converter at the current index
  @Throws(DownloadHttpException::class)
  fun proceed(): TaskInfo {
    // The next link shares this openResult and the same TaskInfo instance.
    val next = OpenResultChain(index = index + 1, openResult = openResult, taskInfo = taskInfo)
    return interceptors[index].convert(next)
  }
}
