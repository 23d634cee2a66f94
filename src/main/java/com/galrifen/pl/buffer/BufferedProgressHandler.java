/*
 * Reports a buffering percentage to a MediaPlayerManager, which the listener is cast to.
 * setProgress accepts values that do not drop, reports them and starts progressTask, which adds
 * one point each second on the shared Handler. For core types 1001 and 2001 the constructor also
 * starts pollTask, which reads the player position every 300 ms and reposts itself with no stop
 * condition.
 */
package com.galrifen.pl.buffer;

import android.os.Handler;

import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.pl.publish.MediaPlayerManager;

public class BufferedProgressHandler {
    public long moovSize;


    public boolean moovReady;

    public float progress;
    public boolean bufferEnded;
    public long loadedBytes;
    public Handler handler;
    public ProgressListener listener;

    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Each tick adds one point, reports it truncated to an int, then lets scheduleNext
            // decide whether to tick again.
            progress++;
            if (listener != null)
                ((MediaPlayerManager) listener).notifyBufferingUpdate((int) progress);

            scheduleNext();

        }
    };


    public BufferedProgressHandler(Handler _handler, ProgressListener mListener, int coreType) {
        MediaLog.debug("QT_SDKBufferedProgressHandler", "init coreType=" + coreType);
        handler = _handler;
        listener = mListener;
        if ((coreType == 1001 ||
                coreType == 2001)) {
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, 300);
        }

    }


    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            ((MediaPlayerManager) listener).getCurrentPosition();
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, 300);
        }
    };

    public void scheduleNext() {
        handler.removeCallbacks(progressTask);
        // Example: a tick run at 98 raises progress to 99 and then posts nothing, so automatic
        // ticking ends at 99; a value above 98 from setProgress also cancels the pending tick.
        if (progress <= 98.0f) {
            handler.postDelayed(progressTask, 1000);
        }
    }


    public final void reset() {
        MediaLog.info("QT_SDKBufferedProgressHandler", "end mLastProgress=" + progress);
        progress = 0;
        // Only progressTask is cancelled; pollTask keeps running.
        handler.removeCallbacks(progressTask);
    }

    public final void setProgress(float progress) {
        // Any value equal to or above the current one is accepted, including 0 when progress is 0;
        // a lower value is ignored, so reported progress never moves backwards until reset.
        if ((progress == 0 && this.progress == 0) || progress >= this.progress) {
            this.progress = progress;
            if (listener != null) {
                ((MediaPlayerManager) listener).notifyBufferingUpdate((int) progress);
            }
            scheduleNext();
        }
    }

}
