/*
 * A callback pair reporting that a cast device connected or disconnected.
 */
package com.galrifen.tv.listener;

import com.galrifen.tv.model.CastDeviceModel;

public interface CastConnectListener {
    void onConnected(CastDeviceModel device);

    void onDisconnected(CastDeviceModel device);
}
