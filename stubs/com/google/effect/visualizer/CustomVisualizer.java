// Stands in for the custom PCM visualizer library (com.google.effect.visualizer, not served): it takes the player's
// PCM (16-bit little-endian) and hands its listener one frame of FFT bytes (real, imaginary pairs, as Visualizer gives) a buffer.
package com.google.effect.visualizer;

import com.galrifen.bpl.common.listener.OnStatusListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CustomVisualizer {

    /** Gets each FFT frame. */
    public interface b {
        void onFftData(byte[] fft);
    }

    private b listener;
    private boolean initialized;

    /** Handed to the player, which feeds it PCM while this visualizer is initialized. */
    public final OnStatusListener onPcmDataListener = new OnStatusListener() {
        @Override
        public void onPcmData(ByteBuffer data, int size) {
            b target = listener;
            if (!initialized || target == null || size < 4) return;
            int n = Math.min(128, size / 2);
            ByteBuffer pcm = data.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            double[] x = new double[n];
            for (int i = 0; i < n; i++) x[i] = pcm.getShort(i * 2) / 32768.0;
            byte[] fft = new byte[n];
            for (int k = 0; k < n / 2; k++) {
                double re = 0, im = 0;
                for (int i = 0; i < n; i++) {
                    double a = -2 * Math.PI * k * i / n;
                    re += x[i] * Math.cos(a);
                    im += x[i] * Math.sin(a);
                }
                fft[2 * k] = (byte) Math.max(-128, Math.min(127, re * 128 / n));
                fft[2 * k + 1] = (byte) Math.max(-128, Math.min(127, im * 128 / n));
            }
            target.onFftData(fft);
        }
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
