/*
 * Converts a time range of a video into a GIF, either in one ffmpeg run or by extracting PNG
 * frames with ffmpeg and encoding them in memory with GifEncoder. processWithOptions chooses the
 * path with useFfmpegCmd, based on height and Android API level. It reports start and result
 * events through PublishHostLocator and falls back to the one-run path when the frame path fails.
 * runFfmpeg serves both paths and sets frameRate from height; the frame path then reads frameRate
 * for the frame delay, so runFfmpeg must run before the encoder is set up.
 */
package com.galrifen.player.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.material.internal.c;
import com.galrifen.bpl.common.listener.ProgressListener;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.feature.base.publish.PublishHostLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

public class ConvertGifTask extends EditTask {

    /**
     * Receives percentages only during frame encoding; when null, no encoding progress is
     * reported.
     */
    public final MuxProgressCallback frameProgressListener;
    public final ProgressListener progressListener;
    /**
     * width, height and rotateDegree are set by processWithOptions and read by runFfmpeg,
     * useFfmpegCmd and getProgress, so they hold the values from the last call.
     */
    public int width;
    public int height;
    public int rotateDegree;
    /**
     * runFfmpeg overwrites this with 6, 8 or 10 before each conversion; 10 only applies before the
     * first run.
     */
    public int frameRate = 10;
    /**
     * Milliseconds spent extracting frames on the frame path. It is reported as time1 and is left
     * unchanged when the one-run path is taken.
     */
    public long frameTime;
    public int duration;

    public ConvertGifTask(ProgressListener progressListener, MuxProgressCallback frameProgressListener) {
        this.frameProgressListener = frameProgressListener;
        this.progressListener = progressListener;
    }

    @Override
    public EditResult processWithOptions(Context context, String sourcePath, String resultPath, int start, int duration, int width, int height, int rotateDegree) {
        // Returns -7 before any field is assigned or any start event is sent if another ffmpeg job
        // is active.
        if (CommonUtils.isFfmpegRunning()) {
            MediaLog.error("FFmpegConvertGif", "FFmpeg is running, try again later please...");
            updateErrorMessage(-7, "");
            return buildResult(-7, 0);
        }

        this.width = width;
        this.height = height;
        this.duration = duration;
        this.rotateDegree = rotateDegree;
        // Checked after the fields are assigned, so a rejected call still leaves its width and
        // height on the task.
        if (this.width <= 0 || this.height <= 0) {
            throw new IllegalArgumentException("invalid resolution param, width=" + this.width + "--height=" + this.height);
        }

        PublishHostLocator.getHostBuilder("convert_gif")
                .put("type", "start")
                .put("source_path", sourcePath)
                .put("result_path", resultPath)
                .put("start_time", start + "")
                .put("duration", duration + "")
                .put("suffix", c.getFileSuffix(sourcePath))
                .submit();

        long time2 = 0L;
        EditResult result;
        // Example: on API 24, a source of height 1080 takes the frame path; on API 23 the same
        // height is above 720 and takes the one-run path.
        if (useFfmpegCmd()) {//使用Ffmpeg命令行直接转换
            result = convertGifWithCmd(context, sourcePath, resultPath, start, duration);
        } else {//先用Ffmpeg取帧,再编码成gif
            long start1 = SystemClock.elapsedRealtime();

            // retrieve raw frames
            File resultFile = new File(resultPath);
            String gifDir = resultFile.getParent();
            File fileDir = new File(gifDir);
            fileDir.mkdirs();
            gifDir = gifDir + "/" + "gif_picture";
            // Frames go into a gif_picture folder beside the output GIF and are named by the
            // three-wide %3d frame counter.
            String rawFramePatten = gifDir + "/" + "%3d.png";
            c.emptyDirectory(gifDir);
            // The image2 muxer makes ffmpeg write one numbered PNG per output frame, using the
            // same fps and scale filter as the one-run path.
            int retrieve_result = runFfmpeg(context, sourcePath, rawFramePatten, start, duration, "image2");

            frameTime = SystemClock.elapsedRealtime() - start1;

            // A nonzero extraction code goes through buildResult unchanged and then triggers the
            // one-run fallback below.
            if (retrieve_result != 0) {
                MediaLog.error("FFmpegConvertGif", "RetrieveFrame error, result=" + retrieve_result);
                updateErrorMessage(retrieve_result, "RetrieveFrame");
                long time = SystemClock.elapsedRealtime() - start1;
                result = buildResult(retrieve_result, time);
            } else {
                long end1 = System.currentTimeMillis();
                // convert frames to gif
                File[] frames = new File(gifDir).listFiles();
                // flag becomes true only when the encoded bytes are written to resultPath. Every
                // other route ends in code -8: no frames, an encoding exception or a write
                // failure.
                boolean flag = false;
                // The label lets an encoding exception jump past writing the file, which leaves
                // flag false.
                encoding:
                if (frames != null && frames.length != 0) {
                    // 按文件名排序,保证帧顺序
                    Arrays.sort(frames);
                    // Sorting by path name matches frame order because %3d pads frame numbers to
                    // the same width for up to 999 frames.
                    int frameNumber = frames.length;
                    Random random = new Random();
                    ByteArrayOutputStream gifFile = new ByteArrayOutputStream();
                    GifEncoder gifEncoder = new GifEncoder();
                    if (frameRate != 0) { // 设置帧时间
                        // Example: 8 fps gives 100 / 8 = 12.5, truncated to a delay of 12; 10 fps
                        // gives 10.
                        gifEncoder.frameDelay = (int) (100f / frameRate);
                    }
                    gifEncoder.out = gifFile;

                    // 先写入GIF文件头
                    try {
                        // The header is written before any frame. If writing it fails, enabled
                        // stays false and the closing step below is skipped.
                        gifEncoder.writeString("GIF89a");
                        gifEncoder.enabled = true;
                    } catch (IOException e) {
                        gifEncoder.enabled = false;
                    }

                    try {
                        int x = 0;
                        File[] frameFiles = frames;
                        int frameCount = frames.length;

                        for (int i = 0; i < frameCount; ++i) {
                            File f = frameFiles[i];
                            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                            // A file that fails to decode adds no frame but still counts toward
                            // progress.
                            if (bitmap != null) {
                                gifEncoder.addFrame(bitmap);
                            }
                            if (frameProgressListener != null) {
                                x++;
                                int prev = getProgress();
                                // Example: with 40 frames and a base of 20 from getProgress, the
                                // 10th frame gives 20 + 80 * 10 / 40 = 40.
                                int progress = prev + (100 - prev) * x / frameNumber;
                                int randV = random.nextInt(3);
                                // Roughly one frame in three is reported, picked at random, and
                                // 100 is never sent from here.
                                if (randV == 1 && progress < 100) {
                                    frameProgressListener.report(progress, this.duration);
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorMessage = "encode GIF error=" + e.toString();
                        flag = false;
                        break encoding;
                    }

                    // Runs only when the header was written: it ends the stream and drops the
                    // encoder's buffers. An error while writing the end byte is ignored.
                    if (gifEncoder.enabled) {
                        gifEncoder.enabled = false;
                        try {
                            gifEncoder.out.write(0x3b); // gif trailer
                            gifEncoder.out.flush();
                        } catch (IOException e) {
                        }
                        gifEncoder.out = null;
                        gifEncoder.currentFrame = null;
                        gifEncoder.pixelBytes = null;
                        gifEncoder.indexedPixels = null;
                        gifEncoder.colorTable = null;
                        gifEncoder.firstFrame = true;
                    }

                    // The whole GIF is held in memory until this point, so resultPath is written
                    // in a single call.
                    byte[] data = gifFile.toByteArray();
                    FileOutputStream fos = null;
                    bFlag:
                    {
                        try {
                            fos = new FileOutputStream(resultPath);
                            fos.write(data);
                            flag = true;
                            // Leaving the block here on success means the flag = false below runs
                            // only after an IOException; the finally block runs on both routes.
                            break bFlag;
                        } catch (IOException e) {
                            MediaLog.error("FFmpegConvertGif", "save GIF error=" + e.toString());
                            errorMessage = "save GIF error=" + e.toString();
                        } finally {
                            c.emptyDirectory(gifDir);
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        flag = false;
                    }

                    if (flag) {
                        MediaLog.debug("FFmpegConvertGif", "encode gif finish=" + (System.currentTimeMillis() - end1));
                    }
                }

                int errorCode = 0;
                if (!flag) {
                    errorCode = -8;
                }
                long time = SystemClock.elapsedRealtime() - start1;
                result = buildResult(errorCode, time);
            }

            // statusCode is 1 only for code 0, so any frame-path failure reruns the conversion as
            // a single ffmpeg command, and that result replaces the first.
            if (result.statusCode != 1) {
                MediaLog.error("FFmpegConvertGif", "convertGifWithPicture fail, using cmd to try again...");
                result = convertGifWithCmd(context, sourcePath, resultPath, start, duration);
            }
        }

        String resolution = width + "x" + height;

        // time1 is the extraction time and time2 is the rest of result.usedTime; time2 stays 0 on
        // the one-run path. After a fallback, usedTime is the command run's time, so time2 is that
        // time minus time1.
        long time1 = frameTime;
        boolean useCmd = useFfmpegCmd();
        if (!useCmd) {
            time2 = result.usedTime - time1;
        }
        PublishHostLocator.getHostBuilder("convert_gif")
                .put("type", "result")
                .put("status", String.valueOf(result.statusCode))
                .put("msg", result.statusMessage)
                .put("used_time", String.valueOf(result.usedTime))

                .put("source_path", sourcePath)
                .put("result_path", resultPath)
                .put("start_time", start + "")
                .put("duration", duration + "")
                .put("resolution", resolution)
                .put("rotate_degree", rotateDegree + "")

                .put("time1", time1 + "")
                .put("time2", time2 + "")
                .put("use_ffmpeg_cmd", String.valueOf(useCmd))
                .put("suffix", c.getFileSuffix(sourcePath))
                .submit();
        return result;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getProgress() {
        // Base percentage that frame-encoding progress starts from: 100 on the one-run path, 20
        // for heights of 720 and above on the frame path, otherwise 0.
        if (useFfmpegCmd()) {
            return 100;
        }
        if (height >= 720) {
            return 20;
        }
        return 0;
    }

    public final EditResult convertGifWithCmd(Context context, String sourcePath, String resultPath,
                                              int start, int duration) {
        long startTime = SystemClock.elapsedRealtime();
        // convert to gif
        int code = runFfmpeg(context, sourcePath, resultPath, start, duration, "gif");
        // Sets errorMessage before buildResult so that a failure message states the cause.
        updateErrorMessage(code, "");
        long usedTime = SystemClock.elapsedRealtime() - startTime;
        return buildResult(code, usedTime);
    }

    public final int runFfmpeg(Context context, String sourcePath, String resultPath,
                               int start, int duration, String type) {
        // The -1 returned when this path check fails keeps its value in buildResult and is
        // reported as status -1.
        if (com.didiglobal.booster.instrument.c.isNullOrEmpty(sourcePath) || com.didiglobal.booster.instrument.c.isNullOrEmpty(resultPath)) {
            return -1;
        }

        c.deleteFile(resultPath);
        // Example: height 1080 gives 6 fps, 720 to 1079 gives 8, and below 720 gives 10.
        if (height >= 1080) { //1080高分辨率使用fps设置为6
            frameRate = 6;
        } else if (height >= 720) { //720中分辨率使用fps设置为8
            frameRate = 8;
        } else {
            frameRate = 10;
        }

        int gifWidth = this.width;
        // Example: a 1280-wide source at 0 or 180 degrees gets width 320 and at 90 degrees gets
        // 160; sources 320 wide or less keep their width.
        if (this.width > 320) {//超过320的使用窄一点让gif展示
            if (this.rotateDegree == 0 || this.rotateDegree == 180) {
                gifWidth = 320;
            } else {
                gifWidth = 160;
            }
        }
        // A scale height of -1 makes ffmpeg keep the aspect ratio, and Locale.US keeps the numbers
        // in ASCII digits.
        String scaleFilter = String.format(Locale.US, "fps=%d,scale=%d:-1", frameRate, gifWidth);
        // -ss before -i seeks the input, -t limits the length, and -f type chooses the muxer: gif
        // for direct conversion or image2 for frame files.
        final String[] command = new String[]{
                "ffmpeg",
                "-ss",
                String.valueOf(start),
                "-i",
                sourcePath,
                "-t",
                String.valueOf(duration),
                "-lavfi",
                scaleFilter,
                "-f",
                type,
                resultPath
        };

        int result;
        try {
            result = CommonUtils.executeFFmpeg(context, progressListener, command, 0);
        } catch (Exception e) {
            // Any exception from the call is reported as -4.
            result = -4;
        }
        return result;
    }

    public final boolean useFfmpegCmd() {
        // The one-run path is used for heights above 1080 on API levels above 23 (M), or above 720
        // on 23 and below.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && height > 1080)//高版本分辨率高于1080的使用Ffmpeg命令行
                ||
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && height > 720);//低版本分辨率高于720的使用Ffmpeg命令行
    }
}
