/*
 * Orders PendriveManager instances by ascending getSize through one shared stateless instance.
 */
package com.galrifen.md.pendrive.impl;

import com.galrifen.md.pendrive.PendriveManager;

import java.util.Comparator;

public final class PendriveSizeComparator<T> implements Comparator<T> {
    public static final PendriveSizeComparator INSTANCE = new PendriveSizeComparator<>();

    @Override // java.util.Comparator
    public int compare(T first, T second) {
        // Both elements are cast to PendriveManager, so sorting any other type throws
        // ClassCastException.
        long size = ((PendriveManager) first).getSize();
        long otherSize = ((PendriveManager) second).getSize();
        // Three-way comparison instead of subtraction; e.g. sizes 8 and 16 give -1, and equal
        // sizes give 0.
        return size < otherSize ? -1 : size == otherSize ? 0 : 1;
    }
}
