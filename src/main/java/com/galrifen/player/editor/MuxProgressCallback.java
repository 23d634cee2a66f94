package com.galrifen.player.editor;

/**
 * With totalSize 0 or less, progress is the raw, unscaled value.
 */
public interface MuxProgressCallback {
    /**
     * 上报进度
     *
     * @param progress  当前进度 progress % 的值
     * @param totalSize 计算进度所用的总量
     */
    void report(int progress, long totalSize);
}
