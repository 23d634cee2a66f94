/*
 * Linear layout manager that wraps prefetch collection and child layout in try/catch, logging the
 * exception message under its class tag instead of rethrowing.
 */
package com.galrifen.player.utils.crash;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CatchLinearLayoutManager extends LinearLayoutManager {
    public CatchLinearLayoutManager(Context context) {
        // LinearLayoutManager's one-argument constructor gives a vertical, non-reversed layout.
        super(context);
    }

    public CatchLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("CatchLinearLayoutManager", e.getMessage());
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("CatchLinearLayoutManager", e.getMessage());
        }
    }
}
