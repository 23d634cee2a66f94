/*
 * handleTimeout takes the current enabled flag and returns a boolean; setTimeoutListener registers
 * the SimpleListener to notify.
 */
package com.elvino.hotspot.timeout;

import com.elvino.hotspot.listener.SimpleListener;

/**
 * 超时控制器接口
 * 
 * 定义超时控制器的核心功能：
 * 1. 启动超时
 * 2. 处理超时回调
 * 3. 重置超时状态
 */
public interface TimeoutController {
    void start5();
    boolean handleTimeout(boolean isEnabled);
    void setTimeoutListener(SimpleListener listener);
    void reset();
}
