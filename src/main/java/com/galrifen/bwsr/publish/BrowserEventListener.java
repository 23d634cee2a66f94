package com.galrifen.bwsr.publish;

/**
 * desc: 事件监听器
 */
public interface BrowserEventListener {

}
