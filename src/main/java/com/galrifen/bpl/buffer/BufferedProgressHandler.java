/*
 * Drives a synthetic buffering percentage on an Android Handler. updateProgress accepts only
 * values that do not decrease, reports each one to the listener through onInfo and schedules
 * progressRunnable, which adds 1 every second and reports again until the value passes 98. A
 * second runnable, pollRunnable, calls listener.onCompletion every 300 ms once setListener starts
 * it for selected track 1001 or 2001, and only stopPolling or stop cancel it. Both runnables run
 * on the handler's thread and share the public fields with the methods here.
 */
package com.galrifen.bpl.buffer;

import android.os.Handler;

import com.galrifen.bpl.local.PlayerApi;
import com.galrifen.bpl.utils.MediaLog;

public class BufferedProgressHandler {

    private static final String TAG = "QT_KernelBufferedProgressHandler";
    /**
     * Current percentage as a float; resetProgress sets it to 0, progressRunnable adds 1 to it,
     * and updateProgress may raise it.
     */
    public float progress;
    public boolean paused;
    public PlayerApi player;
    public Handler handler;
    public PlayerApi.PlayerListener listener;
    public long lastProgressTime;
    public boolean buffering;
    public long startTime;

    public BufferedProgressHandler(PlayerApi player, Handler handler) {
        this.player = player;
        this.handler = handler;
    }

    /**
     * Zeroes the progress and cancels the pending tick, so the counter stays idle until the next
     * updateProgress; it also sets buffering to true and clears lastProgressTime.
     */
    public void bufferingEnd() {
        MediaLog.info(TAG, "bufferingEnd mLastProgress=" + progress);
        buffering = true;
        lastProgressTime = 0;
        resetProgress();
    }

    /**
     * Reports 0 only when progress is already 0; for example, with progress at 5 the call is
     * rejected and ticking continues from 5.
     */
    public void bufferingStart() {
        MediaLog.info(TAG, "bufferingStart mLastProgress=" + progress);
        MediaLog.info(TAG, "start mLastProgress=" + progress + "--progress=" + 0.0F);
        updateProgress(0.0F);
    }

    /**
     * Removes any pending copy of itself before reposting, so only one poll is ever queued; it
     * uses listener without a null check.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onCompletion();
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, 300);
        }
    };

    /**
     * Worked trace: at 97 it ticks to 98, reports 98 and reposts, because 98 <= 98; the next tick
     * reports 99 and stops there, so 99 is the highest value ticking can reach.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progress++;
            if (listener != null) {
                listener.onInfo(player, (int) progress);
            }
            schedulePoll();
        }
    };

    /**
     * Clears any queued tick first, so repeated calls leave at most one tick pending, one second
     * ahead.
     */
    public void schedulePoll() {
        handler.removeCallbacks(progressRunnable);
        if (progress <= 98) {
            handler.postDelayed(progressRunnable, 1000);
        }
    }

    public final void resetProgress() {
        progress = 0;
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Same body as stop: it zeroes the progress and cancels both runnables.
     */
    public void stopPolling() {
        resetProgress();
        handler.removeCallbacks(pollRunnable);
    }

    public void stop() {
        resetProgress();
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Unlike bufferingStart, it resets first, so the update from 0 always succeeds, reports 0 and
     * restarts the one-second ticks.
     */
    public void onSeek() {
        MediaLog.info(TAG, "seek mLastProgress=" + progress);
        resetProgress();
        updateProgress(0.0F);
    }

    /**
     * Always stores the listener, but starts the 300 ms poll only for a non-null player whose
     * selected track is 1001 or 2001.
     */
    public void setListener(PlayerApi.PlayerListener listener) {
        this.listener = listener;
        if (player != null && (player.getSelectedTrack() == 1001 || player.getSelectedTrack() == 2001)) {
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, 300);
        }
    }

    /**
     * Accepts any value at or above the current one and ignores lower ones; for example, from 40 a
     * call with 30 is ignored, while a call with 45.7 stores 45.7, reports 45 after the int cast
     * and restarts the timer.
     */
    public final void updateProgress(float newProgress) {
        boolean shouldUpdate = (newProgress == 0 && progress == 0) || (newProgress >= progress);
        if (shouldUpdate) {
            progress = newProgress;
            if (listener != null) {
                listener.onInfo(player, (int) newProgress);
            }
            schedulePoll();
        }
    }
}
