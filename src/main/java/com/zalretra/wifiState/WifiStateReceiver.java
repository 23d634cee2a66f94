/*
 * Reacts to wifi state broadcasts by notifying its callback, as a WifiStateListener, only when the
 * new state is enabled; every other state is ignored.
 */
package com.zalretra.wifiState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import com.zalretra.WifiStateListener;

//在handler中，定义接口，传回使用者
public final class WifiStateReceiver extends BroadcastReceiver {

    @NonNull
    public final WifiStateCallback listener;

    public WifiStateReceiver(@NonNull final WifiStateCallback listener) {
        this.listener = listener;
    }
    //系统自动调用的接收函数，接收到广播后出发
    @Override
    public void onReceive(final Context context, @NonNull final Intent intent) {
        // A missing extra reads as 0, which is not WIFI_STATE_ENABLED, so that broadcast is
        // ignored.
        final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            ((WifiStateListener) listener).onEnabled();
        }
    }
}
