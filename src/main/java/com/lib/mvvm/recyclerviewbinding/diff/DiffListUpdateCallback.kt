/*
 * Applies DiffUtil's batched update results to a RecyclerView adapter as range notifications, and
 * after each one calls the optional change callback, so a listener hears once per insert, remove,
 * move or change batch.
 */
package com.lib.mvvm.recyclerviewbinding.diff

import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

class DiffListUpdateCallback(
    private val mAdapter: RecyclerView.Adapter<*>,
    private val mCallback: DiffChangeCallback?
) : ListUpdateCallback {

    override fun onInserted(position: Int, count: Int) {
        mAdapter.notifyItemRangeInserted(position, count)
        if (mCallback != null) mCallback.onDataChanged()
    }

    override fun onRemoved(position: Int, count: Int) {
        mAdapter.notifyItemRangeRemoved(position, count)
        if (mCallback != null) mCallback.onDataChanged()
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        mAdapter.notifyItemMoved(fromPosition, toPosition)
        if (mCallback != null) mCallback.onDataChanged()
    }

    /**
     * The payload is passed on so the adapter can do a partial rebind; it may be null.
     */
    override fun onChanged(position: Int, count: Int, payload: Any?) {
        mAdapter.notifyItemRangeChanged(position, count, payload)
        if (mCallback != null) mCallback.onDataChanged()
    }

    interface DiffChangeCallback {
        fun onDataChanged()
    }
}
