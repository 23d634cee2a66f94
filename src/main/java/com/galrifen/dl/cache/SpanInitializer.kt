/*
 * Files one span under its task key. It creates and registers the TaskSpanCache the same way
 * CacheManager.getTask does, but without the config check and without waiting on initialized, so
 * CacheInitializer can call it while loading spans.
 */
package com.galrifen.dl.cache

import com.galrifen.base.utils.CommonUtils

object SpanInitializer : (CacheSpan) -> Unit {

    override fun invoke(span: CacheSpan) {
        val taskSpanCache = synchronized(CacheManager.keyToCacheTask) {
            CacheManager.keyToCacheTask.getOrPut(span.taskKey) {
                TaskSpanCache(
                    span.taskKey,
                    CacheManager.config!!.cacheDir,
                    CacheManager.config!!.taskMaxCacheSize,
                    CacheManager.database!!
                ).apply {
                    addTaskSpanListener(CacheManager.evictionListener)
                }
            }
        }
        CommonUtils.logDownloadDebug("CacheManager->initialize cacheSpan key=${span.taskKey}  type=${span.type}")
        taskSpanCache.addSpan(span)
    }
}
