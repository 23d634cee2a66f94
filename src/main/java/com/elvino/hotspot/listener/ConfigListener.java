package com.elvino.hotspot.listener;

import android.net.wifi.WifiConfiguration;

/**
 * 配置变化回调接口
 * 
 * 用于监听热点配置信息的变化
 */
public interface ConfigListener {
    
    /**
     * 配置变化回调
     * 
     * @param config 新的热点配置信息
     */
    void onConfigChanged(WifiConfiguration config);
}
