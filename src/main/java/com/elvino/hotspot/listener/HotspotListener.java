package com.elvino.hotspot.listener;

import android.net.wifi.WifiConfiguration;

/**
 * 热点状态监听器
 * 用于监听热点状态的变化
 */
public interface HotspotListener {
    /**
     * 配置创建完成
     * @param config 创建的 WifiConfiguration
     */
    void onConfigCreated(WifiConfiguration config);

    /**
     * 热点准备就绪
     */
    void onReady();

    /**
     * 热点打开
     */
    void onStarted();

    /**
     * 热点关闭
     */
    void onStopped();

    /**
     * 热点失败
     */
    void onFailed();

    /**
     * SSID 变化
     * @param ssid 新的 SSID
     */
    void onSsidChanged(String ssid);
}
