/*
 * Cuts a time range out of inputPath with a CutVideoTask and writes the result under outputDir,
 * passing each progress report on to the operator's listener. Set startTime and endTime in
 * milliseconds before calling execute. execute stores the task in mCutVideo, and release checks
 * that field to decide whether FFmpeg has to be released.
 */
package com.galrifen.pl.ui.ffmpeg

import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.StringUtils
import com.galrifen.player.editor.CutVideoTask
import com.galrifen.player.editor.EditResult
import com.galrifen.player.editor.EditTask
import com.galrifen.player.editor.FFmpegProgressListener
import com.galrifen.player.editor.MuxProgressCallback

class CutVideoOperator(videoPath: String) :
    BaseFFmpegOperator(videoPath) {

    var mCutVideo: EditTask? = null

    var startTime: Long = -1

    var endTime: Long = -1

    override fun getSuffix(): String {
        return ".${StringUtils.getFileExtension(inputPath)}"
    }

    override fun release() {
        c.logDebug("CutVideoOperator", "release")
        // mCutVideo is set only by execute, so releasing before execute leaves FFmpeg alone.
        if (mCutVideo != null) {
            CommonUtils.releaseFFmpeg()
        }
        listener = null
    }

    override fun execute(): EditResult {
        val TAG = "CutVideoOperator"
        c.logDebug(TAG, "run")
        val progressListener = object : MuxProgressCallback {
            override fun report(progress: Int, timeStamp: Long) {
                c.logInfo(TAG, "progress:$progress")
                listener?.onProgress(progress.toFloat(), timeStamp)
            }
        }
        val callback = FFmpegProgressListener(2, progressListener)
        val ts: EditTask = CutVideoTask(callback)
        callback.task = ts
        mCutVideo = ts

        // The call below uses integer division, so fractions are dropped: 12500 to 20000 ms gives
        // start 12 and length 7. With both times still -1 it gives start 0 and length 0.
        val context = AppGlobals.context

        // times are in milliseconds, the command takes seconds
        val process = ts.process(
            context,
            inputPath, outputDir,
            startTime.toInt() / 1000,
            (endTime - startTime).toInt() / 1000
        )

        return process
    }
}
