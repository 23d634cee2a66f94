/*
 * A single no-argument callback signalling a switch to another cast device.
 */
package com.galrifen.tv.listener;

public interface CastSwitchDeviceListener {
    void onSwitchDevice();
}
