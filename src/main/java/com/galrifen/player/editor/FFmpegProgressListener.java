/*
 * Turns raw progress callbacks into percentages for a MuxProgressCallback and copies message text
 * onto the attached task's errorMessage. Nothing is forwarded until task is set.
 */
package com.galrifen.player.editor;

import com.galrifen.bpl.common.listener.ProgressListener;

public class FFmpegProgressListener implements ProgressListener {

    public int mode;
    public EditTask task;
    public MuxProgressCallback callback;
    /**
     * The last percentage sent; later updates must exceed it.
     */
    public int lastProgress;

    public FFmpegProgressListener(int mode, MuxProgressCallback progressBack) {
        this.mode = mode;
        this.callback = progressBack;
    }

    @Override
    public void onMessage(String message) {
        if (task != null) {
            task.errorMessage = message;
        }
    }

    @Override
    public void onProgress(int progress, long size, int state) {
        if (task == null || callback == null) {
            return;
        }

        // A positive task duration replaces the given size with duration times 1000.
        if (task.getDuration() > 0) {
            size = task.getDuration() * 1000;
        }
        if (size > 0) {
            if (progress <= 0 || progress > size) {
                return;
            }
            // For example, progress 512 with a size of 1024 gives 50.
            progress = (int) (progress * 100L / size);
            if (progress <= lastProgress) {
                return;
            }
            if (mode == 3) {    // scale by the task's own progress
                if (task.getProgress() == 0) {
                    return;
                } else if (task.getProgress() < 100) {
                    // With the task at 40 and this step at 50, 20 is reported.
                    progress = task.getProgress() * progress / 100;
                }
            }
            // 100 passes only when state is 2 or 3.
            if (progress >= 100 && state != 2 && state != 3) {
                return;
            }
            lastProgress = progress;
        } else {
            // With no usable size, the raw value is forwarded unchanged and lastProgress is not
            // updated.
            if (progress <= 0) {
                return;
            }
        }
        callback.report(progress, size);
    }
}
