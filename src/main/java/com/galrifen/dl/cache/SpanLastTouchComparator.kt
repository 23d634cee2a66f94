package com.galrifen.dl.cache

import java.util.Comparator

/**
 * Compares {@link CacheSpan}s by their {@link CacheSpan#lastTouchTimestamp} values, then by their
 * own order, so distinct spans touched at the same time stay apart.
 */
object SpanLastTouchComparator : Comparator<CacheSpan> {
    override fun compare(lhs: CacheSpan, rhs: CacheSpan): Int {
        // Returns the sign of the difference, because a Long difference can overflow when narrowed
        // to Int.
        val diff = lhs.lastTouchTimestamp - rhs.lastTouchTimestamp
        return if (diff == 0L) lhs.compareTo(rhs) else if (diff < 0) -1 else 1
    }
}
