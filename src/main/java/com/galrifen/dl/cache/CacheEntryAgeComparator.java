/*
 * Orders TaskSpanCache objects ascending by total cached length, through one shared instance.
 */
package com.galrifen.dl.cache;

import java.util.Comparator;

/**
 * 按缓存总长度升序排序。
 */
public final class CacheEntryAgeComparator<T> implements Comparator {

    public static final CacheEntryAgeComparator INSTANCE = new CacheEntryAgeComparator<>();

    @Override
    public int compare(Object o1, Object o2) {
        long age1 = ((TaskSpanCache)o1).getTotalCachedLength();
        long age2 = ((TaskSpanCache)o2).getTotalCachedLength();
        // The sign of the difference picks -1, 0 or 1. For example, lengths 100 and 40 give gap
        // 60, so 1 is returned.
        long gap = age1 - age2;
        if (gap == 0) return 0;
        return gap < 0 ? -1 : 1;
    }
}
