package com.google.android.exoplayer2.ext.ffmpeg.convert;

import android.util.Log;

import com.galrifen.bpl.common.listener.ProgressListener;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The ffmpeg split's command-line runner, which CommonUtils and FFmpegChecker load by name: it runs an ffmpeg
 * command line with the ffmpeg program of the org.bytedeco:ffmpeg build for this platform and reports progress
 * from ffmpeg's own -progress output, as written bytes against totalSize when one is given, else as output time in ms.
 */
public class FFmpegHandler {
    private static final String TAG = "FFmpegHandler";
    private static final FFmpegHandler INSTANCE = new FFmpegHandler();

    private volatile Process process;

    public static FFmpegHandler getInstance() {
        return INSTANCE;
    }

    /** True when the ffmpeg program for this platform is on the class path. */
    public boolean isJniAvailable() {
        return FFmpegHandler.class.getResource(programDir() + "/ffmpeg") != null;
    }

    /** Runs cmds (cmds[0] is "ffmpeg"; null slots are skipped) and returns ffmpeg's exit code, 0 on success. */
    public int execute(String[] cmds, long totalSize, ProgressListener listener) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>();
        args.add(program().getPath());
        args.add("-nostdin");
        args.add("-nostats");
        args.add("-progress");
        args.add("pipe:1");
        for (int i = 1; i < cmds.length; i++) {
            // the served build's MP3 encoder is libmp3lame; the split's own build had libshine
            if (cmds[i] != null) args.add("libshine".equals(cmds[i]) ? "libmp3lame" : cmds[i]);
        }
        Process p = new ProcessBuilder(args).start();
        process = p;
        StringBuilder errors = new StringBuilder();
        Thread errReader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    errors.append(line).append('\n');
                    if (errors.length() > 8192) errors.delete(0, errors.length() - 4096);
                }
            } catch (IOException ignored) {
            }
        }, TAG);
        errReader.start();
        long outTimeMs = 0;
        long written = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.startsWith("out_time_us=")) {
                    outTimeMs = parse(line) / 1000;
                } else if (line.startsWith("total_size=")) {
                    written = parse(line);
                } else if (line.startsWith("progress=") && listener != null) {
                    listener.onProgress((int) (totalSize > 0 ? written : outTimeMs), totalSize, 0);
                }
            }
        }
        int code = p.waitFor();
        errReader.join();
        process = null;
        if (code != 0) {
            Log.e(TAG, "ffmpeg exit " + code + ": " + errors);
            if (listener != null) listener.onMessage(errors.toString());
        }
        return code;
    }

    /** Stops the command line that is running, if any. */
    public void release() {
        Process p = process;
        if (p != null) p.destroy();
    }

    private static long parse(String line) {
        try {
            return Long.parseLong(line.substring(line.indexOf('=') + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String programDir() {
        return "/org/bytedeco/ffmpeg/" + Loader.getPlatform();
    }

    private static File program() throws IOException {
        // unpacks the program with its shared libraries (found through $ORIGIN) into JavaCPP's cache
        File dir = Loader.cacheResources(FFmpegHandler.class, programDir())[0];
        File ffmpeg = new File(dir, "ffmpeg");
        if (!ffmpeg.canExecute() && !ffmpeg.setExecutable(true)) throw new IOException("cannot run " + ffmpeg);
        return ffmpeg;
    }
}
