/*
 * Adapts a ProgressListener to ProgressCallback and stores reported messages in
 * DetachUtils.errorMessage for buildResult. With a positive total, current becomes a whole
 * percentage; for example, 30 of 120 gives 25. Out-of-range values are dropped, and 100 is
 * forwarded only for state 2 or 3. Without a total, positive raw values pass through.
 */
package com.galrifen.pl.audio.detach;

import com.galrifen.bpl.common.listener.ProgressListener;

public class DetachProgressListener implements ProgressListener {
    public AudioDetacher detacher;
    public ProgressCallback listener;
    public String videoPath;
    public String resultPath;

    public DetachProgressListener(String videoPath, String resultPath, ProgressCallback callback) {
        this.videoPath = videoPath;
        this.resultPath = resultPath;
        this.listener = callback;
    }

    @Override
    public void onMessage(String message) {
        DetachUtils.errorMessage = message;
    }

    @Override
    public void onProgress(int current, long total, int state) {
        if (total > 0) {
            if (current <= 0 || current > total) {
                return;
            }
            long percentage = current * 100L / total;
            if (percentage < 100 || state == 2 || state == 3) {
                listener.onProgress(percentage, total);
            }
        } else {
            if (current > 0) {
                listener.onProgress(current, total);
            }
        }
    }
}
