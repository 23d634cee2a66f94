/*
 * Turns a clip of a video into a GIF by running a ConvertGifTask, sending its progress to the
 * listener set by the base class. The caller must set videoInfo, and set startMs and endMs in
 * milliseconds, before start runs execute.
 */
package com.galrifen.pl.ui.ffmpeg

import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.player.editor.ConvertGifTask
import com.galrifen.player.editor.EditResult
import com.galrifen.player.editor.EditTask
import com.galrifen.player.editor.FFmpegProgressListener
import com.galrifen.player.editor.MuxProgressCallback

internal class ConvertGifOperator(videoPath: String) : BaseFFmpegOperator(videoPath) {
    lateinit var videoInfo: VideoInfo
    /**
     * Both are truncated to whole seconds. Example: startMs 2500 and endMs 7800 pass start 2 and
     * duration 5.
     */
    var startMs = -1L
    var endMs = -1L
    override fun getSuffix(): String = ".gif"

    override fun release() {
        c.logDebug("ConvertGifOperator", "release")
        if (converGif != null) {
            CommonUtils.releaseFFmpeg()
        }
        listener = null
    }

    var converGif: EditTask? = null

    override fun execute(): EditResult {
        c.logDebug("ConvertGifOperator", "run")
        val progressCallback = object : MuxProgressCallback {
            override fun report(progress: Int, position: Long) {
                c.logInfo(
                    "CutVideoOperator",
                    "progress:$progress"
                )
                // Progress goes through the listener field, so nothing is forwarded once release
                // has cleared it.
                listener?.onProgress(progress.toFloat(), position)
            }
        }
        val taskHolder = FFmpegProgressListener(3, progressCallback)
        val convertTask = ConvertGifTask(taskHolder, progressCallback)
        taskHolder.task = convertTask
        converGif = convertTask
        // A size is kept only within 1..719; anything else, including 0, becomes 720.
        val width = if (1 > videoInfo.width || 719 < videoInfo.width) {
            720
        } else {
            videoInfo.width
        }

        val height =
            if (1 > videoInfo.height || 719 < videoInfo.height) {
                720
            } else {
                videoInfo.height
            }

        // The output goes to outputDir, which start has already set to the temporary file path.
        return converGif!!.processWithOptions(
            AppGlobals.context,
            inputPath,
            outputDir,
            (startMs.toInt() / 1000),
            ((endMs - startMs).toInt() / 1000),
            width,
            height,
            videoInfo.rotationDegrees
        )
    }
}
