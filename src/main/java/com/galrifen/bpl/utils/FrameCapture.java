package com.galrifen.bpl.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.galrifen.bpl.frame.VideoFrameRetriever;
import com.galrifen.library.encrypt.EncryptIndex;

public final class FrameCapture {

    /**
     * The frame of path at position (ms), read with a retriever of its own; null when the file
     * can't be read there.
     */
    public static Bitmap captureFrame(String path, long position, Context context, EncryptIndex index) {
        VideoFrameRetriever retriever = new VideoFrameRetriever();
        try {
            retriever.prepare(context, path, index);
            return retriever.getFrame(position * 1000L, Integer.MIN_VALUE, Integer.MIN_VALUE, 2);
        } catch (Exception e) {
            MediaLog.error("QT_FrameCapture", "getFrame error=" + e);
            return null;
        } finally {
            retriever.release();
        }
    }
}
