/*
 * Turns downloaded HLS segments into one output file through FFmpeg tasks. With no audio list, the
 * video segments are joined straight into outputFile. Otherwise video goes to a random .mp4 and
 * audio to a random .mp3, and the two are muxed into outputFile, each step running only if the one
 * before succeeded. concatTsList wraps one ConcatTsTask run and releases FFmpeg afterwards even if
 * it throws.
 */
package com.galrifen.player.common

import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.publish.PublishCallback
import com.galrifen.player.editor.ConcatTsTask
import com.galrifen.player.editor.FFmpegMuxer
import com.galrifen.player.editor.FFmpegProgressListener
import java.io.File
import java.util.UUID

object HlsMerger : PublishCallback {

    override fun onPublished(videoFileList: List<String>, audioFileList: List<String>, outputFile: File) {
        // Both concat calls share this temp path; concatTsList deletes any leftover file there
        // before each use.
        val tempTsFile = File(outputFile.parentFile, UUID.randomUUID().toString() + ".temp")

        if (audioFileList.isEmpty()) {
            //only merge video
            c.logDebug("HLS_MERGE", "only merge video ts list")
            // 第一步合并ts得到mp4
            val resultStep1 = concatTsList(
                videoFileList,
                tempTsFile,
                outputFile
            )
        } else {
            val videoMP4File = File(outputFile.parentFile, UUID.randomUUID().toString() + ".mp4")
            val audioMP3File = File(outputFile.parentFile, UUID.randomUUID().toString() + ".mp3")

            c.logDebug("HLS_MERGE", "start merge video ts list")
            val resultStep1 = concatTsList(
                videoFileList,
                tempTsFile,
                videoMP4File
            )

            if (resultStep1) {
                // 第二步合并ts得到mp3
                c.logDebug("HLS_MERGE", "start merge audio ts list")
                val resultStep2 = concatTsList(audioFileList, tempTsFile, audioMP3File)

                if (resultStep2) {
                    c.logDebug("HLS_MERGE", "start merge video and audio")
                    // 第三步视频文件和音频文件合并得到mp4
                    val callback = FFmpegProgressListener(4, null)
                    val ffmpegMuxer = FFmpegMuxer(CommonEnv.getContext(), callback)
                    callback.task = ffmpegMuxer
                    try {
                        val result = ffmpegMuxer.muxFiles(
                            videoMP4File.absolutePath,
                            audioMP3File.absolutePath,
                            outputFile.absolutePath
                        )

                        c.logDebug("HLS_MERGE", "video and audio merge result = $result")
                    } finally {
                        // Running this in finally means FFmpeg is released even when muxFiles
                        // throws.
                        CommonUtils.releaseFFmpeg()
                    }
                }
            }
            // These are deleted whether or not the later steps succeeded; delete on a file never
            // created just returns false.
            videoMP4File.delete()
            audioMP3File.delete()
        }
        tempTsFile.delete()
    }

    fun concatTsList(frags: List<String>, tempFile: File, mergedFile: File): Boolean {
        c.logDebug("HLS_MERGE", "start concatTsList  ${mergedFile.absolutePath}")
        if (tempFile.exists()) {
            tempFile.delete()
        }
        val callback = FFmpegProgressListener(5, null)
        val ffmpegMuxer = ConcatTsTask(CommonEnv.getContext(), callback)
        callback.task = ffmpegMuxer
        return try {
            val result = ffmpegMuxer.concatFiles(
                frags.toTypedArray(),
                tempFile.absolutePath,
                mergedFile.absolutePath,
                0L
            )
            c.logDebug("HLS_MERGE", "merge ts list result = $result")
            // Only statusCode 1 counts as success; any other value yields false, which stops the
            // steps after it.
            result.statusCode == 1
        } finally {
            CommonUtils.releaseFFmpeg()
        }
    }
}
