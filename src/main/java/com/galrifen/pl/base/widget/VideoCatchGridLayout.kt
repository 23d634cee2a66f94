package com.galrifen.pl.base.widget

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A GridLayoutManager that logs, instead of crashing on, the "inconsistency detected" errors of a list changed during layout. */
class VideoCatchGridLayout(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("VideoCatchGridLayout", "onLayoutChildren", e)
        }
    }
}
