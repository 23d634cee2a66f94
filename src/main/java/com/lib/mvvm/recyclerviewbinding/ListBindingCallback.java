/*
 * Applies a newly bound value to a RecyclerView's item list. A plain List or null replaces the
 * items and refreshes the whole adapter. A DiffListHolder is instead diffed against the current
 * items, so that only the changed rows are notified. Either path reports the new value to the
 * adapter's change listener when one is set, and any other type is rejected.
 */
package com.lib.mvvm.recyclerviewbinding;

import android.view.View;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.mvvm.binding.ViewBinding;
import com.lib.mvvm.recyclerviewbinding.diff.DefaultDiffCallback;
import com.lib.mvvm.recyclerviewbinding.diff.DiffListHolder;
import com.lib.mvvm.recyclerviewbinding.diff.DiffListUpdateCallback;

import java.util.List;

public final class ListBindingCallback implements ViewBinding.ViewConsumer {

    public final RecyclerViewBinder.BinderAdapter items;
    public final RecyclerView.Adapter adapter;

    public ListBindingCallback(RecyclerViewBinder.BinderAdapter items, RecyclerView.Adapter adapter) {
        this.items = items;
        this.adapter = adapter;
    }

    @Override
    public final void accept(View view, Object newObj) {
        RecyclerViewBinder.BinderAdapter items = this.items;
        RecyclerView.Adapter adapter = this.adapter;
        if (newObj != null && !(newObj instanceof List)) {
            if (!(newObj instanceof DiffListHolder)) {
                throw new IllegalArgumentException("unsupported data type: " + newObj);
            }
            // compute the difference and dispatch item-level updates
            List newList = ((DiffListHolder) newObj).list;
            // The diff callback is created lazily and kept on the adapter, so later updates reuse
            // it.
            if (items.diffCallback == null) {
                items.diffCallback = new DefaultDiffCallback<>();
            }
            // updateList receives the current items before they are cleared. The backing list
            // already holds the new contents when the updates are dispatched, so rows that rebind
            // read the new data.
            items.diffCallback.updateList(items.items, newList);
            items.items.clear();
            items.items.addAll(newList);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(items.diffCallback, true);
            DiffUpdateCallback changeCallback = items.changeListener != null
                    ? new DiffUpdateCallback(items, newObj) : null;
            result.dispatchUpdatesTo(new DiffListUpdateCallback(adapter, changeCallback));
        } else {
            items.items.clear();
            // A null value clears the list, and the listener then receives null.
            if (newObj != null) {
                items.items.addAll((List) newObj);
            }
            adapter.notifyDataSetChanged();
            RecyclerViewBinder.ItemConsumer dataChangedCallback = items.changeListener;
            if (dataChangedCallback != null) {
                dataChangedCallback.accept(newObj);
            }
        }
    }
}
