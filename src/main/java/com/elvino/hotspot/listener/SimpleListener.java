/*
 * Single-method callback signalling that an event completed, so it can be written as a lambda.
 */
package com.elvino.hotspot.listener;

public interface SimpleListener {
    /**
     * 事件完成
     */
    void onComplete();
}
