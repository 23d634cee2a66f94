/*
 * Holds the process-wide cache registry: the config, the Room database and one TaskSpanCache per
 * task key, created on demand. Every TaskSpanCache created here or by SpanInitializer gets the
 * single shared EvictingSpanListener. That listener keeps a running byte total of cache-type spans
 * across all tasks and releases whole tasks once the total passes maxCacheSize. Every read and
 * write of keyToCacheTask happens under a lock on the map itself.
 */
package com.galrifen.dl.cache

import android.os.ConditionVariable
import com.galrifen.dl.db.DownloadDatabase

object CacheManager {

    /**
     * Lets Java callers reach the object through a static getInstance().
     */
    @JvmStatic val instance get() = this
    var config: CacheConfig? = null
    var database: DownloadDatabase? = null
    val keyToCacheTask = HashMap<String, TaskSpanCache>()
    val initialized = ConditionVariable(true)

    val evictionListener = EvictingSpanListener()

    fun getTask(taskKey: String): TaskSpanCache {
        if (config == null) {
            throw IllegalStateException("Please config CacheManager first!!!")
        }
        initialized.block()
        return synchronized(keyToCacheTask) {
            // Task limits and the database are read from the current config only the first time a
            // key is seen; later calls return the same TaskSpanCache.
            keyToCacheTask.getOrPut(taskKey) {
                TaskSpanCache(
                    taskKey,
                    config!!.cacheDir,
                    config!!.taskMaxCacheSize,
                    database!!
                ).apply {
                    addTaskSpanListener(evictionListener)
                }
            }
        }
    }

    fun removeTask(taskKey: String) {
        if (config == null) {
            throw IllegalStateException("Please config CacheManager first!!!")
        }
        initialized.block()
        releaseTask(taskKey)
    }

    /**
     * Unlike removeTask, this neither checks config nor waits on initialized, so the eviction
     * listener can call it directly.
     */
    fun releaseTask(taskKey: String) {
        synchronized(keyToCacheTask) {
            keyToCacheTask.remove(taskKey)?.apply {
                clearTask()
            }
        }
    }

    //releases whole tasks once the total cache size exceeds the configured maximum
    class EvictingSpanListener : CacheListener {

        //existing size in all cache files
        var usedBytes: Long = 0L

        override fun onEntryRemoved(cacheTask: TaskSpanCache, span: CacheSpan) {
            //only when span is a cache will trigger this
            val isValidSpanFile =
                span.type == CacheSpan.SPAN_TYPE_CACHE && (span.file != null)
            if (!isValidSpanFile) {
                return
            }
            usedBytes -= span.length
        }

        override fun onEntryAdded(cacheTask: TaskSpanCache, span: CacheSpan) {
            //only when span is a cache will trigger this
            val isValidSpanFile =
                span.type == CacheSpan.SPAN_TYPE_CACHE && (span.file != null)
            if (!isValidSpanFile) {
                return
            }
            usedBytes += span.length
            if (usedBytes > config!!.maxCacheSize) {
                evictKeys()
            }
        }

        private fun evictKeys() {
            val cacheTasks = synchronized(keyToCacheTask) {
                keyToCacheTask.values.sortedWith(CacheEntryAgeComparator.INSTANCE)
            }
            for (cacheTask in cacheTasks) {
                // The task's current size is subtracted before the task is released: with a 1GB
                // limit, 1.1GB used and a 200MB first task, usedBytes drops to 0.9GB and the loop
                // stops.
                usedBytes -= cacheTask.spanIndex.currentSize
                releaseTask(cacheTask.taskKey)
                if (usedBytes < config!!.maxCacheSize) {
                    break
                }
            }
        }
    }
}
