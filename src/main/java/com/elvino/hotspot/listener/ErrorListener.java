package com.elvino.hotspot.listener;

/**
 * 错误监听器接口
 * 用于监听热点操作中可能发生的各种错误
 */
public interface ErrorListener {

    /**
     * 热点启动失败回调
     */
    void onStartError(Throwable throwable);

    /**
     * 热点停止失败回调
     */
    void onStopError(Throwable throwable);

    /**
     * 热点生成失败回调
     */
    void onCreateError(Throwable throwable);

    /**
     * 热点开启失败回调
     */
    void onEnableError(Throwable throwable);

    /**
     * 热点关闭失败回调
     */
    void onDisableError(Throwable throwable);

    /**
     * 热点配置失败回调
     */
    void onConfigError(Throwable throwable);

    /**
     * 权限不足回调
     */
    void onPermissionError(Throwable throwable);

    /**
     * 请求超时回调
     */
    void onTimeoutError(Throwable throwable);

    /**
     * 未知错误回调
     */
    void onUnknownError(Throwable throwable);
}
