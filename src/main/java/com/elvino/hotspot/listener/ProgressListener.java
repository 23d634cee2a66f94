package com.elvino.hotspot.listener;

/**
 * 进度监听器
 *
 * 表示操作进度的监听器
 */
public interface ProgressListener {
    /**
     * 进度更新
     * @param progress 进度值
     */
    void onProgress(int progress);
}
