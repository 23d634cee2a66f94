package com.elvino.hotspot.heartbeat;

import com.elvino.common.SafeMutableLiveData;

/**
 * 心跳控制器接口
 *
 * 定义心跳检测的核心操作方法
 */
public interface HeartbeatController {

    /**
     * 启动心跳检测
     */
    void start();

    /**
     * 停止心跳检测
     */
    void stop();

    /**
     * 获取已连接状态的LiveData
     * @return 已连接状态的LiveData
     */
    SafeMutableLiveData<Boolean> getConnected();

    /**
     * 获取已断开状态的LiveData
     * @return 已断开状态的LiveData
     */
    SafeMutableLiveData<Boolean> getDisconnected();
}
