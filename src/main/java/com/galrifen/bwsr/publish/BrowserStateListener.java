package com.galrifen.bwsr.publish;

/**
 * desc: 状态监听器
 */
public interface BrowserStateListener {
}
