/*
 * Receives progress with its total; callers pass either a fraction or a percentage.
 */
package com.galrifen.pl.audio.detach;

public interface ProgressCallback {
    void onProgress(float progress, long duration);
}
