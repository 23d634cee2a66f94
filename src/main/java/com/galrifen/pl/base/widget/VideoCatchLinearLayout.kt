package com.galrifen.pl.base.widget

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A LinearLayoutManager that logs, instead of crashing on, the "inconsistency detected" errors of a list changed during layout. */
class VideoCatchLinearLayout(context: Context?) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("VideoCatchLinearLayout", "onLayoutChildren", e)
        }
    }
}
