package com.galrifen.dl.cache;

/**
 * 下载缓存管理记录事件监听器
 */
public interface CacheListener {

    /**
     * 当缓存记录被加入时调用
     */
    void onEntryAdded(TaskSpanCache cache, CacheSpan span);

    /**
     * 当缓存被删除时调用
     */
    void onEntryRemoved(TaskSpanCache cache, CacheSpan span);
}
