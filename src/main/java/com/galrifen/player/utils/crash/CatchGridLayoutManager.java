/*
 * Grid layout manager that can lock vertical scrolling. It catches exceptions from prefetch
 * collection and child layout and logs their message under its class tag instead of letting them
 * propagate.
 */
package com.galrifen.player.utils.crash;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CatchGridLayoutManager extends GridLayoutManager {

    private boolean mForbidScroll;

    public CatchGridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, false);
    }

    public CatchGridLayoutManager(Context context, int spanCount, boolean forbidScroll) {
        super(context, spanCount);
        mForbidScroll = forbidScroll;
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling is allowed only when not forbidden and the grid itself scrolls
        // vertically; with forbidScroll true this returns false even for a vertical grid.
        boolean canScrollVertical = !mForbidScroll && super.canScrollVertically();
        return canScrollVertical;
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("CatchGridLayoutManager", e.getMessage());
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("CatchGridLayoutManager", e.getMessage());
        }
    }
}
