/*
 * Keeps the cached byte spans of one download task in a sorted set and notifies registered
 * listeners of each span added or removed. The LeastRecentlyUsedEvictor held in spanIndex is
 * registered as a listener at construction, so it sees every change. addSpan drops stored
 * neighbours that the new span contains before adding it. findValidSpan returns a stored span that
 * contains a requested one, discarding entries whose file no longer exists.
 */
package com.galrifen.dl.cache

import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.db.DownloadDatabase
import java.io.File
import java.util.TreeSet

class TaskSpanCache(
    val taskKey: String,
    val cacheDir: File,
    maxSize: Long,
    private val database: DownloadDatabase
) {

    private val taskSpanListeners: ArrayList<CacheListener> by lazy { ArrayList<CacheListener>(4) }
    val spanIndex = LeastRecentlyUsedEvictor(this, maxSize)
    /**
     * Ordered by CacheSpan's own comparison, which the floor and ceiling lookups below rely on.
     */
    internal val cacheSpans = TreeSet<CacheSpan>()

    init {
        addTaskSpanListener(spanIndex)
    }

    fun addTaskSpanListener(taskSpanListener: CacheListener) {
        if (taskSpanListeners.contains(taskSpanListener)) {
            return
        }

        synchronized(taskSpanListeners) {
            taskSpanListeners.add(taskSpanListener)
        }
    }

    @Synchronized
    fun addSpan(cacheSpan: CacheSpan) {
        // type 0 is not a valid span type
        require(cacheSpan.type != 0) { "illegal span type" }
        require(cacheSpan.file != null) { "span file can't be null" }
        require(cacheSpan.length > 0) { "spanLength need be set" }

        if (cacheSpans.contains(cacheSpan)) {
            return
        }

        // Each stored neighbour that the new span contains is removed through removeSpan, which
        // deletes type 1 files and notifies listeners; floor is re-read after each removal until a
        // neighbour is not contained.
        var tailSpan = cacheSpans.floor(cacheSpan)
        while (tailSpan != null && cacheSpan.contains(tailSpan)) {
            removeSpan(tailSpan)
            tailSpan = cacheSpans.floor(cacheSpan)
        }

        var headSpan = cacheSpans.ceiling(cacheSpan)
        while (headSpan != null && cacheSpan.contains(headSpan)) {
            removeSpan(headSpan)
            headSpan = cacheSpans.ceiling(cacheSpan)
        }

        cacheSpans.add(cacheSpan)
        // Listeners, spanIndex included, are called while both the instance monitor and the list
        // lock are held.
        synchronized(taskSpanListeners) {
            taskSpanListeners.forEach { listener ->
                listener.onEntryAdded(this, cacheSpan)
            }
        }
    }

    /**
     * Loops until an overlapping span whose file exists is found, or until none is left; each span
     * with a missing file is removed, so later calls skip it.
     */
    fun findValidSpan(cacheSpan: CacheSpan): CacheSpan? {
        while (true) {
            val found = findOverlappingSpan(cacheSpan) ?: return null
            if (found.file?.exists() == true) {
                return found
            }
            removeSpan(found)
        }
    }

    /**
     * Checks only the floor and ceiling neighbours, returning the first whose contains() accepts
     * the requested span.
     */
    fun findOverlappingSpan(cacheSpan: CacheSpan): CacheSpan? {
        val floorSpan = cacheSpans.floor(cacheSpan)
        if (floorSpan != null && floorSpan.contains(cacheSpan)) {
            return floorSpan
        }
        val ceilingSpan = cacheSpans.ceiling(cacheSpan)
        if (ceilingSpan != null && ceilingSpan.contains(cacheSpan)) {
            return ceilingSpan
        }
        return null
    }

    fun getTotalCachedLength(): Long =
        if (spanIndex.lruSpans.isEmpty())
            0
        else
            spanIndex.lruSpans.last().lastTouchTimestamp


    /**
     * Deletes every file in cacheDir whose name starts with taskKey and ends in dat, then every
     * span row for the task; it acts on disk and database only.
     */
    fun clearTask() {
        cacheDir.listFiles({ _, s ->
            s != null && s.startsWith(taskKey) && s.endsWith("dat")
        })?.forEach {
            CommonUtils.deleteCompat(it, CommonEnv.getContext())
        }
        database.cacheDlSpanDao().deleteByTaskKey(taskKey)
    }

    @Synchronized
    fun removeSpan(cacheSpan: CacheSpan) {
        cacheSpans.remove(cacheSpan)
        // type 1 spans are backed by a real file that has to be deleted
        if (cacheSpan.type == 1) {
            cacheSpan.file?.let {
                CommonUtils.deleteCompat(it, CommonEnv.getContext())
            }
        }

        synchronized(taskSpanListeners) {
            taskSpanListeners.forEach { listener ->
                listener.onEntryRemoved(this, cacheSpan)
            }
        }
    }
}
