package com.elvino.hotspot.listener;

/**
 * 切换监听器
 *
 * 表示开关状态变化的监听器
 */
public interface ToggleListener {
    /**
     * 切换状态变化回调
     * @param isOn 切换状态：true=开启，false=关闭
     */
    void onSwitchChanged(boolean isOn);

    /**
     * 功能启用状态变化回调
     * @param isEnabled 功能启用状态：true=启用，false=禁用
     */
    void onEnabledChanged(boolean isEnabled);
}
