/*
 * Reads duration, video width, height and rotation of a local media file with Android's
 * MediaMetadataRetriever. It reports them synchronously, on the caller's thread, through a
 * MetadataCallback. Once the path checks pass, a failure in reading calls onError, otherwise
 * onMetadata runs once, and then the retriever is released.
 */
package com.galrifen.pl.publish;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class MetadataReader {
    public static final String TAG = "c";
    public static void readMetadata(String path, MetadataCallback callback) {

        // A null or empty path is a caller error and throws. A path with no existing file is
        // only logged, and neither callback runs.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path is empty");
        }

        if (!new File(path).exists()) {
            Log.e(TAG, "file path not found:" + path);
            return;
        }

        // These zero defaults stay for any key the file lacks, because extractMetadata returns
        // null for it; for example, an audio-only file reports width 0 and height 0.
        long duration = 0L;
        int width = 0;
        int height = 0;
        int rotation = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        boolean isInterrupted = false;

        try {
            retriever.setDataSource(path);

            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value makes valueOf throw NumberFormatException, which the catch turns
            // into onError rather than a partial onMetadata.
            duration = durationStr != null ? Long.valueOf(durationStr) : 0L;

            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            width = widthStr != null ? Integer.valueOf(widthStr) : 0;

            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            height = heightStr != null ? Integer.valueOf(heightStr) : 0;

            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            rotation = rotationStr != null ? Integer.valueOf(rotationStr) : 0;

        } catch (Exception e) {
            Log.e(TAG, "retriever error=" + e.toString());
            isInterrupted = true;
            callback.onError(e.toString());
        } finally {
            // Report the values read so far unless the error callback was invoked
            if (!isInterrupted) {
                callback.onMetadata(width, height, rotation, duration);
            }
            // The IOException that release can throw is printed and not rethrown.
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }

    }

    public interface MetadataCallback {
        void onError(String error);
        void onMetadata(int width, int height, int rotation, long duration);
    }
}
