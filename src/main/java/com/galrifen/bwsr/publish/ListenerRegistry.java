package com.galrifen.bwsr.publish;

/**
 * 注册监听器接口
 */
public interface ListenerRegistry {

    /**
     * 添加状态监听器
     */
    void addStateListener(BrowserStateListener listener);

    /**
     * 添加事件监听器
     */
    void addEventListener(BrowserEventListener listener);
}
