/*
 * Receives the result of an asynchronous PixelCopy request: the result code is stored in
 * pixels[0], then copyDone is opened so a thread blocked on the ConditionVariable can read it.
 */
package com.galrifen.bpl.utils;

import android.os.ConditionVariable;
import android.view.PixelCopy;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final int[] pixels;
    public final ConditionVariable copyDone;

    public PixelCopyCallback(int[] pixels, ConditionVariable copyDone) {
        this.pixels = pixels;
        this.copyDone = copyDone;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        MediaLog.debug("ExoMediaPlayer", "copyResult=" + copyResult);
        pixels[0] = copyResult;
        copyDone.open();
    }
}
