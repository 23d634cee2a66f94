/*
 * Callable that logs the device's codec count through MediaLog and returns TRUE, or returns FALSE
 * if the query or the logging throws. It holds no state, so the single shared instance can be
 * reused for each call.
 */
package com.galrifen.pl.utils;

import android.media.MediaCodecList;

import com.galrifen.bpl.utils.MediaLog;

import java.util.concurrent.Callable;

public final class CodecCheckCallable implements Callable {
    public static final CodecCheckCallable instance = new CodecCheckCallable();

    @Override
    public final Object call() {
        try {
            String TAG = "CodecUtil";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("codecCount=");
            stringBuilder.append(MediaCodecList.getCodecCount());
            MediaLog.debug(TAG, stringBuilder.toString());
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }
}
