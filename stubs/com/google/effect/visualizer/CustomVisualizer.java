// Stands in for the custom PCM visualizer library (com.google.effect.visualizer, not served): it takes the player's
// PCM listener slot and hands FFT frames to its listener; with no PCM delivered by the player here, it sends none.
package com.google.effect.visualizer;

import com.galrifen.bpl.common.listener.OnStatusListener;

public class CustomVisualizer {

    /** Gets each FFT frame. */
    public interface b {
        void onFftData(byte[] fft);
    }

    private b listener;
    private boolean initialized;

    /** Handed to the player, which feeds it PCM while this visualizer is initialized. */
    public final OnStatusListener onPcmDataListener = new OnStatusListener() {
    };

    public void setVisualizeListener(b listener) {
        this.listener = listener;
    }

    /** 0 on success, negative on failure. */
    public int initVisualizer() {
        initialized = true;
        return 0;
    }

    public void releaseVisualizer() {
        initialized = false;
        listener = null;
    }
}
