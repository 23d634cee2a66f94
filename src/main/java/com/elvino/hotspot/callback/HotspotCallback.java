package com.elvino.hotspot.callback;

import android.net.wifi.WifiConfiguration;

import com.elvino.common.SafeMutableLiveData;
import com.elvino.hotspot.model.HotspotModel;

/**
 * 热点回调接口，定义热点控制的操作
 */
public interface HotspotCallback {
    /**
     * 设置热点状态
     * @param enabled true 启动热点，false 停止热点
     * @return 操作结果
     */
    boolean setEnabled(boolean enabled);
    
    /**
     * 停止热点
     */
    void stopHotspot();
    
    /**
     * 应用热点配置
     * @param config 热点配置
     */
    void applyConfig(WifiConfiguration config);
    
    /**
     * 获取热点状态
     * @return 热点状态
     */
    SafeMutableLiveData<HotspotModel> getState();
    
    /**
     * 处理错误
     * @param requestCode 错误码
     * @param resultCode 错误信息
     */
    void onError(int requestCode, String resultCode);
}
