/*
 * Register and unregister lifecycle pair, plus an observable integer Wi-Fi state in
 * SafeMutableLiveData.
 */
package com.elvino.hotspot.receiver;

import com.elvino.common.SafeMutableLiveData;

public interface HotspotReceiver {
    void register();
    void unregister();
    SafeMutableLiveData<Integer> getWifiState();
}
