/*
 * A single no-argument callback signalling that casting stopped.
 */
package com.galrifen.tv.listener;

public interface CastStopListener {
    void onStop();
}
