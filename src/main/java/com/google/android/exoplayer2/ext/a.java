package com.google.android.exoplayer2.ext;

import android.graphics.Bitmap;

/**
 * A metadata and frame retriever. The FFmpeg one is loaded by name from its plug-in; {@link SystemMetadataRetriever} is
 * the system one.
 */
public interface a {

    void setDataSource(String path);

    void setDataSource(String path, int encryptVideoLen, long videoLen, int audioAddLen, long encryptFlag);

    String extractMetadata(String key);

    Bitmap getFrameAtTime(long timeUs, int option);

    Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height);

    void destroy();
}
