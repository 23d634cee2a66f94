package com.google.android.exoplayer2.ext;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * The retriever used when the FFmpeg one can't be loaded: android's MediaMetadataRetriever, with
 * the FFmpeg key names mapped to its keys. It reads plain files only.
 */
public class SystemMetadataRetriever implements a {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    @Override
    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    @Override
    public void setDataSource(String path, int encryptVideoLen, long videoLen, int audioAddLen, long encryptFlag) {
        throw new IllegalArgumentException("encrypted source needs the FFmpeg retriever: " + path);
    }

    @Override
    public String extractMetadata(String key) {
        switch (key) {
            case "mime_type":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            case "duration":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            case "video_width":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            case "video_height":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            case "rotate":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            default:
                return null;
        }
    }

    @Override
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    @Override
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        return retriever.getScaledFrameAtTime(timeUs, option, width, height);
    }

    @Override
    public void destroy() {
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
