package com.galrifen.dl.cache

import java.util.Comparator
import java.util.TreeSet

/**
 * A {@link CacheListener} that deletes the least recently used files once a maximum cache size is
 * reached.
 */
class LeastRecentlyUsedEvictor(
    val cacheTask: TaskSpanCache,
    val maxSize: Long
) : CacheListener {

    /**
     * Sum of the lengths of the spans held in lruSpans.
     */
    var currentSize = 0L
    val comparator: Comparator<CacheSpan>
    /**
     * Ordered by lastTouchTimestamp, then by task position and length, so two spans with the same
     * timestamp are kept as two entries.
     */
    val lruSpans: TreeSet<CacheSpan>

    init {
        //order the cache spans by their last touch time
        comparator = SpanLastTouchComparator
        lruSpans = TreeSet(comparator)
    }

    override fun onEntryRemoved(cacheTask: TaskSpanCache, span: CacheSpan) {
        //only when span is a cache will trigger this
        val isCacheSpan = span.type == CacheSpan.SPAN_TYPE_CACHE && (span.file != null)
        if (!isCacheSpan) {
            return
        }
        lruSpans.remove(span)
        currentSize -= span.length
    }

    override fun onEntryAdded(cacheTask: TaskSpanCache, span: CacheSpan) {
        //only when span is a cache will trigger this
        val isCacheSpan = span.type == CacheSpan.SPAN_TYPE_CACHE && (span.file != null)
        if (!isCacheSpan) {
            return
        }
        lruSpans.add(span)
        currentSize += span.length
        //try to evict some span from cache task
        while (currentSize > maxSize && !lruSpans.isEmpty()) {
            // first() is the span with the oldest lastTouchTimestamp.
            this.cacheTask.removeSpan(lruSpans.first())
        }
    }
}
