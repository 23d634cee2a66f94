package com.galrifen.act.publish;

import com.galrifen.act.publish.config.PublishConfig;

/**
 * Publish事件监听
 */
public interface PublishListener {

    /**
     * 配置初始化开始
     */
    void onStart();

    /**
     * 配置初始化完成
     */
    void onConfigured(PublishConfig config);

    /**
     * Activation流程完成
     */
    void onFinish();
}
