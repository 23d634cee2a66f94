/*
 * Runs as a task that opens the FFmpeg-based extractor of an FFmpegDeMuxer for the first of the
 * given URIs, passing encryption values from an EncryptIndex and, when one applies, a resume
 * checkpoint. On success it reports status 5 or 2 through the demuxer. It then blocks in
 * releaseExtractorAfterWait until the demuxer's release() sets released, and frees the extractor.
 * A failed first attempt frees the extractor at once and retries without a checkpoint. A failed
 * second attempt reports status 4, then waits for release before freeing.
 */
package com.galrifen.bpl.local.exo;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.ffmpeg.FFmpegExtractorInvoke;
import com.galrifen.bpl.common.FFmpegExtractorCheckpoint;
import com.galrifen.bpl.common.ffmpeg.FFmpegMarker;
import com.galrifen.bpl.common.task.NormalTask;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.library.encrypt.EncryptIndex;
import com.google.android.exoplayer2.util.Util;

public class ExtractorInitTask extends NormalTask {
    public final Uri[] uris;
    public final EncryptIndex index;
    public final FFmpegDeMuxer deMuxer;

    public ExtractorInitTask(FFmpegDeMuxer deMuxer, Uri[] uris, EncryptIndex index) {
        super();
        this.deMuxer = deMuxer;
        this.uris = uris;
        this.index = index;
    }

    @Override
    public void run() {
        // The priority stays at maximum for the rest of run, including the blocking wait in
        // releaseExtractorAfterWait.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // Up to two attempts; the checkpoint is only used on the first one
        for (int i = 0; i < 2; i++) {
            try {
                // A new extractor is made on each attempt, because a failed attempt's extractor is
                // freed and nulled in the finally block.
                deMuxer.extractor = new FFmpegExtractorInvoke(deMuxer.context);
                // A listener of another type throws ClassCastException here, and a null one fails
                // at isClosed. The catch counts either as a failed attempt.
                ExoMediaPlayer player = (ExoMediaPlayer) deMuxer.listener;
                String path;
                FFmpegExtractorCheckpoint cp = null;

                // A checkpoint is looked up only when the player reports closed, the URI has one
                // of the suffixes isMp4Url accepts, and this is the first attempt.
                if (player.isClosed()) {
                    if (deMuxer.isMp4Url(uris[0].toString()) && i == 0) {
                        cp = deMuxer.getCheckpoint(uris[0]);
                    }
                }

                // Local file URIs are passed as plain file-system paths, and anything else as the
                // full URI string.
                if (Util.isLocalFileUri(uris[0])) {
                    path = (uris[0].getPath());
                } else {
                    path = uris[0].toString();
                }
                MediaLog.info("QT_DeMuxer", "url=" + path);

                if (index == null) {
                    deMuxer.extractor.b(path, 0, 0, 0, 0, cp);
                } else {
                    // Packs three low bytes into one long: key in bits 16-23, type in bits 8-15,
                    // version in bits 0-7. For example, key 1, type 2 and version 3 give 0x010203
                    // = 66051.
                    long encryptFlag =
                            ((long) (index.getKey() & 0xFF) << 16)
                                    | (((long) (index.getType() & 0xFF) << 8))
                                    | (long) (index.getEncryptVersion() & 0xFF);
                    deMuxer.extractor.b(
                            path,
                            index.getEncryptVideoLen(),
                            index.getVideoLen(),
                            index.getAudioAddLen(),
                            encryptFlag,
                            cp);
                }

                // Status 2 is reported only when an enabled checkpoint was passed, otherwise 5.
                if (cp == null || !cp.enable) {
                    deMuxer.setStatus(5);
                } else {
                    deMuxer.setStatus(2);
                }
            } catch (Throwable t) {
                try {
                    // Only FFmpegException messages are forwarded to the player as a codec error,
                    // wrapped as "deMuxer:<message>_2;".
                    if (t instanceof FFmpegExtractorInvoke.FFmpegException) {
                        FFmpegMarker listener = deMuxer.listener;
                        if (listener != null) {
                            String format = "deMuxer:" + t.getMessage() + "_2;";
                            ((ExoMediaPlayer)listener).setCodecError(format);
                        }
                    }
                    if (i == 1) {
                        deMuxer.setStatus(4);
                    }

                    MediaLog.error("QT_DeMuxer", "initExtractor err=" + MediaLog.stackTraceToString(t));
                } finally {
                    // After a first failure the extractor is freed at once so the retry can start.
                    // After the second, freeing waits for release() as on the success path.
                    if (i == 0) {
                        deMuxer.releaseExtractorNoWait();
                    } else {
                        deMuxer.releaseExtractorAfterWait();
                    }
                }
                continue;
            }
            // On success the extractor stays open until release() is called; it is then freed, and
            // the loop ends with no second attempt.
            deMuxer.releaseExtractorAfterWait();
            return;
        }
    }
}
