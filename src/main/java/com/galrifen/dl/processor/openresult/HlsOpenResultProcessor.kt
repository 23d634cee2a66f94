/*
 * For HLS responses, rewrites the task from its parsed playlist instead of from the raw response.
 * Only an encrypted playlist adds key data to extInfo, one attachment per distinct video (type 2)
 * and audio (type 3) segment URL, and a file name with .m3u8 replaced by .mp4. Every HLS response
 * gets a MIME type and a content length counted in files, while other responses leave the task
 * untouched. It returns the task without calling proceed(), so it ends the chain.
 */
package com.galrifen.dl.processor.openresult

import android.webkit.URLUtil
import com.galrifen.base.utils.getIgnoreCase
import com.galrifen.base.utils.md5Hex
import com.galrifen.base.utils.toJson
import com.galrifen.dl.hls.HlsTags
import com.galrifen.dl.hls.HlsUtils
import com.galrifen.dl.publish.AttachmentUrl
import com.galrifen.dl.publish.OpenResultConverter
import com.galrifen.dl.publish.TaskInfo
import java.util.Locale

class HlsOpenResultProcessor : OpenResultConverter {
  override fun convert(chain: OpenResultChain): TaskInfo {
    val taskInfo = chain.taskInfo
    chain.openResult.also { openResult ->
      if (HlsUtils.isHls(openResult.actualUrl, taskInfo.mimeType)) {
        HlsUtils.parsePlaylist(openResult.actualUrl, taskInfo.url.requestHeader, 2).let {
          // Key data, segment attachments and the file name are only set for a valid playlist.
          if (it.isEncrypted) {
            val extMap = mutableMapOf<String, String>()
            if (it.hasKey) {
              // Absent key values are stored as empty strings, so these keys are present whenever
              // the playlist has a key.
              extMap["download_ext_video_key"] = it.keyUri ?: ""
              extMap["download_ext_video_key_iv"] = it.keyIv ?: ""
              extMap["download_ext_video_method"] = it.keyMethod ?: ""
            }
            if (it.audioInfo?.hasKey == true) {
              extMap["download_ext_audio_key"] = it.audioInfo?.keyUri ?: ""
              extMap["download_ext_audio_key_iv"] = it.audioInfo?.keyIv ?: ""
              extMap["download_ext_audio_method"] = it.audioInfo?.keyMethod ?: ""
            }
            if (extMap.isNotEmpty()) {
              val extInfoMap = taskInfo.extInfoMap
              if (extInfoMap.isNullOrEmpty().not()) {
                // These entries are added after the playlist values, so entries already in extInfo
                // win when a key clashes.
                extMap.putAll(extInfoMap!!)
              }
              taskInfo.extInfo = toJson(extMap)
            }
            val attachFiles = taskInfo.url.attachmentUrls?.toMutableList() ?: mutableListOf()
            // distinct() keeps one attachment per segment URL, and an empty URL gets no file name.
            it.segments.map { it.uri!! }.distinct().forEach {
              attachFiles.add(
                AttachmentUrl(
                  url = it,
                  filename = if (it.isEmpty()) null else URLUtil.guessFileName(it, null, null),
                  type = 2
                )
              )
            }
            it.audioInfo?.segments?.map { it.uri!! }?.distinct()?.forEach {
              attachFiles.add(
                AttachmentUrl(
                  url = it,
                  filename = if (it.isEmpty()) null else URLUtil.guessFileName(it, null, null),
                  type = 3
                )
              )
            }
            // With no earlier attachments, 10 distinct video segments and 4 distinct audio
            // segments give 14 attachments and a content length of 15 below.
            taskInfo.url.attachmentUrls = attachFiles
            val requestUrl = openResult.actualUrl
            val headersContentDisposition = openResult.ext?.getIgnoreCase("Content-Disposition")
            val headersContentType = openResult.contentType
            // The name is chosen as in the default converter. replace() acts on every occurrence,
            // so index.m3u8 becomes index.mp4.
            taskInfo.fileName = (if (!requestUrl.isNullOrEmpty() || !headersContentDisposition.isNullOrEmpty() || !headersContentType.isNullOrEmpty()) {
              val dispositionFileName = if (headersContentDisposition?.contains("filename=") == true) {
                URLUtil.guessFileName(requestUrl, headersContentDisposition, null)
              } else {
                null
              }
              if (dispositionFileName.isNullOrEmpty()) URLUtil.guessFileName(requestUrl, headersContentDisposition, headersContentType) else dispositionFileName
            } else {
              null
            } ?: md5Hex(openResult.actualUrl!!.toByteArray())).replace(".m3u8", ".mp4")
          }
        }
        // Keeps the response Content-Type when it contains any known playlist type, compared
        // case-insensitively, and otherwise uses video/m3u8.
        taskInfo.mimeType = if (HlsTags.playlistMimeTypes.any { openResult.contentType?.lowercase(Locale.getDefault())?.contains(it.lowercase(Locale.getDefault())) == true }) openResult.contentType else "video/m3u8"
        // One unit per attachment plus the playlist itself
        taskInfo.contentLength = ((taskInfo.url.attachmentUrls?.size ?: 0) + 1).toLong()
      }
    }
    return taskInfo
  }
}
