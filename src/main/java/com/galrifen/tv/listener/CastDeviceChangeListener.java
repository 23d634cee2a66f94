/*
 * A single no-argument callback signalling that the cast devices changed.
 */
package com.galrifen.tv.listener;

public interface CastDeviceChangeListener {
    void onDeviceChanged();
}
