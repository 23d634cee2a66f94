package com.galrifen.bwsr.parse;

/**
 * Description: 解析流程的各个阶段
 */
public enum ParseStage {
    /**
     * 应用启动前
     */
    BEFORE_LAUNCH,

    /**
     * 检查数据前
     */
    BEFORE_CHECK_DATA,

    /**
     * 请求脚本前
     */
    BEFORE_REQUEST_SCRIPT
}
