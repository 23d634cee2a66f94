package com.galrifen.skin.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the per-view skin helpers: reads resource ids from the layout attributes and
 * re-resolves them through SkinResources in apply.
 */
abstract class SkinHelper {
    final View view;

    SkinHelper(View view) {
        this.view = view;
    }

    /** The resource ids of attrs (android attributes) for this view, 0 where unset. */
    int[] resourceIds(AttributeSet attrs, int defStyleAttr, int... attrIds) {
        int[] ids = new int[attrIds.length];
        int[] sorted = attrIds.clone();
        java.util.Arrays.sort(sorted);
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, sorted, defStyleAttr, 0);
        try {
            for (int i = 0; i < attrIds.length; i++) {
                ids[i] = a.getResourceId(java.util.Arrays.binarySearch(sorted, attrIds[i]), 0);
            }
        } finally {
            a.recycle();
        }
        return ids;
    }

    public abstract void init(AttributeSet attrs, int defStyleAttr);

    public abstract void apply();
}
