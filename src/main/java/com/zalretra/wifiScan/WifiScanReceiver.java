/*
 * Handles the broadcast sent when a wifi scan finishes. If a target ssid and a listener were set,
 * it looks that ssid up through WifiHelper and reports either the match or a miss. In every case
 * it then clears ssid and tells the callback the scan is complete.
 */
package com.zalretra.wifiScan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import androidx.annotation.NonNull;

import com.zalretra.ScanCompleteListener;
import com.zalretra.WifiHelper;
import com.zalretra.listener.WifiScanListener;

//回调接口handler
public class WifiScanReceiver extends BroadcastReceiver {

    @NonNull
    public final WifiScanCallback callback;
    public String ssid;
    public WifiScanListener listener;

    public WifiScanReceiver(@NonNull WifiScanCallback callback) {
        this.ssid = "";
        this.callback = callback;
    }

    //接收系统扫描结果广播数据
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both ssid and listener must be set before the broadcast arrives; otherwise only the
        // completion notice is sent.
        if (!"".equals(ssid) && ssid.length() > 0 && listener != null) {
            ScanResult result = WifiHelper.INSTANCE.findScanResultBySsid(ssid);
            if (result != null) {
                listener.onScanSuccess(ssid, result);
            } else {
                listener.onNoSuchSsid(ssid);
            }
        }
        // Reset so the next broadcast reports nothing unless a new ssid is set.
        ssid = "";
        ((ScanCompleteListener) callback).onComplete();
    }
}
