/*
 * Reports float progress together with a long current value, and a result code with a message.
 */
package com.galrifen.pl.ui.interfaces;

public interface ProgressListener {
    void onProgress(float progress, long current);

    void onResult(int code, String msg);
}
