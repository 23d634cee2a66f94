/*
 * A single no-argument callback signalling that cast playback was destroyed.
 */
package com.galrifen.tv.listener;

public interface CastPlayDestroyListener {
    void onPlayDestroy();
}
