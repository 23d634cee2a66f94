/*
 * Joins the media files in mergeFileList into one MP4 at resultPath. It first writes an ffmpeg
 * concat list at fileListText, and if that write fails it stops with code -10. Otherwise it runs
 * ffmpeg to copy the streams without re-encoding and maps ffmpeg's return code through
 * buildResult. The duration passed in is kept for getDuration.
 */
package com.galrifen.player.editor;

import android.content.Context;
import android.os.SystemClock;

import com.galrifen.bpl.common.listener.ProgressListener;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.base.utils.CommonUtils;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class ConcatTsTask extends EditTask {

    public final ProgressListener progressListener;
    public final Context appContext;
    public long duration;

    public ConcatTsTask(Context context, ProgressListener listener) {
        appContext = context.getApplicationContext();
        progressListener = listener;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * usedTime is measured from before the list is written, so it covers both the list write and
     * the ffmpeg run.
     */
    public EditResult concatFiles(String[] mergeFileList, String fileListText, String resultPath, long duration) {
        this.duration = duration;
        long start = SystemClock.elapsedRealtime();

        Writer bw = null;
        boolean writeSuccess ;
        try {
            File file = new File(fileListText);
            // Any earlier list is removed so the concat demuxer reads only this call's entries.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            for (String s : mergeFileList) {
                // single quotes inside a quoted entry are written as '\''
                String line = "file '" + s.replace("'", "'\\''") + "'\n";
                // Example: the path /a/it's.ts is written as the line file '/a/it'\''s.ts', which
                // closes the quote, adds an escaped quote and reopens it.
                bw.write(line);
            }
            bw.flush();
            bw.close();
            writeSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            writeSuccess = false;
        } finally {
            // Runs on both paths. After the successful close above it only repeats the close;
            // after an IOException it releases the stream.
            Util.closeQuietly(bw);
        }

        if( !writeSuccess){
            // -10 keeps its value in buildResult, and the message carries whatever errorMessage
            // held from earlier calls.
            return buildResult(-10, 0);
        }

        // use concat demuxer to concat files, and set safe=0 to allow invalid symbol in filename.
        String command[] = new String[]{
                "ffmpeg",
                "-f",
                "concat",
                "-safe",
                "0",
                "-i",
                fileListText,

                "-max_muxing_queue_size",
                "2048",

                "-c",
                "copy",
                "-bsf:a",
                "aac_adtstoasc",
                "-movflags",
                "+faststart",
                "-f",
                "mp4",
                "-y",

                resultPath};

        int result = -99 ;
        EditResult editResult = null;
        try {
            // The command copies every stream (-c copy) and rewrites ADTS AAC audio headers into
            // the form MP4 needs (aac_adtstoasc). It also moves the index to the start of the file
            // (+faststart), forces the mp4 muxer and overwrites resultPath (-y).
            result = CommonUtils.executeFFmpeg(appContext, progressListener, command, 0);
        } catch (Exception e) {
            // An exception skips buildResult, so the result carries -11, the stack trace as its
            // message and 0 ms.
            editResult = new EditResult(-11, MediaLog.stackTraceToString(e), 0);
        }

        if(editResult == null) {
            long usedTime = SystemClock.elapsedRealtime() - start;

            MediaLog.debug("FFmpegConcatTs", "result=" + result + "--usedTime=" + usedTime);
            editResult = buildResult(result, usedTime);
        }
        return editResult;
    }
}
