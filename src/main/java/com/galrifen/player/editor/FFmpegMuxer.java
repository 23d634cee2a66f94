/*
 * Muxes a separate video file and audio file into one output by running the ffmpeg command line,
 * and reports a start event and a result event under "media_mux". muxFiles checks the inputs,
 * deletes any old output, then calls runFfmpeg with stream copy. If that fails, it calls runFfmpeg
 * again, copying the video and re-encoding the audio. The copyStream field carries which attempt
 * ran through to the result event. When the output name has no extension, the muxer writes to a
 * temporary name and renames the file at the end.
 */
package com.galrifen.player.editor;

import android.content.Context;
import android.os.SystemClock;

import com.galrifen.bpl.common.listener.ProgressListener;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.feature.base.publish.PublishHostLocator;

import java.io.File;

public class FFmpegMuxer extends EditTask {

    public final Context context;
    public final ProgressListener progressListener;
    /**
     * Set back to true at the start of each muxFiles call and set to false only when the
     * stream-copy attempt fails, so the result event shows whether the audio was re-encoded.
     */
    public boolean copyStream = true;

    public FFmpegMuxer(Context context, ProgressListener progressListener) {
        // Keeps the application context rather than the caller's, so this object does not hold on
        // to the given context.
        this.context = context.getApplicationContext();
        this.progressListener = progressListener;
    }

    public EditResult muxFiles(String videoPath, String audioPath, String outputPath) {
        // Returns -7 before any event is reported, so a rejected call sends neither a start event
        // nor a result event.
        if (CommonUtils.isFfmpegRunning()) {
            updateErrorMessage(-7, "");
            return buildResult(-7, 0);
        }
        copyStream = true;

        // The start event is sent before the paths are checked, so it also goes out for calls that
        // then fail with -1.
        PublishHostLocator.getHostBuilder("media_mux")
                .put("type", "start")
                .put("video_path", videoPath)
                .put("audio_path", audioPath)
                .put("result_path", outputPath)
                .put("video_suffix",
                        com.google.android.material.internal.c.getFileSuffix(videoPath))
                .put("audio_suffix",
                        com.google.android.material.internal.c.getFileSuffix(audioPath))
                .report();

        EditResult result = null;
        if (com.didiglobal.booster.instrument.c.isNullOrEmpty(videoPath) || com.didiglobal.booster.instrument.c.isNullOrEmpty(audioPath)
                || com.didiglobal.booster.instrument.c.isNullOrEmpty(outputPath)) {
            result = new EditResult(-1,
                    "File path empty! videoPath=" + videoPath + ",audioPath=" + audioPath + ",outputPath=" + outputPath,
                    0
            );
        } else {
            File videoFile = new File(videoPath);
            File audioFile = new File(audioPath);
            // Only the two inputs must exist; nothing checks the output's directory here.
            if (!(videoFile.exists() && audioFile.exists())) {
                result = new EditResult(-1,
                        "File not exist, videoPath=" + videoPath + ",audioPath=" + audioPath,
                        0
                );
            } else {
                // Clears any earlier output before ffmpeg runs.
                com.google.android.material.internal.c.deleteFile(outputPath);

                long startTime = SystemClock.elapsedRealtime();
                // Mux into a path that has the video's extension, then rename it back.
                String muxPath = outputPath;
                String ext = com.google.android.material.internal.c.getFileSuffix(videoPath);
                // Only a dot in the file name counts. For example, "/sdcard/out" becomes
                // "/sdcard/out." followed by the value computed from videoPath.
                if (!new File(outputPath).getName().contains(".")) {
                    muxPath = outputPath + "." + ext;
                }
                int statusCode = 0;
                try {
                    // The video file's byte length becomes the total that ffmpeg progress is
                    // measured against.
                    long videoSize = videoFile.length();
                    statusCode = runFfmpeg(videoPath, audioPath, muxPath, videoSize, true);
                    // Any nonzero status from the copy attempt triggers a second run with
                    // transcoded audio, and that second run's status is the one reported.
                    if (statusCode != 0) {
                        MediaLog.error("FFmpegMuxer", "copy stream fail, and try to transcode audio...");
                        // copyStream is set back to true at the start of each call, so only this
                        // call reports false.
                        copyStream = false;
                        statusCode = runFfmpeg(videoPath, audioPath, muxPath, videoSize, false);
                    }
                } catch (Exception e) {
                    String errorMsg = MediaLog.stackTraceToString(e);
                    // An exception from either run gives -4 with the stack trace, and any
                    // statusCode already returned is discarded.
                    result = new EditResult(-4, errorMsg, 0);
                } finally {
                    // Runs even after an exception or a failed status, so a partial temp file is
                    // still moved to outputPath; a failed rename is only logged and does not
                    // change the result.
                    if (!outputPath.equals(muxPath) && !new File(muxPath).renameTo(new File(outputPath))) {
                        MediaLog.error("FFmpegCutVideo", "rename fail! outputPath=" + muxPath + "--srcPath=" + outputPath);
                    }
                }
                if (result == null) {
                    result = buildResult(statusCode, SystemClock.elapsedRealtime() - startTime);
                }
            }
        }

        // Reported for every call that gets past the -7 check, including the -1 and -4 cases.
        PublishHostLocator.getHostBuilder("media_mux")
                .put("type", "result")
                .put("status", String.valueOf(result.statusCode))
                .put("msg", result.statusMessage)
                .put("used_time", String.valueOf(result.usedTime))
                .put("video_path", videoPath)
                .put("audio_path", audioPath)
                .put("result_path", outputPath)
                .put("copy_stream", String.valueOf(this.copyStream))
                .put("video_suffix",
                        com.google.android.material.internal.c.getFileSuffix(videoPath))
                .put("audio_suffix",
                        com.google.android.material.internal.c.getFileSuffix(audioPath))
                .report();
        return result;
    }

    /**
     * @param videoPath    视频路径
     * @param audioPath    音频路径
     * @param outputPath   输出路径
     * @param videoSize    视频文件大小
     * @param isCopyStream 是否复制流
     * @return FFmpeg执行结果
     */
    public final int runFfmpeg(String videoPath, String audioPath, String outputPath, long videoSize, boolean isCopyStream) throws Exception {
        String[] cmds;
        String audioCodec;
        int offset;
        // Picks the audio encoder from the video path: "mpeg" gives libshine, "webm" gives opus,
        // and anything else, or no value at all, gives aac.
        if (!isCopyStream) {
            String ext = com.google.android.material.internal.c.getFileSuffix(videoPath);
            audioCodec = "aac";
            if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(ext)) {
                switch (ext) {
                    case "mpeg":
                        audioCodec = "libshine";
                        break;
                    case "webm":
                        audioCodec = "opus";
                        break;
                    default:
                        break;
                }
            }
            // opus needs the extra "-strict -2" arguments
            offset = "opus".equals(audioCodec) ? 4 : 2;
        } else {
            audioCodec = "";
            offset = 0;
        }

        // Copy mode gives 9 entries: ffmpeg -i video -i audio -codec copy -y out. aac adds 2
        // entries (indices 7 and 8 hold -acodec aac, and -y and out move to 9 and 10). opus adds 4
        // entries, with -strict -2 at 9 and 10 and -y and out at 11 and 12.
        cmds = new String[9 + offset];
        cmds[0] = "ffmpeg";
        cmds[1] = "-i";
        cmds[2] = videoPath;
        cmds[3] = "-i";
        cmds[4] = audioPath;
        if (isCopyStream) {
            cmds[5] = "-codec";
            cmds[6] = "copy";
        } else {
            cmds[5] = "-vcodec";
            cmds[6] = "copy";
            cmds[7] = "-acodec";
            cmds[8] = audioCodec;

            if ("opus".equals(audioCodec)) {
                cmds[9] = "-strict";
                cmds[10] = "-2";
            }
        }

        // -y lets ffmpeg overwrite an existing file at the output path without asking.
        cmds[7 + offset] = "-y";
        cmds[8 + offset] = outputPath;

        return CommonUtils.executeFFmpeg(context, progressListener, cmds, videoSize);
    }

    @Override
    public long getDuration() {
        // Returning 0 makes FFmpegProgressListener use the size passed to onProgress instead of a
        // duration.
        return 0;
    }
}
