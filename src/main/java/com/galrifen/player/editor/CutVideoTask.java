/*
 * Cuts a clip of a given start and length out of a video with an ffmpeg stream copy, keeping the
 * source codecs. process refuses to start while another ffmpeg job is running and reports start
 * and result events through PublishHostLocator. When the source's EncryptIndex reports added
 * audio, that audio is first written to a temporary file and fed to ffmpeg as a second input. The
 * labeled block lets the decrypt and exception failures skip the normal result step while still
 * reaching the result event. encryptIndex is kept on the task so that event can include its
 * fields.
 */
package com.galrifen.player.editor;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.material.internal.c;
import com.galrifen.bpl.common.listener.ProgressListener;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.library.encrypt.EncryptIndex;

import java.io.File;

public class CutVideoTask extends EditTask {

    public int duration;
    public EncryptIndex encryptIndex;
    public ProgressListener progressListener;

    public CutVideoTask(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public EditResult process(Context context, String videoPath, String resultPath, int start, int duration) {
        long startTime;

        if (CommonUtils.isFfmpegRunning()) {
            updateErrorMessage(-7, "");
            return buildResult(-7, 0);
        }

        this.duration = duration;
        EditResult result;

        PublishHostLocator.getHostBuilder("cut_video")
                .put("type", "start")
                .put("source_path", videoPath)
                .put("result_path", resultPath)
                .put("start_time", start + "")
                .put("duration", duration + "")
                .put("suffix", c.getFileSuffix(videoPath))
                .submit();

        ProgressListener listener = progressListener;

        cut:
        if (com.didiglobal.booster.instrument.c.isNullOrEmpty(videoPath) || com.didiglobal.booster.instrument.c.isNullOrEmpty(resultPath)) {
            result = new EditResult(-1, "File path empty! videoPath=" + videoPath + ",resultPath=" + resultPath, 0);
        } else {
            c.deleteFile(resultPath);

            startTime = SystemClock.elapsedRealtime();
            // Cleared on every call so a reused task never reports the previous video's index.
            encryptIndex = null;
            boolean isEncryptVideo = com.didiglobal.booster.instrument.sharedpreferences.io.b.isEncryptedVideo(videoPath, context);
            if (isEncryptVideo) {
                encryptIndex = com.didiglobal.booster.instrument.sharedpreferences.io.b.getEncryptIndex(videoPath, context);
            }
            // 加密视频的音频单独分离到临时文件
            String tempAudioPath = "";

            String[] command;
            int index = 0;
            int code = 0;

            // 保证输出都带后缀
            String dstPath = resultPath;
            if (encryptIndex != null && encryptIndex.getAudioAddLen() > 0) {
                // The temporary audio is written next to the output as resultPath plus _audio.m4a
                // and handed to the cleanup in the finally block once ffmpeg returns.
                tempAudioPath = resultPath + "_audio.m4a";
                c.deleteFile(tempAudioPath);
                // 分离音频
                if (!CommonUtils.decryptAudio(context, encryptIndex, videoPath, tempAudioPath)) {
                    // -5 keeps its value in buildResult. errorMessage is not updated here, so the
                    // message carries whatever text it already held.
                    code = -5;
                    result = buildResult(code, SystemClock.elapsedRealtime() - startTime);
                    break cut;
                }
            }
            String videoExt = c.getFileSuffix(videoPath);
            // ffmpeg picks the output format from the extension, so the source extension is added
            // when the file name has no dot.
            if (!new File(dstPath).getName().contains(".")) {
                dstPath = dstPath + "." + videoExt;
            }
            if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(tempAudioPath)) {
                // With separate audio the command has 17 entries, and index 4 shifts the shared
                // tail past the four audio-input entries; without it there are 13 entries.
                // Example: -t lands in slot 10 or slot 6.
                command = new String[17];
                index = 4;
            } else {
                command = new String[13];
            }
            command[0] = "ffmpeg";
            command[1] = "-ss";
            command[2] = String.valueOf(start);
            command[3] = "-accurate_seek";
            command[4] = "-i";
            command[5] = videoPath;

            if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(tempAudioPath)) {
                // The audio input is seeked to the same start so both inputs cover the same range.
                command[6] = "-ss";
                command[7] = String.valueOf(start);
                command[8] = "-i";
                command[9] = tempAudioPath;
            }

            command[index + 6] = "-t";
            command[index + 7] = String.valueOf(duration);
            command[index + 8] = "-codec";
            command[index + 9] = "copy";
            // -avoid_negative_ts 1 makes ffmpeg shift the copied timestamps so they do not start
            // below zero.
            command[index + 10] = "-avoid_negative_ts";
            command[index + 11] = "1";
            command[index + 12] = dstPath;

            try {
                code = CommonUtils.executeFFmpeg(context, listener, command, 0);
            } catch (Exception e) {
                // An exception produces -4 with the stack trace and 0 ms, bypassing buildResult.
                // The finally block still runs before break leaves the block.
                result = new EditResult(-4, MediaLog.stackTraceToString(e), 0);
                break cut;
            } finally {
                c.deleteFile(tempAudioPath);
                //操作完成后判断文件路径是否已更改，更改时重命名到原文件地址
                if (!resultPath.equals(dstPath)) {
                    File file = new File(dstPath);
                    if (!file.renameTo(new File(resultPath))) {
                        MediaLog.error("FFmpegCutVideo", "rename fail! outputPath=" + dstPath + "--srcPath=" + resultPath);
                    }
                }
            }

            long usedTime = SystemClock.elapsedRealtime() - startTime;
            // code is ffmpeg's return value; only 0 becomes status 1.
            result = buildResult(code, usedTime);
        }

        // Each encryption field falls back to 0 or an empty string when the source had no index.
        EncryptIndex index = encryptIndex;
        PublishHostLocator.getHostBuilder("cut_video")
                .put("type", "result")
                .put("status", String.valueOf(result.statusCode))
                .put("msg", result.statusMessage)
                .put("used_time", String.valueOf(result.usedTime))

                .put("source_path", videoPath)
                .put("result_path", resultPath)
                .put("start_time", start + "")
                .put("duration", duration + "")
                .put("suffix", c.getFileSuffix(videoPath))

                .put("is_encrypt", index != null ? "1" : "0")
                .put("encrypt_video_len", index != null ? String.valueOf(index.getVideoLen()) : "0")
                .put("encrypt_encrypt_len", index != null ? String.valueOf(index.getEncryptVideoLen()) : "0")
                .put("encrypt_audio_len", index != null ? String.valueOf(index.getAudioAddLen()) : "0")
                .put("encrypt_app_version", index != null ? String.valueOf(index.getAppVersion()) : "")
                .put("encrypt_app_name", index != null ? String.valueOf(index.getAppName()) : "")
                .put("encrypt_video_source", index != null ? String.valueOf(index.getVideoSource()) : "")
                .put("encrypt_video_id", index != null ? String.valueOf(index.getVideoId()) : "")
                .put("encrypt_version", index != null ? String.valueOf(index.getEncryptVersion()) : "")
                .submit();
        return result;
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
