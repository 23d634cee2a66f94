/*
 * Completes a TaskInfo from the open result of its main URL, then passes it on through
 * chain.proceed(). Each attachment is opened once so its length can be added to the total and it
 * can be given a unique name. The main name, if unset, comes from the task callback for
 * publishable URLs or else from the response, and it sets the MIME type. All writes happen before
 * proceed(), so later converters see them on the same TaskInfo.
 */
package com.galrifen.dl.processor.openresult

import android.webkit.URLUtil
import com.galrifen.base.utils.getIgnoreCase
import com.galrifen.base.utils.md5Hex
import com.galrifen.dl.exception.DownloadHttpException
import com.galrifen.download.generateUniqueFileName
import com.galrifen.download.guessFileName
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.MetadataCache
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.OpenResultConverter
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.download.resolveMimeType
import com.galrifen.dl.stream.HttpRangeDataSource

class DefaultOpenResultProcessor : OpenResultConverter {
  @Throws(DownloadHttpException::class)
  override fun convert(chain: OpenResultChain): TaskInfo {
    val taskInfo = chain.taskInfo
    // A missing callback counts as not publishable.
    val publish = DownloadConfig.taskCallback?.isPublishable(taskInfo.url) == true
    val openResult = chain.openResult
    var contentLength = openResult.contentLength
    taskInfo.url.attachmentUrls?.forEach {
      // Open every attachment once to learn its length and name; the source is closed only after a successful open
      val dataSource = HttpRangeDataSource(taskInfo.taskKey, it.url, 0, -1, taskInfo.url.requestHeader)
      val openResult1 = dataSource.open()
      dataSource.close()
      MetadataCache.saveOpenResult(DownloadUrl(it.url), openResult1)
      // The total is the main length plus every attachment length: a 1000-byte main file with
      // attachments of 200 and 300 bytes gives 1500.
      contentLength += openResult1.contentLength
      // Falls back to the MD5 hex of the attachment's final URL when no name can be guessed, then
      // makes the name unique within the task's file path.
      val attachFilename = generateUniqueFileName(
        taskInfo.filePath,
        guessFileName(openResult1.actualUrl, openResult1.ext?.getIgnoreCase("Content-Disposition"), openResult1.contentType)
          ?: md5Hex(openResult1.actualUrl!!.toByteArray())
      )
      com.didiglobal.booster.instrument.c.logInfo("DefaultOpenResultProcessor", "attachFilename:$attachFilename")
      it.filename = attachFilename
    }
    taskInfo.contentLength = contentLength
    // Resumability follows the main response only, not the attachments.
    taskInfo.resumable = openResult.partSupport
    // A name that is already set is kept as it is, with no uniqueness check.
    val fileName = if (taskInfo.fileName.isNotEmpty()) {
      taskInfo.fileName
    } else {
      val guessFileName = if (publish) {
        // If the callback returns null, the MD5 hex of the final URL is used instead.
        DownloadConfig.taskCallback?.buildUrl(taskInfo.url)
      } else {
        val actualUrl = openResult.actualUrl
        val headers_Content_Disposition = openResult.ext?.getIgnoreCase("Content-Disposition")
        val headers_Content_Type = openResult.contentType
        if (!actualUrl.isNullOrEmpty() || !headers_Content_Disposition.isNullOrEmpty() || !headers_Content_Type.isNullOrEmpty()) {
          // A filename= in Content-Disposition is tried first with no MIME type, so Content-Type
          // cannot change that name's extension. If the URL and both headers are all empty, the
          // MD5 of the final URL is used.
          val dispositionFileName = if (headers_Content_Disposition?.contains("filename=") == true) {
            URLUtil.guessFileName(actualUrl, headers_Content_Disposition, null)
          } else {
            null
          }
          if (dispositionFileName.isNullOrEmpty()) URLUtil.guessFileName(actualUrl, headers_Content_Disposition, headers_Content_Type) else dispositionFileName
        } else {
          null
        }
      } ?: md5Hex(openResult.actualUrl!!.toByteArray())
      var fileName = generateUniqueFileName(taskInfo.filePath, guessFileName)
      fileName
    }
    taskInfo.fileName = fileName
    taskInfo.mimeType = resolveMimeType(fileName, openResult.contentType)
    return chain.proceed()
  }
}
